package com.beldevel.bvr.rete;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * The Untoken is a token-wrapper that marks the wrapped token as
 * retracted, much as <CODE>Unfact</CODE> is to a <CODE>Fact</CODE>.
 * All accessors delegate to the wrapped token.
 * <P>
 *
 */

public class Untoken extends BaseToken {

    /** The wrapped token in this unpairing */
    
    protected Token wrapped;

    /**
     * The constructor simply stores the wrapped token.
     *
     * @param t is the token to wrap as an untoken
     */

    public Untoken(Token t) {
        // No null check is made here; every accessor dereferences wrapped, so a null token fails
        // on first use.
        wrapped = t;
    }

    /**
     * The result is <CODE>false</CODE> because this is the part of
     * a retraction.
     *
     * @return false since this is a retraction designation.
     */

    public boolean isAsserted() {
        // Always false, even when the wrapped token is asserted.
        return false;
    }
    
    /**
     * The getFact method retrieves the fact associated with the
     * wrapped token.
     *
     * @return the fact of the wrapped token
     */

    public Fact getFact() {
        // The wrapped token's fact is still returned, unlike Unfact, which gives null.
        return wrapped.getFact();
    }
    
    /**
     * Checks whether the thing is in the given slot position.
     * This simply delegates to the wrapped token.
     *
     * @param position is the position in the triple relative to the Token.
     * @param value is the Thing being checked to compare
     * @return an assessment of whether the thing is in the slot position
     */
    
    public boolean slotEquals(SlotPosition position, Thing value) {
        // The retraction flag plays no part in slot comparisons; results match the wrapped token
        // exactly.
        return wrapped.slotEquals(position, value);
    }
    
    /**
     * The method slotEquals is used to assess the equality of two
     * SlotPositions. This simply delegates to the wrapped token.
     *
     * @param position1 is the left-hand side of the equality assessment
     * @param position2 is the right-hand side of the equality assessment
     * @return the result of whether two portions of the triple are equal
     */

    public boolean slotEquals( SlotPosition position1, SlotPosition position2) {
        // Both positions are read from the wrapped token.
        return wrapped.slotEquals(position1, position2);
    }

    /**
     * Thing results with the <I>self</I> portion of the triple.
     *
     * @return the <I>triple.self</I> value
     */
    
    public Thing getThing() {
        // All triple accessors pass through, so a retraction exposes the same values as its
        // assertion.
        return wrapped.getThing();
    }

    /**
     * Subject results with the <I>subject</I> portion of the triple
     * to which this token has a slot position.
     *
     * @return the <I>triple.subject</I> value
     */
    
    public Thing getSubject() {
        return wrapped.getSubject();
    }

    /**
     * Predicate results with the <I>predicate</I> portion of the triple
     * to which this token has a slot position.
     *
     * @return the <I>triple.predicate</I> value
     */
    
    public Thing getPredicate() {
        return wrapped.getPredicate();
    }

    /**
     * Object results with the <I>object</I> portion of the triple
     * to which this token has a slot position.
     *
     * @return the <I>triple.object</I> value
     */
    
    public Thing getObject() {
        return wrapped.getObject();
    }

    /**
     * GetSlot allows indexical access into a triple thing value
     * by using the SlotPosition specification. This simply delegates
     * to the wrapped token.
     *
     * @param position representing an index into the slot values of the triple
     * @return the thing value at that position
     */
    
    public Thing getSlot(SlotPosition position) {
        // Same delegation as the named accessors, so the results agree with them.
        return wrapped.getSlot(position);
    }
    
    /**
     * This method allows recursive destructuring of the token.
     * This simply delegates to the wrapped token.
     *
     * @return the left subtree of this token
     */
    
    public Token getLeft() {
        // The subtree is returned unwrapped, so navigating below this token reaches tokens with
        // their own isAsserted values.
        return wrapped.getLeft();
    }

    /**
     * This method allows recursive destructuring of the token.
     * This simply delegates to the wrapped token.
     *
     * @return the right subtree of this token
     */
    
    public Token getRight() {
        // Like getLeft, this returns the wrapped token's own child unwrapped.
        return wrapped.getRight();
    }

    /**
     * The Depth property gives the distance to the leaf node of the structure.
     * This simply delegates to the wrapped token.
     *
     * @return the distance to the most distant leaf node
     */

    public int getDepth() {
        // The wrapper adds no level, so depth equals the wrapped token's depth.
        return wrapped.getDepth();
    }

    /**
     * The contains method searches for a <CODE>Fact</CODE> in the token.
     * This simply delegates to the wrapped token.
     *
     * @param f is the fact being searched for.
     * @return true if the wrapped token contains the fact
     */

    public boolean contains(Fact f) {
        // delegate to the wrapped token just as for all information
        return wrapped.contains(f);
    }

    /**
     * Two Untokens are equal when their wrapped tokens are equal.
     *
     * @return true if the other object is the same as this one
     */

    public boolean equals( Object o ) {
        // An Untoken never equals its wrapped token or any other non-Untoken, so in hashed
        // collections an assertion and its retraction stay separate entries.
        if (o == null || !(o instanceof Untoken)) return false;
        Untoken that = (Untoken) o;
        // wrapped must be non-null on this side.
        return wrapped.equals( that.wrapped );
    }

    /**
     * The hash code is the bitwise complement of the wrapped token's
     * hash code.
     *
     * @return an integer hash code derived from the wrapped token
     */

    public int hashCode() {
        // Equal wrapped tokens give equal hashes, as equals requires, while the complement moves
        // the hash away from the wrapped token's own. For example, a hash of 5 becomes -6.
        return ~wrapped.hashCode();
    }

    /**
     * The display method writes the Untoken label and then the
     * wrapped token's display.
     *
     * @param s is the string buffer to write to
     * @param offset is a the indent used for a layer in containment output
     */
    
    public void display(StringBuilder s, String offset) {
        // No newline follows the label; the wrapped output starts with its own two-space-deeper
        // indent.
        s.append(offset).append("Untoken");
        String shift = "  " + offset;
        wrapped.display(s, shift);
    }
    
    /**
     * The documentDisplay method writes the wrapped token inside an
     * untoken element.
     *
     * @param s is the string buffer to write to
     * @param offset is a the indent used for a layer in containment output
     */
    
    public void documentDisplay(StringBuilder s, String offset) {
        // The wrapped token is indented two more spaces inside the element.
        s.append(offset).append("<untoken>\n");
        String shift = offset + "  ";
        wrapped.documentDisplay(s, shift);
        s.append('\n');
        s.append(offset).append("</untoken>");
    }
}
