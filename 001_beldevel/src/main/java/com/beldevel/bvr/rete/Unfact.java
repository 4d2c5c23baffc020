package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;

/**
 * An Unfact is the unasserted mirror of a Fact. Two important methods
 * are overridden in Unfact:
 *
 * <OL>
 * <LI><CODE>isAsserted</CODE>, which here returns false;
 * <LI><CODE>getFact</CODE> which returns null.
 * </OL>
 *
 * <P>
 *
 */

public class Unfact extends Fact {

    /**
     * Construct a new Unfact from the triple of the given fact.
     *
     * @param f is the fact to be represented by this fragment.
     */

    public Unfact(Fact f) {
        // The triple is taken from f; only the assertion flag and the output differ.
        super(f);   // use the copying constructor to import triple
    }

    /**
     * The <CODE>isAsserted</CODE> method distinguishes an Unfact from a
     * Fact. The result in this method is <CODE>false</CODE> because an
     * Unfact represents a retraction.
     *
     * @return false since an Unfact is a non-asserted object
     */

    public boolean isAsserted() {
        // Nodes read false as a retraction, so a retracting RuleNode cancels activations and an
        // asserting UpdateNode retracts.
        return false;
    }

    /**
     * The <CODE>getFact</CODE> method returns null.
     *
     * @return null, since this isn't an actual fact.
     */

    public Fact getFact() {
        // Unlike Untoken, which passes through its wrapped fact, this always returns null.
        return null;
    }

    /**
     * The display method is the internal-only version of the standard
     * of the <CODE>toString</CODE> method, used when doing efficient
     * recursive string building. It prints a minus sign followed by
     * the fact display.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the toString spreads out
     *     over multiple lines.
     */

    public void display(StringBuilder sb, String indent) {
        // The super display gets an empty indent so the minus sign stays directly in front of the
        // fact.
        sb.append(indent).append('-');
        super.display(sb, "");
    }

    /**
     * The documentDisplay method writes a negated triple element with
     * the subject, predicate and object on indented lines.
     *
     * @param sb is the string buffer which the method is to write to.
     * @param indent is the indent to occur if the output spreads out
     *     over multiple lines.
     */

    public void documentDisplay(StringBuilder sb, String indent) {
        // The negated attribute is what tells this element apart from an asserted triple.
        sb.append(indent).append("<triple negated=\"yes\">\n");
        String newIndent = indent + "  ";
        sb.append(newIndent);
        subject.documentDisplay(sb, "subject");
        sb.append(newIndent);
        predicate.documentDisplay(sb, "predicate");
        sb.append(newIndent);
        object.documentDisplay(sb, "object");
        // This output ends with a newline, unlike the unbind and unjoin elements.
        sb.append(indent).append("</triple>\n");
    }
}
