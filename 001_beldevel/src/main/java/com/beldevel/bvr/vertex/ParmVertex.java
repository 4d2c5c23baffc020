/*
 * Base for parameter vertices, which have one parent held as the left parent and never a right
 * parent. Attaching to a parent shares that parent's scope and re-parents existing children, and
 * generating a node reuses the first child's rete node rather than building a new one.
 */
package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.BaseLogger;

/** Abstract base for vertices corresponding to parameters.
 */
public abstract class ParmVertex extends Vertex {
	private static final BaseLogger log = new BaseLogger(ParmVertex.class);
	
	/**
	 * The single parent. It is null until setParent gets a non-null vertex, and null again after
	 * clear.
	 */
	protected Vertex parent;
	
	/** Default constructor.
	 */
	protected ParmVertex() {
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	@Override
	public RootVertex getRoot() {
		return (parent == null) ? null : parent.getRoot();
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	@Override
	public Vertex getLeftParent() {
		return parent;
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
		// A null parent is ignored, so the existing parent and scope stay unchanged.
		if (parent != null) {
			this.parent = parent;
			this.parent.appendChild(this);
			// The parent's scope object is shared, not copied. Children are re-parented afterwards
			// so they see the new scope.
			scope = this.parent.scope;
			for (Vertex child : childVertices) {
				child.setParent(this);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(final Vertex oldParent, final Vertex newParent) {
		// Only the parent reference is swapped; scope and the new parent's child list are not
		// updated here.
		if (parent != oldParent) {
			log.bug("A parameter vertex does not have the expected parent.");
		} else {
			parent = newParent;
		}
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
		// The vertex is detached from the parent's child list before the reference is dropped.
		if (parent != null) parent.removeChild(this);
		parent = null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	@Override
	public ReteNode generateNode(final ReteNet net) {
		// Cached, so repeated calls return the same node.
		if (node != null) return node;
		
		ReteNode[] children = generateChildNodes(net);
		// With no child nodes, node stays null and is rebuilt on the next call. With several, only
		// the first becomes this vertex's node.
		if (children.length > 0) {
			node = children[0];
		}
		return node;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public abstract void display(final StringBuilder builder, final String indent);
}
