/*
 * A Fact that also carries the inference depth at which it was produced, and includes that depth
 * in both its element form and its bracketed text form. DeepReteNet creates these at one level
 * deeper than the token that produced the fact.
 */
package com.beldevel.bvr.metrics;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.thing.Thing;

/** This class is similar to Fact except that it stores the depth of an inference. */
public class DeepFact extends Fact {
    private int depth;

    public DeepFact(Thing s, Thing p, Thing o, int depth) {
        super(s, p, o);
        this.depth = depth;
    }

    public int getDepth()  { return depth; }

    /**
     * Writes a triple element with a depth attribute. Subject, predicate and object each go on
     * their own line, indented two spaces deeper than the opening tag.
     */
    public void documentDisplay(StringBuilder sb, String indent) {
        sb.append(indent).append("<triple depth=\"").append(depth).append("\">");
        String element_indent = "\n"+indent+"  ";
        sb.append(element_indent);
        subject.documentDisplay(sb, "subject");
        sb.append(element_indent);
        predicate.documentDisplay(sb, "predicate");
        sb.append(element_indent);
        object.documentDisplay(sb, "object");
        sb.append('\n').append(indent).append("</triple>");
    }

    /**
     * For example, depth 2 yields "[ s, p, o ] (depth=2)" after the indent.
     */
    public void display(StringBuilder sb, String indent) {
        sb.append(indent).append("[ ").append(subject).append(", ");
        sb.append(predicate).append(", ").append(object);
        sb.append(" ] (depth=").append(depth).append(")");
    }

    /**
     * Uses the bracketed form with an empty indent.
     */
    public String toString() {
	StringBuilder buf = new StringBuilder();
	display(buf, "");
	return buf.toString();
    }
}
