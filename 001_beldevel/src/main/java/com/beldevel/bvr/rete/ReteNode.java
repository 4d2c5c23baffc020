package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Visitor;

/**
 * A node in the Rete network.
 */
public abstract class ReteNode {
	
	/**
	 * The network this node belongs to, kept so subclasses can reach its agenda and fact base.
	 */
	protected ReteNet rete;
	
	protected ReteNode[] successors = null;

	/**
	 * Constructs the ReteNode.
	 * 
	 * @param successors    An array of successors
	 */
	public ReteNode(ReteNet rete, ReteNode[] successors) {
		this.successors = successors;
		this.rete = rete;
	};

	/**
	 * Tells the rule node that it is used as a top of a rule's join part.
	 *  
	 * @param successor
	 */
	public void setJoinNode(JoinNode successor) {
	};

	/**
	 * Fires the successors.
	 * 
	 * @param token   The token context for this rule instance
	 */
	public void fire(Token token) throws BaseException {
		// A null successor array marks a leaf. Otherwise every successor gets the same token, in
		// array order.
		if (this.successors != null)
			for (int index = 0; index < this.successors.length; index++) {
				this.successors[index].operate(token);
			}
	}
	
	/**
	 * Applies a token to a node. 
	 * 
	 * @param token          A token context
	 */
	public abstract void operate(Token token) throws BaseException;

	/**
	 * Default salience is 0; nodes that rank their activations override this.
	 */
	public int getSalience() {
		return 0;
	}
	
	/**
	 * Gets the description of the rule used in the tool.
	 * 
	 * @return
	 */
	public String getDescription() {
		return "";
	}

	/**
	 * Returning false from visit stops the descent below that node. A node reached by several
	 * paths is visited once per path unless the visitor tracks what it has seen.
	 */
	public void traverse(Visitor<ReteNode> visitor) {
		if (visitor.visit(this) && this.successors != null)
			for (ReteNode successor : this.successors)
				successor.traverse(visitor);
	}

	/**
	 * Creates a string describing the rule node, helpful for manual debugging.
	 * 
	 * @param buffer   The collection point
	 * @param tab      The prefix of each line in the hierarchial representation 
	 */
	public abstract void display(StringBuilder buffer, String tab);
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		display(buffer, "");
		return buffer.toString();
	}

}
