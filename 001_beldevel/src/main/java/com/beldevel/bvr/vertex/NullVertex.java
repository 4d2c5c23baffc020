package com.beldevel.bvr.vertex;

import com.beldevel.bvr.rete.NullNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;

/**
 * Dead end Rete network node.
 * 
 */
public class NullVertex extends Vertex {
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRoot()
	 */
	public RootVertex getRoot() {
		// This vertex has no root and no parents; the setters below ignore their arguments.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getLeftParent()
	 */
	public Vertex getLeftParent() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#getRightParent()
	 */
	public Vertex getRightParent() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#setParent(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void setParent(Vertex parent) {
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#changeParent(com.beldevel.bvr.vertex.Vertex, com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public void changeParent(Vertex existingParent, Vertex parent) {
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#constructPaths()
	 */
	public void constructPaths()  {
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#clear()
	 */
	@Override
	public void clear() {
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#generateNode(com.beldevel.bvr.rete.ReteNet)
	 */
	public ReteNode generateNode(ReteNet rete) {
		// Not cached: each call builds a new node with no children.
		return new NullNode(rete, new ReteNode[0]);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public boolean sameAs(Vertex vertex) {
		// Never the same as any vertex, even another null vertex or itself, so it is never shared.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#keyCode()
	 */
	@Override
	public int keyCode() {
		// Mixing in this vertex's identifier keeps each instance's code distinct.
		return 0x14b5b1 ^ this.identifier;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(StringBuilder strings, String lead) {
		strings
		.append(lead).append("Invalid Vertex");
	}
}
