package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.LeftmostFeature;
import com.beldevel.bvr.rete.NestedFeature;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Feature;
import com.beldevel.bvr.util.HashMultiset;
import com.beldevel.bvr.util.Multiset;

import java.util.BitSet;

/**
 * <code>SubqueryVertex</code> is the abstract base for vertices joining the two sides of a
 * negated subquery. These vertexes use <code>Multiset</code> data structures to implement
 * the subtraction feature used for negated subqueries.
 */
public abstract class SubqueryVertex extends Vertex
{
	/**
	 * This class's base class logging instantiation.
	 */
	private static final BaseLogger log = new BaseLogger(SubqueryVertex.class);

	/**
	 * One of two parents implementing the two sides of the negated subquery.
	 */
	protected Vertex leftParent = null;

	/**
	 * One of two parents implementing the two sides of the negated subquery.
	 */
	protected Vertex rightParent = null;

	/**
	 * This field holds the variables that must match (or which bindings to hold on to
	 * in the case of a new subquery) on either side of the negated query. Note the edge
	 * case of a <code>BitSet</code> holding only its last bit, which is handled with
	 * <code>LeftmostFeature</code>s instead of <code>NestedFeature</code>s.
	 */
	private BitSet path;

	/**
	 * Extractor for key features as they modify <code>Token</code>s.
	 */
	private Feature<Token,Token> leftFeature = null;

	/**
	 * Extractor for key features as they modify <code>Token</code>s.
	 */
	private Feature<Token,Token> rightFeature = null;

	/**
	 * The explicit constructor creates an instance attached to both of its parent vertices.
	 * @param fromLeft The path of parent vertices for one side of a negated subquery.
	 * @param fromRight The other side of a negated subquery.
	 * @param sidePath The value to track through this subquery.
	 */
	public SubqueryVertex(Vertex fromLeft, Vertex fromRight, final BitSet sidePath)
	{
		// The caller's BitSet is kept by reference. constructPaths later clears and restores its
		// highest bit, leaving it as it was.
		path = sidePath;
		setParents(fromLeft, fromRight);
		// fromLeft must be non-null, since setParents and this line both read the left parent.
		exFacts = leftParent.exFacts;
	}

	@Override
	public RootVertex getRoot()
	{
		return leftParent.getRoot();
	}

	@Override
	public Vertex getLeftParent()
	{
		return leftParent;
	}

	@Override
	public Vertex getRightParent()
	{
		return rightParent;
	}

	/**
	 * Sets only the left parent of this vertex, as <code>setParents(newParent, null)</code>.
	 * @param newParent The new left parent.
	 */
	@Override
	public void setParent(final Vertex newParent)
	{
		// Passing null leaves the right parent as it was.
		setParents(newParent,null);
	}

	/**
	 * The implicit parameter vertex (or vertices in this case) takes this instance as a child. Both
	 * become known to the other as the left and right parents. For non-null parents, this method
	 * saves references to the new parents while also telling each parent that this vertex is now
	 * its child.
	 * @param fromLeft The vertex from which values will flow into this vertex as the "left" side
	 *                 of the negated subquery.
	 * @param fromRight The vertex from which values will flow as the "right" side of the
	 *                  negated subquery.
	 */
	@Override
	public void setParents(Vertex fromLeft, final Vertex fromRight)
	{
		if (fromLeft != null)
		{
			leftParent = fromLeft;
			leftParent.appendChild(this);
		}
		if (fromRight != null)
		{
			rightParent = fromRight;
			rightParent.appendChild(this);
		}
		// Scope always comes from the left parent, which must be set by this point.
		scope = leftParent.scope;
		for (Vertex child : childVertices)
		{
			// Children are reattached through setParent, that is, as their left parent only.
			child.setParent(this);
		}
	}

