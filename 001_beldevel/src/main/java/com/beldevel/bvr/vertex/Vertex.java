package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.SingleElement;
import com.beldevel.bvr.util.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A <code>Vertex</code> instance represents a variable, constant value, or one of the many
 * operations appearing within a query graph. A vertex has a left parent and possibly a
 * right parent, and any number of child vertices.
 */
public abstract class Vertex extends SingleElement<Vertex,Vertex>
{
	/**
	 * This class's base class logging isntantiation.
	 */
	private static final BaseLogger log = new BaseLogger(Vertex.class);

	/**
	 * Identifier of this vertex, or -1 if none has been assigned.
	 */
	protected int identifier = -1;

	/**
	 * A set of children to this Vertex. The non-root vertexes sometimes need
	 * more than one child vertex for their operation.
	 */
	protected List<Vertex> childVertices;

	/**
	 * The variable scope available to this vertex and its children.
	 */
	protected EntityScope<VarVertex> scope = null;

	/**
	 * A collection of logical statements providing information about variables derived from
	 * the body of the query to which this vertex is eventually connected.
	 */
	protected ExFacts exFacts = ExFacts.empty;

	/**
	 * Number of links in the longest path reaching back from this vertex to a query's root.
	 */
	protected int depth = -1;

	/**
	 * The matching engine's node associated with this vertex.
	 */
	protected ReteNode node = null;

	/**
	 * Whether this vertex sits on a semantically necessary path of a query graph.
	 */
	protected boolean isNecessary = true;

	/**
	 * Flag whether this vertex's creation semantics have happened.
	 */
	protected boolean isConstructed = false;

	/**
	 * Default constructor is available to extending classes that manage the
	 * parent themselves.
	 */
	public Vertex()
	{
		// The child list stays non-null until transferChildren drops it. After that, appendChild
		// refuses children, removeChild returns 0 and generateChildNodes returns an empty array.
		childVertices = new ArrayList<Vertex>();
	}

	public EntityName getName()
	{
		return null;
	}

	/**
	 * Get the vertex in this vertex's scope to which the name refers.
	 * @param name Reference name appearing in this vertex's expression.
	 * @return The named vertex.
	 */
	public VarVertex getVariable(EntityName name)
	{
		if (scope != null)
		{
			return scope.find(name);
		}
		return null;
	}

	/**
	 * List of this vertex's scoped variables' short names.
	 * @return The set of names used in the containing expressions.
	 */
	public Collection<EntityName> getVariableNames()
	{
		if (scope != null)
		{
			return scope.getNames();
		}
		// The empty set returned here is immutable.
		return Collections.emptySet();
	}

	/**
	 * Return an expression representing the vertex's semantics.
	 * @param net The net containing this vertex.
	 * @return The vertex's expression, or null by default.
	 */
	public Expression getExpression(ReteNet net)
	{
		return null;
	}

	/**
	 * Finds this vertex's specific root vertex.
	 * @return The query root vertex associated with this vertex.
	 */
	public abstract RootVertex getRoot();

	/**
	 * Finds this vertex's primary parent, which this API calls the "left parent."
	 * @return The left parent vertex, if any.
	 */
	public abstract Vertex getLeftParent();

	/**
	 * Finds this vertex's secondary parent, which this API calls the "right parent."
	 * @return The right parent vertex, if any.
	 */
	public abstract Vertex getRightParent();

	/**
	 * This method tells this vertex to treat new as its parent. What this call does
	 * depends upon the vertex subclass receiving the call.
	 * @param newParent The query graph vertex providing values for this vertex.
	 */
	public abstract void setParent(final Vertex newParent);

	/**
	 * Sets both parents of this vertex. Vertices without support for two parents
	 * report this as a bug and use only the left parent.
	 * @param oldLeft Proposed left parent of the given vertex.
	 * @param oldRight Proposed right parent of the given vertex.
	 */
	public void setParents(final Vertex oldLeft, final Vertex oldRight)
	{
		// This default keeps only the left parent and discards the right one.
		log.bug("Unimplemented setParents method.");
		setParent(oldLeft);
	}

	/**
	 * Disconnects duplicate vertex oldParent from this vertex and reattaches it
	 * to newParent.
	 * @param oldParent The current parent of this vertex.
	 * @param newParent A new vertex candidate to be the parent of this vertex.
	 */
	public abstract void changeParent(final Vertex oldParent, final Vertex newParent);

	/**
	 * Finishes up any vertex-to-vertex paths for this vertex and its children.
	 */
	public abstract void constructPaths();

	/**
	 * This is the work of an explicit destructor informing other vertices that this vertex
	 * is being removed from the query net. Any lingering reference to this vertex may cease
	 * to function correctly thereafter.
	 */
	public abstract void clear();

