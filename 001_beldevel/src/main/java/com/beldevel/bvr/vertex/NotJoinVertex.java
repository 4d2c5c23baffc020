package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.NotJoinNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.Multiset;

import java.util.BitSet;

/**
 * A vertex denoting an operation which filters tokens from
 * a primary stream based on whether the sub-query matches on
 * mutually bound variables.
 * 
 */
public class NotJoinVertex extends SubqueryVertex {
	/** Passed on to the generated not-join node; also distinguishes otherwise equal vertices. */
	private boolean dynamic = true;

	public NotJoinVertex(boolean dynamic, Vertex mainVertex, Vertex subVertex, BitSet joinPaths) {
		super(mainVertex, subVertex, joinPaths);
		this.dynamic = dynamic;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.SubqueryVertex#constructNode(com.beldevel.bvr.rete.ReteNet, com.beldevel.bvr.rete.ReteNode[], com.beldevel.bvr.util.Multiset, com.beldevel.bvr.util.Multiset)
	 */
	@Override
	protected ReteNode constructNode(ReteNet rete, ReteNode[] children, Multiset<Token, Token> memory1, Multiset<Token, Token> memory2) {
		// The dynamic flag and the depth are both handed to the node.
		NotJoinNode node = new NotJoinNode(rete, children, memory1, memory2, this.dynamic, getDepth());
		
		return node;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#sameAs(com.beldevel.bvr.vertex.Vertex)
	 */
	@Override
	public boolean sameAs(Vertex vertex) {
		if (this == vertex) {
			return true;
		}
		// The class is checked first, so an exists vertex with the same inputs never matches.
		if (vertex == null || !(vertex instanceof NotJoinVertex)) {
			return false;
		}
		NotJoinVertex that = (NotJoinVertex) vertex;
		
		// Vertices that differ only in the flag are never merged.
		if (this.dynamic != that.dynamic) {
			return false;
		}
		
		return super.sameAs(vertex);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#keyCode()
	 */
	@Override
	public int keyCode() {
		int code = super.keyCode();
		// The two flag values are mixed differently, one with a complement, so otherwise equal
		// vertices usually get different codes.
		if (this.dynamic) {
			code = code ^ ((code << 7) ^ (code >>> 3));
		} else {
			code = code ^ ~((code << 11) ^ (code >>> 5));
		}
		return code;
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(StringBuilder strings, String lead) {
		strings
		.append(lead).append("Not");
	}
}
