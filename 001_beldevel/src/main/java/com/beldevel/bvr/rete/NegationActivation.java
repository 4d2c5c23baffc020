/*
 * An agenda entry that defers a negated join's left-side evaluation: firing it passes the stored
 * token to the node's immediatelyOperateOnLeft and then marks the entry inactive, so later calls
 * return false. A null node or token leaves it inactive from construction. Salience comes from the
 * node, and equality and hashing use the node and token pair, so an equal activation built later
 * can find and remove this one in an agenda.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * Fires when the negation terminates
 */
public class NegationActivation implements Activation {

    private boolean isActive = true;
    private NotJoinNode node = null;
    private Token token = null;

    public NegationActivation(NotJoinNode node, Token t) {
        // Active only when both a node and a token are given.
        this.isActive = node != null && t != null;
        this.node = node;
        this.token = t;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public int getSalience() {
        // Without a node, the salience defaults to 0.
        return node != null ? node.getSalience() : 0;
    }

    @Override
    public boolean fire() throws BaseException {
        if (! isActive || token == null || node == null) {
            return false;
        }

        // isActive is cleared only after this call returns, so if the call throws, the activation
        // is still active.
        node.immediatelyOperateOnLeft(token);

        isActive = false;

        // A true result lets the FIFO agenda report the activation as deactivated.
        return true;
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append(indent);

        if (node != null) {
            String name = node.getDescription();
            if (name != null && name.length() > 0) {
                sb.append(name);
            } else {
                sb.append("a ").append(node.getClass().getSimpleName());
            }
        } else {
            sb.append("an invalid negated join");
        }
        if (isActive) {
            sb.append(" which is still active (not fired)");
        } else {
            sb.append(" which is no longer active");
        }

        if (node != null) {
            int salience = node.getSalience();
            // Zero salience is left out of the text.
            if (salience != 0) {
                sb.append(" with salience ").append(salience);
            }
        }

        if (token != null) {
            sb.append(" on the token:\n");
            token.display(sb, indent + "  ");
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Negation Activation of ");
        display(stringBuilder, "");

        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || ! (other instanceof NegationActivation)) {
            return false;
        }
       NegationActivation otherActivation = (NegationActivation) other;
        // An activation with a null node or token is equal to nothing, not even itself.
        return node != null && token != null && otherActivation.node != null && otherActivation.token != null &&
                node.equals(otherActivation.node) && token.equals(otherActivation.token);
    }

    @Override
    public int hashCode() {
        // The null case returns 0, which is consistent with equals treating such activations as
        // unequal.
        if (node == null || token == null) {
            return 0;
        }
        int code = node.hashCode();
        code = code ^ ~(code << 11 ^ token.hashCode() ^ code >>> 5);
        code = code ^ (code << 7 ^ code >>> 3);
        return code;
    }

}
