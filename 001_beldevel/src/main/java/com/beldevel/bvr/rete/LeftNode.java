package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * Implements a rete node which flags the left side of a join
 */
public class LeftNode extends ReteNode {

    public LeftNode(ReteNet rete, ReteNode[] successors) {
        super(rete, successors);
    }

    @Override
    public void operate(Token t) throws BaseException {
        // Every successor must be a JoinNode, or the cast throws a ClassCastException; tokens
        // entering here always reach the left side of each join.
        if (successors != null) {
            for (int i = 0; i < successors.length; i++) {
                ((JoinNode) successors[i]).operateOnLeft(t);
            }
        }
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        // Do nothing
    }


}
