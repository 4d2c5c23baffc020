package com.beldevel.bvr;

import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;

/**	Facts and tokens
 * Tokens and facts. These are containers for things and don't really know anything about rules or conditions.
 */
public interface Token extends Clump<Token,Token> {

	/**
	 * A Fact always returns true.
	 */
	public boolean isAsserted ();
	
	/**
	 * A Fact returns itself.
	 */
	public Fact getFact ();

	/**	slotEquals
	 * @param one - First slot name
	 * @param two - second slot name
	 * @return true if slotone's contents are equal to slottwo's
	 */
	public boolean slotEquals (SlotPosition one, SlotPosition two);


	/**
	 * A Fact requires a non-null slot position here and compares with equals.
	 */
	public boolean slotEquals (SlotPosition one, Thing thing);


	/**	getThing
	 * If this is a singleton token this method returns the thing.
	 */
	public Thing getThing ();  // If this is a singleton token


	/**	getSubject, getPredicate, getObject
	 * Return the contents of the slot indicated by the method. So, if getSubject is called then
	 * the subject slot is returned.
	 */
	public Thing getSubject ();


	public Thing getPredicate ();


	public Thing getObject ();


	/**
	 * For a Fact, a null slot position yields null.
	 */
	public Thing getSlot (SlotPosition slot);


	/**	getLeft and getRight
	 * Return the left and right children if any. A singleton token's children are both null.
	 */
	public Token getLeft ();
	public Token getRight ();
	
	
	/** getDepth
	 * Return the number of levels of children. Zero means one-deep (no children).
	 */
	public int getDepth ();
		

	/**	contains
	 * Return true if this token contains the given fact.
	 * @param triple - the fact to look for in this token
	 */
	public boolean contains (Fact triple);


	/**
	 * Appends the one-line bracketed form, prefixed by indent.
	 */
	public void display (StringBuilder sb, String indent);
	
	/**
	 * Appends an element form with one child line per slot, nested under indent.
	 */
	public void documentDisplay (StringBuilder sb, String indent);
	
}  // EOF
