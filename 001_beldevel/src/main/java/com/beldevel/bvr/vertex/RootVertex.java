package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.rete.RootNode;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

/** Vertex corresponding to the root node of a rete net.
 */
public class RootVertex extends Vertex {
	private static final BaseLogger log = new BaseLogger(RootVertex.class);
	
	private EntityName name;
	private boolean hasSalience;
	
	/**
	 * This counts the identifiers handed out and starts at 1 for the root itself. The Optimizer
	 * uses it as its pass limit.
	 */
	protected int vertexCount = 1;
	
	/** Constructor for query root vertices.
	 * 
	 * @param name the name of the query.
	 * @param hasSalience a boolean that states whether conflicts must be addressed using salience.
	 */
	public RootVertex(final String name, final boolean hasSalience) {
		this.name = new EntityName(name);
		this.hasSalience = hasSalience;
	    // The root creates the ExFacts that descendants take over from their parents.
	    exFacts = new ExFacts(new ExFact());
	    // The root vertex is the unique vertex (non-null) with identifier one. 
	    identifier = 1;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getName()
	 */
	@Override
	public EntityName getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	@Override
	public RootVertex getRoot() {
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	@Override
	public Vertex getLeftParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRightParent()
	 */
	@Override
	public Vertex getRightParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParent(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParent(final Vertex parent) {
		// The root cannot be given a parent. The call is only logged.
		log.bug("Attempt to set the parent of the root vertex.");
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent) {
		// The root cannot be re-parented. The call is only logged.
		log.bug("Attempt to change the parent of the root vertex.");
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#constructPaths()
	 */
	@Override
	public void constructPaths() {
		for (Vertex vertex : childVertices) {
			vertex.constructPaths();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#clear()
	 */
	@Override
	public void clear() {
		// The root cannot be removed. The call is only logged.
		log.bug("Attempt to remove the root vertex.");
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	@Override
	public ReteNode generateNode(final ReteNet net) {
		// Triple vertices get no node of their own; their children attach directly to the root
		// node. For example, one triple with two children plus one other child gives n = 3. Both
		// loops must count the same way, or the array index overruns or leaves null slots.
		int n = 0;
		for (Vertex child : childVertices) {
			if (child instanceof TripleVertex) {
				n += child.childVertices.size();
			} else {
				++n;
			}
		}
		
		ReteNode[] children = new ReteNode[n];
		int i = 0;
		for (Vertex child : childVertices) {
			if (child instanceof TripleVertex) {
				for (Vertex grandChild : child.childVertices) {
					children[i++] = grandChild.generateNode(net);
				}
			} else {
				children[i++] = child.generateNode(net);
			}
		}
		// No cached node is checked here, so each call builds a new RootNode. The child vertices
		// still return their cached nodes.
		RootNode root = new RootNode(net, children);
		net.setRoot(root, hasSalience);
		net.setName(name.getSpecifiedName());
		clearNode();
		return root;
	}
	
	/** Assigns a sequential identifier to a vertex that has none yet.
	 * 
	 * @param vertex a vertex to be uniquely identified for the purpose of
	 *        constructing permanent ids for the vertex.
	 * 
	 * @return the identifier of the vertex.
	 */
	public int identify(final Vertex vertex) {
		// A negative identifier means none has been assigned yet. Identifiers then run upward from
		// 2; the first call on a fresh tree gives 2.
		if (vertex.identifier < 0) {
			vertexCount++;
			vertex.identifier = vertexCount;
		}
		return vertex.identifier;
	}
	
	/** Assigns identifiers to vertices of the tree.
	 * 
	 * Can be used to identify vertices when creating permanent ids for the
	 * vertices. Vertices that already have identifiers keep them.
	 */
	public void identifyVertices() {
		// Traversal order decides which vertex gets which identifier.
		class AssignVertexIds implements Visitor<Vertex> {
			public boolean visit(final Vertex vertex) {
				identify(vertex);
				return true;
			}
		}
		traverse(new AssignVertexIds());
	}
	
    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
     */
	@Override
    public boolean sameAs(final Vertex vertex) {
        return (this == vertex);
    }

    /* (non-Javadoc)
     * @see com.beldevel.bvr.vertex.Vertex#keyCode()
     */
	@Override
    public int keyCode() {
        final int k = 0x45194e;
        // The key depends only on the identifier.
        return (k ^ identifier);
    }
    
    public void display(final StringBuilder builder) {
        display(builder, "");
    }
    
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(final StringBuilder builder, final String indent) {
		builder.append(indent).append("Intermediate form");
		builder.append(" of ").append(name);
		if (hasSalience) builder.append(" [Salience is enabled]");
	}
	
	public String toDisplay() {
		return new DisplayVertices(this).toString();
	}
	
}