	/**
	 * Replaces whichever parent (left or right) of this subquery vertex matches oldParent.
	 * @param oldParent The current parent of this vertex.
	 * @param newParent A new vertex candidate to be the parent of this vertex.
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent)
	{
		// The left parent is checked first, so if one vertex is both parents, only the left link
		// is replaced.
		if (leftParent == oldParent)
		{
			leftParent = newParent;
		}
		else if (rightParent == oldParent)
		{
			rightParent = newParent;
		}
		else
		{
			log.bug("A subquery join vertex does not have the expected parent.");
		}
	}

	@Override
	public int removeChild(Vertex orphan)
	{
		int kidsLeft = super.removeChild(orphan);
		if (kidsLeft == 0)
		{
			clear();
		}
		return kidsLeft;
	}

	@Override
	public void constructPaths()
	{
		// Both features are set together, so a non-null left feature means paths are already
		// built.
		if (leftFeature != null) // An optimization to avoid redundant calls
		{
			return;
		}
		for (Vertex vertex : childVertices)
		{
			vertex.constructPaths();
		}
		// path must have at least one set bit: for an empty set lastBit is -1 and BitSet.clear(-1)
		// throws IndexOutOfBoundsException.
		int lastBit = path.length()-1;
		// This tests whether any bit other than the highest is set, then restores that bit. For
		// example, {5} is treated as empty and gets leftmost features with -5 and 5, while {2, 5}
		// gets nested features.
		path.clear(lastBit);
		boolean empty = path.isEmpty();
		path.set(lastBit);
		if (empty)
		{
			leftFeature = new LeftmostFeature(-lastBit);
			rightFeature = new LeftmostFeature(lastBit);
		}
		else
		{
			leftFeature = new NestedFeature(null,path);
			rightFeature = new NestedFeature(path,null);
		}
	}

	/**
	 * This is the work of an explicit destructor informing the parent vertices that this
	 * vertex is being removed from the query net. Any lingering reference to this vertex
	 * may cease to function correctly thereafter.
	 */
	@Override
	public void clear()
	{
		// setParents appended this vertex once per parent. A vertex serving as both parents
		// therefore holds two entries and loses one on each call.
		if (leftParent != null)
		{
			leftParent.removeChild(this);
		}
		if (rightParent != null)
		{
			rightParent.removeChild(this);
		}
		rightParent = null;
		leftParent = null;
		rightFeature = null;
		leftFeature = null;
		// After clear the path is gone, so keyCode and sameAs can no longer be called on this
		// vertex.
		path = null;
	}

	/**
	 * Generates the node for this vertex after generating the nodes of its child vertices
	 * (by recursive extension).
	 * @param net The Rete net in which these nodes will exist.
	 * @return The Rete node for this vertex.
	 */
	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
		{
			return node;
		}
		// This builds the features if constructPaths has not run yet; both multisets below need
		// them.
		if (leftFeature == null)
		{
			constructPaths();
		}
		ReteNode[] kidNodes = generateChildNodes(net);
		// Each node gets two fresh multisets, keyed by the left and right features respectively.
		node = constructNode(
			net,
			kidNodes,
			new HashMultiset<Token,Token>(leftFeature),
			new HashMultiset<Token,Token>(rightFeature)
		);
		return node;
	}

	/**
	 * Build an appropriate instance of a <code>ReteNode</code> feeding the given child nodes.
	 * @param net The Rete net in which this node belongs.
	 * @param kidNodes The <code>ReteNode</code>s representing the registered children of this
	 *                 instance's  vertex.
	 * @param leftRowSet The <code>Multiset</code> internally implementing this negated
	 *                   subquery.
	 * @param rightRowSet The other <code>Multiset</code> internally implementing this
	 *                    negated subquery.
	 * @return The new <code>ReteNode</code> instance.
	 */
	protected abstract ReteNode constructNode(
		ReteNet net,
		ReteNode[] kidNodes,
		Multiset<Token,Token> leftRowSet,
		Multiset<Token,Token> rightRowSet
	);

	@Override
	public boolean sameAs(Vertex other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || !(other instanceof SubqueryVertex))
		{
			return false;
		}
		SubqueryVertex otherSQ = (SubqueryVertex) other;
		// The path is compared by value, while parents are compared by identity below.
		if (!path.equals(otherSQ.path))
		{
			return false;
		}
		return (leftParent == otherSQ.leftParent) && (rightParent == otherSQ.rightParent);
	}

	@Override
	public int keyCode()
	{
		// Parent identifiers stand in for parent identity, so vertices that sameAs accepts get
		// equal codes, and equal BitSets give equal hashCodes.
		int bits = (path.hashCode() ^ ((path.hashCode() << 7) ^ (leftParent.identifier) ^ (path.hashCode() >>> 3)));
		return bits ^ ~((bits << 11) ^ (rightParent.identifier) ^ (bits >>> 5));
	}

	@Override
	public abstract void display(StringBuilder buffer, final String prefix);
}
