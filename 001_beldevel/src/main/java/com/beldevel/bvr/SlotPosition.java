/*
 * Names the three slots of a triple. findSlot maps the lowercase names back to constants and
 * returns null for any other text.
 */
package com.beldevel.bvr;

public enum SlotPosition {
	SUBJECT("subject"),
	PREDICATE("predicate"),
	OBJECT("object");

	private String name;
	
	private SlotPosition(String name) { this.name = name; }
	
	static public SlotPosition findSlot(String name) {
		
		return name.equals("subject") ? SUBJECT :
		   	   name.equals("predicate") ? PREDICATE :
			   name.equals("object") ? OBJECT : null;
	}

	public String toString () { return name; }
}
