package com.beldevel.owlapi.datatypes;

public interface DataType {

	/**
	 * Base type codes. Per-type ids elsewhere are the base code times 256 plus an ordinal, e.g.
	 * boolean is 3 * 256 + 1 = 769.
	 */
	public static final short ID_EMPTY_BASE_TYPE = 0;
	public static final short ID_NUMERIC_BASE_TYPE = 1;
	public static final short ID_STRING_BASE_TYPE = 2;
	public static final short ID_BOOLEAN_BASE_TYPE = 3;
	public static final short ID_TIME_BASE_TYPE = 4;
	public static final short ID_URI_BASE_TYPE = 5;
	public static final short ID_PLAINLIT_BASE_TYPE = 6;
	// Literal is root of the tree
	public static final short ID_LITERAL_BASE = 7;

	public boolean isNumeric();
	public boolean isString();
	public boolean isBoolean();
	public boolean isAnyUri();
	
	public boolean isTime();
	public boolean isPlainLiteral();
	
	//Takes a string value and checks whether it belongs to this datatype
	public boolean containsVal(String value, short baseType);
	
	//The runtime base type (numeric, string, boolean, ...)
	public short getBaseType();
	
	public String getName();  //May have various ways of saying xsd:integer vs integer vs ...
	public short getId();
 
}
