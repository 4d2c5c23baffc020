package com.beldevel.owlapi.datatypes;

/**
 * A contract for implementing intersection on the numeric datatypes
 * (the integral types as ranges of magnitude and sign, decimal, float,
 * double and the binary types).
 */
public interface NumTypeIntersection extends DataType {

	/**
	 * The bound of the absolute value of an integral datatype, from the smallest
	 * to the largest; NA for the datatypes without such a bound.
	 */
	public enum AbsMaxVal {
		ZERO,
		BYTE,
		UNSIGNED_BYTE,
		SHORT,
		UNSIGNED_SHORT,
		INT,
		UNSIGNED_INT,
		LONG,
		UNSIGNED_LONG,
		INDEFINITE,
		NA
	}

	//The datatype holding the values common to this datatype and the given one
	public NumTypeIntersection intersect(NumTypeIntersection intersection);

	public AbsMaxVal getAbsMaxVal();
	public boolean includesZero();
	public boolean hasPositive();
	public boolean isDecimal();
	public boolean isPrimitive();
	public boolean isBuiltInDerived();
	public boolean isRestricted();
}
