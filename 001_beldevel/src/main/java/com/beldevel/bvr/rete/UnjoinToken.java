package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;

/**
 * An <CODE>UnjoinToken</CODE> is the retracting variant of a
 * <CODE>JoinToken</CODE>. It uses the same constructor; the
 * <CODE>isAsserted</CODE> result here is <CODE>false</CODE>.
 * <P>
 *
 */

public class UnjoinToken extends JoinToken {

    /**
     * The <CODE>UnjoinToken</CODE> just uses the <CODE>JoinToken</CODE>
     * constructor.
     *
     * @param left is the parent token left pathway connecting to this
     * @param right is the parent token right pathway connecting to this
     */

    public UnjoinToken(Token left, Token right) {
        // It keeps the same left and right parents as JoinToken; only the assertion flag and the
        // output differ.
        super(left, right);
    }

    /**
     * The result here is that <CODE>isAsserted</CODE> is <CODE>false</CODE>
     * since this is a retracting token.
     *
     * @return <CODE>false</CODE> indicating this is a retracting token
     */

    public boolean isAsserted() {
        // Every UnjoinToken reports false, whatever its parents report.
        return false;
    }

    /**
     * The display method is the internal-only version of the standard
     * of the <CODE>toString</CODE> method, used when doing efficient
     * recursive string building.
     * <P>
     * The display method is here used to print the left and right
     * subtrees that are combined.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the toString spreads out
     *     over multiple lines.
     */

    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Unjoin of\n");
        String newIndent = indent + "  ";
        // Left prints before right, separated by one newline; no newline follows the right side.
        left.display(sb, newIndent);
        sb.append('\n');
        right.display(sb, newIndent);
    }

    /**
     * The documentDisplay method is used to print the left and right
     * subtrees that are combined inside an unjoin element.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the output spreads out
     *     over multiple lines.
     */

    public void documentDisplay(StringBuilder sb, String indent) {
        sb.append(indent).append("<unjoin>\n");
        String newIndent = indent + "  ";
        // Both subtrees are indented two more spaces than the enclosing element.
        left.documentDisplay(sb, newIndent);
        sb.append('\n');
        right.documentDisplay(sb, newIndent);
        sb.append('\n');
        sb.append(indent).append("</unjoin>");
    }
}
