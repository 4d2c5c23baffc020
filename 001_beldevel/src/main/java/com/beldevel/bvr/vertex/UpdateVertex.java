package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.UpdateNode;
import com.beldevel.bvr.util.EntityName;

/**
 * A vertex implementing triple assertion or retraction.
 */
public class UpdateVertex extends ParmVertex
{
	/**
	 * Parameters for guiding the triple assertions.
	 */
	private Vertex[] params;

	/**
	 * Whether we are asserting instead of retracting triples.
	 */
	private boolean isAsserting = true;

	/**
	 * Comparison string for assert.
	 */
	private static final EntityName assertName = new EntityName("assert");

	/**
	 * Comparison string for retract.
	 */
	private static final EntityName retractName = new EntityName("retract");

	/**
	 * The explicit constructor creates an instance attached to its parent, if one is given.
	 * @param hint Whether this vertex will assert or retract triples.
	 * @param paramVertexes Vertexes providing variable values for output.
	 * @param firstHint The parent vertex, or null.
	 */
	public UpdateVertex(boolean hint, Vertex[] paramVertexes, Vertex firstHint)
	{
		isAsserting = hint;
		// The caller's array is kept, not copied.
		params = paramVertexes;
		if (firstHint != null)
		{
			setParent(firstHint);
		}
		// Without a parent, exFacts keeps its default value.
		if (parent != null)
		{
			exFacts = parent.exFacts;
		}
	}

	@Override
	public EntityName getName()
	{
		return (isAsserting ? assertName : retractName);
	}

	/**
	 * For a non-null parent, tells it that this vertex is now its child, detaches this vertex
	 * from a different previous parent, saves the reference and has each child of this vertex
	 * take this vertex as its parent.
	 * @param newParent The new parent of this vertex.
	 */
	@Override
	public void setParent(final Vertex newParent)
	{
		if (newParent != null)
		{
			// The new parent gets this child before the old parent loses it. Detaching from the
			// old parent may make that parent clear itself if this was its last child.
			newParent.appendChild(this);
			if ((parent != null) && (parent != newParent))
			{
				parent.removeChild(this);
			}
			parent = newParent;
			scope = parent.scope;
			for (Vertex child : childVertices)
			{
				child.setParent(this);
			}
		}
	}

	@Override
	public void constructPaths()
	{
		for (Vertex child : childVertices)
		{
			child.constructPaths();
		}
		// Null entries are skipped only here. generateNode, sameAs, keyCode and display call into
		// every entry, so they need all entries to be non-null.
		for (Vertex vertex : params)
		{
			if (vertex != null)
			{
				vertex.constructPaths();
			}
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
		params = null;
	}

	@Override
	public Expression getExpression(ReteNet net)
	{
		return null;
	}

	/**
	 * Generates the update node and associates it with its childrens' nodes.
	 * @param net The Rete net in which these nodes will exist.
	 * @return The root Rete node for the generated network of nodes.
	 */
	@Override
	public ReteNode generateNode(ReteNet net)
	{
		if (node != null)
		{
			return node;
		}
		ReteNode[] kidNodes = generateChildNodes(net);
		// Expressions keep the order of params, one for each entry.
		Expression[] paramNodes = new Expression[params.length];
		for (int i=0; i<params.length; i++)
		{
			paramNodes[i] = params[i].getExpression(net);
		}
		node = new UpdateNode(net,kidNodes,paramNodes,isAsserting);
		return node;
	}

	@Override
	protected void clearNode()
	{
		super.clearNode();
	}

	@Override
	public boolean sameAs(Vertex other)
	{
		if (this == other)
		{
			return true;
		}
		if ((other == null) || !(other instanceof UpdateVertex))
		{
			return false;
		}
		UpdateVertex rhs = (UpdateVertex) other;
		// The parent is compared by identity, and params are compared pairwise in order with
		// sameAs.
		if ((parent != rhs.parent) || (isAsserting != rhs.isAsserting) || (params.length != rhs.params.length))
		{
			return false;
		}
		for (int i=0; i<params.length; i++)
		{
			if (!params[i].sameAs(rhs.params[i]))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int keyCode()
	{
		// Params are mixed with two alternating formulas, so their order changes the code. Equal
		// parents and pairwise equal params give equal codes, matching sameAs.
		int myHash = 7183411;

		// Bind parents
		if (parent != null)
		{
			myHash = myHash ^ (myHash << 7) ^ (parent.keyCode()) ^ (myHash >>> 3);
		}

		// Bind key fields
		boolean next = false;
		for (Vertex kiddo : params)
		{
			if (next)
			{
				myHash = myHash ^ (myHash << 11) ^ (kiddo.keyCode()) ^ (myHash >>> 5);
			}
			else
			{
				myHash = myHash ^ ~((myHash << 7) ^ (kiddo.keyCode()) ^ (myHash >>> 3));
			}
			next = !next;
		}
		if (isAsserting)
		{
			// XOR with all ones inverts every bit, so an assert and a retract over the same params
			// get different codes.
			myHash = myHash ^ 0xFFFFFFFF;
		}
		return myHash;
	}

	@Override
	public boolean equals(Object other)
	{
		// equals is identity only. Structural matching is done by sameAs and keyCode.
		if ((other == null) || !(other instanceof UpdateVertex))
		{
			return false;
		}
		return (this == other);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public void display(StringBuilder buffer, String prefix)
	{
		buffer.append(prefix);
		if (isAsserting)
		{
			buffer.append("Assert ");
		}
		else
		{
			buffer.append("Retract ");
		}
		// No parentheses are printed for empty params. Two variables a and b print as "Assert
		// (Variable a, Variable b)".
		if ((params != null) && (params.length > 0))
		{
			String delim = "(";
			for (Vertex vertex : params)
			{
				vertex.display(buffer,delim);
				delim = ", ";
			}
			buffer.append(')');
		}
	}
}
