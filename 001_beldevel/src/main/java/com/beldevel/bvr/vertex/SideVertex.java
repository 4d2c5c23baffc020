package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.LeftNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.RightNode;
import com.beldevel.bvr.util.BaseLogger;

/**
 * <code>SideVertex</code> marks either the left side of a negated subquery or the right side of
 * such a query. Negated queries are treated as difference sets, with the key being the set of all
 * bindings on the left pattern that do not match any of the bindings for the right pattern.
 */
public class SideVertex extends Vertex
{
	/**
	 * This class's base class logging instantiation.
	 */
	private static final BaseLogger log = new BaseLogger(SideVertex.class);

	/**
	 * Vertex from the query graph providing the value set for this side of the negated (or we could
	 * say subtracted) queries.
	 */
	private Vertex parent;

	/**
	 * A hint as to whether this vertex represents the left (3) or right (4) side of the query.
	 */
	private int side;

	/**
	 * The explicit constructor creates an instance attached to the given parent vertex.
	 * @param sideHint Hint as to whether this vertex represents the left or right side of the
	 *                 query.
	 * @param newParent The vertex directly upstream from this new side vertex.
	 */
	public SideVertex(int sideHint, Vertex newParent)
	{
		// The side is stored before setParent runs because setParent reads it to decide how
		// children attach.
		side = sideHint;
		setParent(newParent);
		// newParent must be non-null: setParent ignores a null parent, and this line reads the
		// parent's facts.
		exFacts = this.parent.exFacts;
	}

	@Override
	public RootVertex getRoot()
	{
		return parent.getRoot();
	}

	@Override
	public Vertex getLeftParent()
	{
		return parent;
	}

	@Override
	public Vertex getRightParent()
	{
		return null;
	}

	/**
	 * For non-null parents, this method saves a reference to the new parent while also telling it
	 * that this vertex is now its child. Each child of this vertex then takes this vertex as its
	 * left parent (for a left-side vertex) or as its right parent (for a right-side vertex).
	 * @param newParent The vertex from which values will flow into this vertex to eventually reach
	 *                  the top for matching.
	 */
	@Override
	public void setParent(Vertex newParent)
	{
		if (newParent != null)
		{
			parent = newParent;
			parent.appendChild(this);
			// A side vertex shares its parent's variable scope rather than owning one.
			scope = parent.scope;
			for (Vertex child : childVertices)
			{
				// Side 3 makes this the children's left parent and 4 their right parent; any other
				// value leaves children untouched.
				if (side == 3)
				{
					child.setParents(this, null);
				}
				else if (side == 4)
				{
					child.setParents(null, this);
				}
			}
		}
	}

	/**
	 * Proposes a new left parent vertex for this side vertex.
	 * @param oldParent The current parent of this vertex.
	 * @param newParent A new vertex candidate to be the parent of this vertex.
	 */
	@Override
	public void changeParent(Vertex oldParent, Vertex newParent)
	{
		// Only the reference is swapped here. Registering this vertex as a child of newParent is
		// left to the caller, as transferChildren does before calling this.
		if (parent != oldParent)
		{
			log.bug("A side vertex does not have the expected parent.");
		}
		else
		{
			parent = newParent;
		}
	}

	@Override
	public int removeChild(Vertex orphan)
	{
		int kidsLeft = super.removeChild(orphan);
		// Losing the last child detaches this vertex from its parent, which may in turn detach
		// itself the same way, so removal can cascade toward the root.
		if (kidsLeft == 0)
		{
			clear();
		}
		return kidsLeft;
	}

	@Override
	public void constructPaths()
	{
		for (Vertex vertex : childVertices)
		{
			vertex.constructPaths();
		}
	}

	/**
	 * This is the work of an explicit destructor informing the parent vertex that this vertex
	 * is being removed from the query net. Any lingering reference to this vertex may cease to
	 * function correctly thereafter.
	 */
	@Override
	public void clear()
	{
		if (parent != null)
		{
			parent.removeChild(this);
		}
		parent = null;
	}

	@Override
	public ReteNode generateNode(ReteNet net)
	{
		// The node is built once and cached; later calls return the same node.
		if (node != null)
		{
			return node;
		}
		ReteNode[] kidNodes = generateChildNodes(net);
		// Child nodes are generated first because the new node is built around them. Any side
		// other than 3 yields a right node.
		if (side == 3)
		{
			node = new LeftNode(net, kidNodes);
		}
		else
		{
			node = new RightNode(net, kidNodes);
		}
		return node;
	}

	@Override
	public boolean sameAs(Vertex other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || !(other instanceof SideVertex))
		{
			return false;
		}
		SideVertex right = (SideVertex) other;
		// The parent is compared by identity, so two side vertices merge only when they hang off
		// the same parent instance.
		return (side == right.side) && (parent == right.parent);
	}

	@Override
	public int keyCode()
	{
		int bits = side;
		// Needs a non-null parent, so this is not usable after clear. Equal side and the same
		// parent give equal codes, matching sameAs.
		return bits ^ ~((bits << 11) ^ (parent.keyCode()) ^ (bits >>> 5));
	}

	@Override
	public void display(final StringBuilder buffer, final String prefix)
	{
		buffer.append(prefix);
		// Any side other than 3 prints as "Right".
		if (side == 3)
		{
			buffer.append("Left");
		}
		else
		{
			buffer.append("Right");
		}
	}
}
