/*
 * Abstract base for typed data; typeToCode writes ordinal plus underscore.
 */
package com.beldevel.bvr.thing;

public abstract class TypedData extends Data {
	
	TypedData() { }
	
	public static String typeToCode(ThingType type) {
		return (Integer.valueOf(type.ordinal()).toString()) + "_";
	}
}
