package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;

/**
 * A token which results from positively joining (asserting) two asserts, two retracts or crossing them (assert
 * followed by a retract)
 */
public class JoinToken extends BaseToken {

    /**
     * The token on the left of a join
     */
    protected Token left = null;
    /**
     * The token on the right of a join
     */
    protected Token right = null;


    /**
     * Constructs a join token of two tokens
     * @param left The token on the left of the join
     * @param right the token on the right of the join
     */
    public JoinToken(Token left, Token right) {
        this.left = left;
        this.right = right;
    }


    @Override
    public boolean isAsserted() {
        // Always asserted, whatever its parts are; the retraction of a pair is carried by
        // UnjoinToken.
        return true;
    }

    @Override
    public Token getLeft() {
        return left;
    }

    @Override
    public Token getRight() {
        return right;
    }

    @Override
    public int getDepth() {
        // Depth is the deeper of the two sides, a missing side counting as 0; the pair adds no
        // level of its own.
        return Math.max(
                left == null ? 0 : left.getDepth(),
                right == null ? 0 : right.getDepth()
        );
    }

    @Override
    public boolean contains(Fact f) {
        if (left != null) {
            if (left.contains(f)) {
                return true;
            }
        }
        if (right != null) {
            if (right.contains(f)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || ! (other instanceof JoinToken)) {
            return false;
        }
        JoinToken otherToken = (JoinToken) other;
        // A pair with a null side never compares equal to anything, not even to itself.
        return left != null && right != null && otherToken.left != null && otherToken.right != null &&
                left.equals(otherToken.left) && right.equals(otherToken.right);
    }

    @Override
    public int hashCode() {
        // Pairs with a null side all hash to 0 but never compare equal. The mixing is
        // order-sensitive, so swapping left and right normally changes the code.
        if (left == null || right == null) {
            return 0;
        }
        int code = left.hashCode();
        code = code ^ ~(code << 11 ^ right.hashCode() ^ code >>> 5);
        code = code ^ (code << 7 ^ code >>> 3);
        return code;
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Join of\n");
        indent += "  ";
        if (left != null) {
            left.display(sb, indent);
            sb.append('\n');
        }
        if (right != null) {
            right.display(sb, indent);
        }
    }

    @Override
    public void documentDisplay(StringBuilder sb, String indent) {
        sb.append(indent).append("<join>\n");
        String innerIndent = indent + "  ";
        if (left != null) {
            left.documentDisplay(sb, innerIndent);
            sb.append('\n');
        }
        if (right != null) {
            right.documentDisplay(sb, innerIndent);
            sb.append('\n');
        }
        sb.append(indent).append("</join>");
    }

}
