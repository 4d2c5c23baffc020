/*
 * A network node that rejects all use: operate always throws a BaseException, and display writes
 * only a short invalid-node marker.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * Implements a rete node which is invalid
 */
public class NullNode extends ReteNode {

    public NullNode(ReteNet rete, ReteNode[] successors) {
        super(rete, successors);
    }

    @Override
    public void operate(Token t) throws BaseException {
        // Any token routed to this node ends its processing with this exception.
        throw new BaseException("Rete Network", "Attempt to operate on an invalid rete network node.");
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append(' ').append("Invalid rete network node");
    }

}
