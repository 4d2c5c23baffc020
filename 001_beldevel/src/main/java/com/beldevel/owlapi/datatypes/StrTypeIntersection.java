package com.beldevel.owlapi.datatypes;

/**
 * A contract for implementing intersection on the string datatypes
 */
public interface StrTypeIntersection extends DataType {

	//The datatype holding the values common to this datatype and the given one
	public StrTypeIntersection intersect(StrTypeIntersection intersection);
}
