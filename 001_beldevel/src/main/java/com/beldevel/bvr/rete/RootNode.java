package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * The root of the Rete network which gets tokens (and facts).
 */
public class RootNode extends ReteNode {

	// ************************************************************************
	// * Constructors and factories
	// ************************************************************************

	/**
	 * Constructs the ReteNode.
	 * 
	 * @param successors    An array of successors
	 */
	public RootNode(ReteNet rete, ReteNode[] successors) {
		super(rete, successors);
	}

	// ************************************************************************
	// * Java developer facilities
	// ************************************************************************

	@Override
	public void operate(Token token) throws BaseException {
		// Passes each pending fact or unfact from run unchanged to all successors.
		fire(token);
	}

	/**
	 * Writes nothing, so dumps start at the root's successors.
	 */
	@Override
	public void display(StringBuilder buffer, String tab) {
		// Don't show a node in the tree
	}
	
}
