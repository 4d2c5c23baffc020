package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.ExistsNode;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.rete.ReteNode;
import com.beldevel.bvr.util.Multiset;

import java.util.BitSet;

/**
 * A vertex denoting an operation which checks for the
 * existence of sub-query tokens by examining the input tokens.
 * 
 */
public class ExistsVertex extends SubqueryVertex {
	/**
	 * Constructor.
	 */
	public ExistsVertex(Vertex mainVertex, Vertex subVertex, BitSet joinPaths) {
		super(mainVertex, subVertex, joinPaths);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.SubqueryVertex#constructNode(com.beldevel.bvr.rete.ReteNet, com.beldevel.bvr.rete.ReteNode[], com.beldevel.bvr.util.Multiset, com.beldevel.bvr.util.Multiset)
	 */
	@Override
	protected ReteNode constructNode(ReteNet rete, ReteNode[] children, Multiset<Token, Token> memory1, Multiset<Token, Token> memory2) {
		// The depth of this vertex is handed to the node.
		ExistsNode node = new ExistsNode(rete, children, memory1, memory2, getDepth());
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
		// The class is checked first, so a not-join vertex with the same parents and join paths is
		// never taken as the same.
		if (vertex == null || !(vertex instanceof ExistsVertex)) {
			return false;
		}
		
		return super.sameAs(vertex);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#keyCode()
	 */
	@Override
	public int keyCode() {
		// Complementing the shared subquery code keeps exists vertices apart from other subquery
		// kinds with the same inputs.
		return ~super.keyCode();
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.bvr.vertex.Vertex#display(java.lang.StringBuilder, java.lang.String)
	 */
	@Override
	public void display(StringBuilder strings, String lead) {
		strings
		.append(lead).append("Exists");
	}
}
