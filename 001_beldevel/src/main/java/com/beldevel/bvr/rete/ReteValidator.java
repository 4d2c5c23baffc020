/*
 * Checks that no join-node memory still holds a fact after its retraction has passed through the
 * network, and prints one error line per stale token. ReteNet.run calls validate after each
 * pending token, but only at HIGH validation level, and validate acts only on Unfact tokens. The
 * visitor walks the node tree from the root.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Visitor;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Validates Rete network state after a token is processed.
 */
public class ReteValidator implements Visitor<ReteNode> {
	
	private Fact fact;
	private PrintWriter reporter;
	/**
	 * Join nodes already checked, so a join reachable along several paths is reported once.
	 */
	private Set<ReteNode> visitedNodes = new HashSet<ReteNode>();
	
	private ReteValidator(Fact fact, PrintWriter reporter) {
		this.fact = fact;
 		this.reporter = reporter;
	}
	
	public static void validate(ReteNet network, Token token, PrintWriter reporter) {
		if (network == null || token == null || reporter == null)
			return;
		RootNode root = network.getRoot();
		if (root == null)
			return;
		if (token instanceof Unfact) {
			ReteValidator validator = new ReteValidator((Fact)token, reporter);
			root.traverse(validator);
		}
	}

	/**
	 * Reports to the reporter each join node token that contains the fact.
	 * Each join node is checked once.
 	 */
	public boolean visit(ReteNode node) {
		if (node instanceof JoinNode) {
			if (visitedNodes.contains(node))
				return false;
			visitedNodes.add(node);
			JoinNode joinNode = (JoinNode)node;
			for (Token token : joinNode.left) {
				if (token.contains(this.fact))
					this.reporter.println("Error: The fact "+this.fact+" should not be in the left token "+token);
			}
			if (!(joinNode instanceof ExistsNode)) {
				for (Token token : joinNode.right) {
					if (token.contains(this.fact))
						this.reporter.println("Error: The fact "+this.fact+" should not be in the right token "+token);
				}
			}
		}
		// Returning true lets the traversal go on into the successors of non-join nodes and newly
		// seen join nodes.
		return true;
	}
	
}