	/**
	 * The measured recursive depth in the query graph of this vertex. The depth of a
	 * vertex without parents is zero. This is the length of the longest parent path from
	 * this vertex to the root. The value is cached for vertices with at most one parent.
	 * @return The measured distance from this vertex to its farthest root vertex.
	 */
	public int getDepth()
	{
		// A depth of -1 means not yet computed. Cached values are not reset when parents change.
		if (depth >= 0)
		{
			return depth;
		}
		Vertex leftParent = getLeftParent();
		if (leftParent == null)
		{
			depth = 0;
		}
		else
		{
			Vertex rightParent = getRightParent();
			if (rightParent == null)
			{
				depth = leftParent.getDepth() + 1;
			}
			else
			{
				// Two-parent depths are recomputed on every call rather than cached. For example,
				// parent depths 2 and 4 give 5.
				return Math.max(leftParent.getDepth(), rightParent.getDepth()) + 1;
			}
		}
		return depth;
	}

	/**
	 * Adds a new child to this vertex.
	 * @param newChild The child to register.
	 */
	public final void appendChild(final Vertex newChild)
	{
		// Null children and vertices whose child list was dropped are logged and ignored.
		// Duplicates are allowed.
		if (newChild == null)
		{
			log.bug("Attempt to add a null child vertex.");
		}
		else if (childVertices == null)
		{
			log.bug("Attempt to add child vertex to an invalid vertex.");
		}
		else
		{
			childVertices.add(newChild);
		}
	}

	/**
	 * Removes the specified child from this vertex's list of dependent vertexes.
	 * @param orphan The vertex to disconnect from this parent.
	 * @return The number of child vertices left after the disconnection.
	 */
	public int removeChild(Vertex orphan)
	{
		if (childVertices == null)
		{
			// Subclasses treat 0 as "no children left" and clear themselves, so this result after
			// transferChildren leads to a clear.
			return 0;
		}
		// Only the first occurrence is removed, and an unknown orphan leaves the count unchanged.
		childVertices.remove(orphan);
		return childVertices.size();
	}

	/**
	 * Attaches each of this vertex's children to newParent, tells each child about
	 * the parent change, then drops this vertex's child list and clears this vertex.
	 * @param newParent The new parent vertex to which this vertex's children
	 *                  get attached.
	 */
	public void transferChildren(Vertex newParent)
	{
		if (childVertices != null)
		{
			for (Vertex child : childVertices)
			{
				// The child is appended to the new parent before changeParent, because
				// changeParent only swaps the child's reference.
				newParent.appendChild(child);
				child.changeParent(this,newParent);
			}
			// The list is dropped before clear, so this vertex is already invalid while it
			// detaches from its parents.
			childVertices = null;
			clear();
		}
	}

	/**
	 * Calls visitor on this vertex and, if the visitor accepts it, recursively on
	 * a snapshot of this vertex's children.
	 * @param visitor The visiting object.
	 */
	public void traverse(Visitor<Vertex> visitor)
	{
		// A false result from the visitor skips this vertex's subtree.
		if (visitor.visit(this) && (childVertices != null))
		{
			// A snapshot is iterated so the visitor can add, remove or transfer children without a
			// ConcurrentModificationException.
			Vertex[] kiddos = new Vertex[childVertices.size()];
			childVertices.toArray(kiddos);
			for (Vertex child : kiddos)
			{
				child.traverse(visitor);
			}
		}
	}

	/**
	 * Checks whether this vertex understands and implements another vertex
	 * exactly the same way. If these vertexes are the same, then RETE requires
	 * only one instance so to calculate the result once.
	 * @param other The vertex to compare to this one.
	 * @return Whether both vertices are equivalent.
	 */
	public abstract boolean sameAs(final Vertex other);

	/**
	 * Compute a reasonably balanced key code for this object, consistent with sameAs.
	 * @return The vertex's hash code.
	 */
	public abstract int keyCode();

	/**
	 * Instantiate a matching node for this vertex. Vertexes need to knit nodes
	 * together in a manner mimicking the query semantics.
	 * @param net The Rete net in which this node will be found.
	 * @return The node implementing this vertex's iteration.
	 */
	public abstract ReteNode generateNode(ReteNet net);

	/**
	 * Generates the nodes of this vertex's children.
	 * @param net The Rete net in which this node will be found.
	 * @return The array of nodes corresponding to this vertex's children.
	 */
	public final ReteNode[] generateChildNodes(ReteNet net)
	{
		if (childVertices == null)
		{
			return new ReteNode[0];
		}
		// The returned nodes follow the order of the child list.
		ReteNode[] kids = new ReteNode[childVertices.size()];
		int i = 0;
		for (Vertex kid : childVertices)
		{
			kids[i++] = kid.generateNode(net);
		}
		return kids;
	}

	/**
	 * Tell the vertex and all of its children that the associated node has
	 * been cleared and should not be expected to provide result token sets.
	 */
	protected void clearNode()
	{
		if (childVertices != null)
		{
			for (Vertex child : childVertices)
			{
				child.clearNode();
			}
			node = null;
		}
	}

	/**
	 * Generate a printable representation of the vertex.
	 * @return This object's class description, without the package prefix, followed
	 *         by the vertex identifier.
	 */
	@Override
	public String toString()
	{
		final String commonPrefix = "com.beldevel.bvr.vertex.";
		String classPath = getClass().toString();
		if (classPath.startsWith(commonPrefix))
		{
			classPath = classPath.substring(commonPrefix.length());
		}
		return (classPath + " " + identifier);
	}
}
