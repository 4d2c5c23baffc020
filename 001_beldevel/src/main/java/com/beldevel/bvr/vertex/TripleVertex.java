package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;

/**
 * A TripleVertex represents one triple pattern of a query, with the variables
 * for its subject, predicate and object in its scope. It hangs directly from
 * the query's root vertex.
 */
public class TripleVertex extends Vertex
{
	/**
	 * This class's base class logging instantiation.
	 */
	private static final BaseLogger log = new BaseLogger(TripleVertex.class);

	/**
	 * The root vertex on the other side of this vertex in the query graph.
	 */
	private RootVertex root;

	/**
	 * The explicit constructor creates an instance attached to its root.
	 * @param subjectVar A vertex directly representing one of the query graph variables.
	 * @param predicateVar Another variable vertex to consider.
	 * @param objectVar Completes the suject, predicate, and object of query claims and is
	 *                  therefore an allowed vertex for the identification and later retrieval
	 *                  of useful information matching the query.
	 * @param rootHint The start of the query path containing this instance.
	 */
	public TripleVertex(
		VarVertex subjectVar,
		VarVertex predicateVar,
		VarVertex objectVar,
		RootVertex rootHint
	)
	{
		// root is assigned before setParent so that getRoot and changeParent see it.
		root = rootHint;
		ExVar subject = null;
		ExVar predicate = null;
		ExVar object = null;
		// The triple owns a fresh scope holding only the variables given, instead of inheriting
		// the root's.
		scope = new EntityScope<VarVertex>();
		// A null variable vertex leaves its position in the triple's fact as null and adds nothing
		// to the scope.
		if (subjectVar != null)
		{
			EntityName name = subjectVar.getName();
			scope.add(subjectVar);
			subject = new ExVar(name);
		}
		if (predicateVar != null)
		{
			EntityName name = predicateVar.getName();
			scope.add(predicateVar);
			predicate = new ExVar(name);
		}
		if (objectVar != null)
		{
			EntityName name = objectVar.getName();
			scope.add(objectVar);
			object = new ExVar(name);
		}
		// This only registers the triple with the root; the root field set above is never changed
		// afterwards.
		setParent(root);
		exFacts = new ExFacts(new ExFact(subject,predicate,object));
		// Triple vertices are marked as not necessary, unlike the default for other vertices.
		isNecessary = false;
	}

	@Override
	public RootVertex getRoot()
	{
		return root;
	}

	@Override
	public Vertex getLeftParent()
	{
		return root;
	}

	@Override
	public Vertex getRightParent()
	{
		return null;
	}

	/**
	 * Tells a non-null parent that this vertex is now its child and has each child of this
	 * vertex take this vertex as its parent. The root reference itself is not changed.
	 * @param newParent The root for the query containing this triple vertex.
	 */
	@Override
	public void setParent(final Vertex newParent)
	{
		if (newParent != null)
		{
			newParent.appendChild(this);
			for (Vertex child : childVertices)
			{
				child.setParent(this);
			}
		}
	}

	/**
	 * Checks a proposed parent change for this triple vertex, whose only parent is its
	 * query root vertex; the parent is never actually changed.
	 * @param oldParent The current parent of this vertex.
	 * @param newParent A new vertex candidate to be the parent of this vertex.
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent)
	{
		// Both checks run independently, so one call may log twice. The parent is never changed
		// either way.
		if (root != oldParent)
		{
			log.bug("A triple vertex does not have the expected parent.");
		}
		if (root != newParent)
		{
			log.bug("Attempt to give a triple vertex the wrong parent.");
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
		for (Vertex child : childVertices)
		{
			child.constructPaths();
		}
	}

	/**
	 * This is the work of an explicit destructor informing the root vertex that this vertex
	 * is being removed from the query net. Any lingering reference to this vertex may cease
	 * to function correctly thereafter.
	 */
	@Override
	public void clear()
	{
		if (root != null)
		{
			root.removeChild(this);
		}
		else
		{
			// A second clear finds no root and is logged, because the first clear drops the root.
			log.bug("Attempt to clear a triple vertex that has no root.");
		}
		root = null;
	}

	/**
	 * A triple vertex is not expected to generate a node of its own; this reports the
	 * attempt and hands back the node of its first child, if any.
	 * @param net The Rete net in which these nodes will exist.
	 * @return The first child's Rete node, or null if there are no children.
	 */
	@Override
	public ReteNode generateNode(ReteNet net)
	{
		// Every call is logged, even one that returns a cached node. This method never stores a
		// node, so child nodes are requested again on each call.
		log.bug("Attempt to generate an atom node.");
		if (node != null)
		{
			return node;
		}
		ReteNode[] kidNodes = generateChildNodes(net);
		if (kidNodes.length > 0)
		{
			// All child nodes are generated, but only the first is handed back.
			return kidNodes[0];
		}
		return null;
	}

	@Override
	public boolean sameAs(Vertex other)
	{
		// Identity only, so two triple vertices are never merged.
		return (this == other);
	}

	@Override
	public int keyCode()
	{
		// The code depends only on the identifier, which matches identity-based sameAs.
		return 0x5C7835 ^ identifier;
	}

	@Override
	public void display(StringBuilder buffer, String prefix)
	{
		buffer.append(prefix).append("Triple");
	}
}
