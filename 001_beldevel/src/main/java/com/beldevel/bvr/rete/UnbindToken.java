package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * An UnbindToken has the reverse structure of a <CODE>BindToken</CODE>.
 * It is a retracting variant of the bind.
 * <P>
 *
 */

public class UnbindToken extends BindToken {

    /**
     * the <CODE>UnbindToken</CODE> contructor is identical to that of
     * <CODE>BindToken</CODE>.
     *
     * @param bottom is the parent token
     * @param value is thing being bound to the triple fragment
     */

    public UnbindToken(Token bottom, Thing value) {
        // It holds the same fields as BindToken; only isAsserted and the output differ.
        super(bottom, value);
    }

    /**
     * The overridden <CODE>isAsserted</CODE> indicates that this is
     * a retractive token.
     */

    public boolean isAsserted() {
        // Returning false makes RuleNode try to cancel activations and makes UpdateNode invert its
        // action.
        return false;
    }

    /**
     * The display method is the internal-only version of the standard
     * of the <CODE>toString</CODE> method, used when doing efficient
     * recursive string building.
     * <P>
     * It's job is to print out its bound value and then the parent's value.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the toString spreads out
     *      over multiple lines.
     */

    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("Unbind[");
        // The bound value prints before the parent, and each level is indented two more spaces.
        sb.append(boundValue).append("]\n");
        String newIndent = "  " + indent;
        // parent must be non-null, since it is dereferenced here.
        parent.display(sb, newIndent);
    }

    /**
     * The documentDisplay method writes the bound value and then the
     * parent's value inside an unbind element.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the output spreads out
     *      over multiple lines.
     */

    public void documentDisplay(StringBuilder sb, String indent) {
        sb.append(indent).append("<unbind>\n");
        String newIndent = indent + "  ";
        boundValue.documentDisplay(sb, newIndent);
        sb.append('\n');
        parent.documentDisplay(sb, newIndent);
        sb.append('\n');
        sb.append(indent).append("</unbind>");
    }
}
