package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * The top of the right side of a join or exists.
 */
public class RightNode extends ReteNode {

	// ************************************************************************
	// * Constructors and factories
	// ************************************************************************

	/**
	 * Constructs the ReteNode.
	 * 
	 * @param successors    An array of successors
	 */
	public RightNode(ReteNet rete, ReteNode[] successors) {
		super(rete, successors);
	}

	// ************************************************************************
	// * Java developer facilities
	// ************************************************************************

	@Override
	public void operate(Token token) throws BaseException {
		// Every successor must be a JoinNode, or the cast throws ClassCastException. Tokens from
		// here always enter the join from its right side.
		if (this.successors != null)
			for (int index = 0; index < this.successors.length; index++) {
				((JoinNode)this.successors[index]).operateOnRight(token);
			}
	}

	/**
	 * Writes nothing, so this node is left out of network dumps and only its successors show.
	 */
	@Override
	public void display(StringBuilder buffer, String tab) {
		// Don't show a node in the tree
	}
	
}
