package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;

/**
 * A SelfNode does an equality test between two slots. It is
 * needed in matching things with themselves and cyclic queries.
 * <P>
 *
 */

public class SelfNode extends ReteNode {

    /**
     * Both positions are read from the same token, so the test compares two parts of one match.
     */
    private SlotPosition slot1;
    private SlotPosition slot2;

    public SelfNode(ReteNet rete, ReteNode [] children, 
            SlotPosition slot1, SlotPosition slot2) {
        super(rete, children);
        this.slot1 = slot1;
        this.slot2 = slot2;
    }

    /**
     * Operate propagates the token but only if the slots are equal.
     *
     * @param t is the token being operated on
     */

    public void operate(Token t) throws BaseException {
        // Tokens whose slots differ are dropped without notice. Asserted and retracting tokens
        // face the same test, so a retraction follows the same path its assertion took.
        if (t.slotEquals(slot1, slot2)) fire(t);
    }

    /**
     * Display is an information method used in debugging, analysis and
     * compiling rules.
     *
     * @param sb the string buffer that receives the output
     * @param offset gives an offset that can be used for readability
     */

    public void display(StringBuilder sb, String offset) {
        sb.append(' ').append(slot1);
        sb.append(" == ").append(slot2);
    }
}
