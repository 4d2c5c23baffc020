/*
 * Collects the message texts used for errors in the owlapi package, one constant per failure kind,
 * such as invalid parameters, unsupported datatypes or constructs, null triple parts and failed
 * list or datatype handling.
 */
package com.beldevel.owlapi;

public interface Messages {

	/**
	 * Interface fields are implicitly public, static and final, so each constant is a compile-time
	 * String visible to any class, and an implementing class can name it without qualification.
	 */
	static final String INVALID_PARAMETER = "Invalid Parameter";
	static final String INVALID_OR_UNSUPPORTED_DATATYPE = "Invalid or unsupported use of datatype";
	static final String FAILED_TO_HANDLE_TRIPLE = "Failed to handle triple";
	static final String FAILED_TO_RECONSTRUCT_LIST = "Failed to reconstruct list";
	static final String UNTYPED_LITERAL = "untyped literal";
	static final String NON_STANDARD_DATATTYPE = "Unexpected non standard data type";
	/**
	 * Some messages end in a space or a colon, so text appended after them stays separated.
	 */
	static final String UNEXPECTED_DATA_TYPE = "unexpected data type ";
	static final String UNDEFINED_DATA_TYPE = "data type not defined";
	static final String UNSUPPORTED_DATATYPE = "datatype not supported ";
	static final String DATATYPE_CONVESRION_FAILED = "Conversion from owlapi constants to BaseVISor literal failed:";
	static final String DATATYPE_DEPENDENT_ON_UNDEFINED_TYPE = "Data type depends on undefined data type";
	static final String NULL_IN_SUBJECT = "null in subject";
	static final String NULL_IN_OBJECT = "null in object";
	static final String NULL_IN_PREDICATE = "null in predicate";
	static final String NOT_SUPPROTED = "Not supported";
	static final String UNSUPPORTED_OPREATION = "operation not supported ";
	static final String UNEXPECTED_INTERNAL_CONDITION = "unexpected internal condition";
	static final String DATA_VALUE_NOT_IN_DATATYPE = "Value not contained in datatype";
	static final String DATAPROP_ALREADY_MAPPED = "Dataproperty already has a range";
	static final String UNSUPPORTED_CONSTRUCT = "construct not supported";
	static final String CARDINALITY_1_0 = "Max cardinality should be 1 or 0";
	static final String INVALID_DATARANGE = "Invalid data range";
	static final String DATAINTERSECTION_DATATYPE_NOT_DEFINED = "Data interesection list not associated with data type";
	static final String DATAINTERSECTION_EMPTY = "Intersection result in empty set";
	static final String NOT_IN_STANDARD_NS = "Not in standard namespace";
	static final String INVALID_TRIPLE = "Invalid Triple";
	static final String INVALID_DATATYPE = "Invalid datatype";
}
