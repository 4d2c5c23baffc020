/*
 * Holds one typed value, a String, Integer or Float, together with its type. It also defines the
 * two-character tags, a caret followed by a type letter, that the multi-value serializer appends
 * to each element.
 */
package com.beldevel.bvr.function;

import java.io.Serializable;

public class ResultElement implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String  TAG_INDICATOR = "^";
	static final char     NULL_CHAR = 'n';
	static final char     INT_CHAR = 'i';
	static final char     FLOAT_CHAR = 'f';
	static final char     STR_CHAR = 's';
	/**
	 * Each tag is TAG_INDICATOR plus one type character, so TAG_NULL is "^n" and TAG_INT is "^i".
	 */
	static final String  TAG_NULL   = TAG_INDICATOR + NULL_CHAR;
	static final String  TAG_INT    = TAG_INDICATOR + INT_CHAR;
	static final String  TAG_FlOAT  = TAG_INDICATOR + FLOAT_CHAR;
	static final String  TAG_STR    = TAG_INDICATOR + STR_CHAR;

	/**
	 * Because the constructors take boxed values, element can be null while elemType still records
	 * the declared type.
	 */
	private Serializable element; // String, Integer or Float
	private ElementType elemType;  
	
	public ResultElement(String s)
	{
	    element = s;
	    elemType = ElementType.STR;
	}
	
	public ResultElement(Integer n)
	{
	    element = n;
	    elemType = ElementType.INT;
	}
	
	public ResultElement(Float f)
	{
	    element = f;
	    elemType = ElementType.FLOAT;
	}

	/// 
	/// <summary>
	///     Can be null
	/// </summary>
	/// <returns></returns>
	public Object getElement() {
		return element;
	}
	public ElementType getElementType() {
		return elemType;
	}
	/*
     *  Output is a tagged version of the element. 
     */
	@Override
	public String toString() {
		// A null element prints "null" whatever its type.
		if(element == null)
			return "null";
		String value = element.toString();
		switch(elemType) {
			case STR:
				if(value == null)
					return value;
				// For the string "abc" this gives "abc^s". Unlike the serializer, it does not
				// URL-encode the value.
				return value + TAG_STR;
			case INT:
				return value + TAG_INT;
			case FLOAT:
				return value + TAG_FlOAT;
		}
		return "Invalid";
	}
	
	/**
	 * There is no null constant; a null value is carried as a null element or a null ResultElement
	 * reference.
	 */
	public enum ElementType {
		STR,
		INT,
		FLOAT
	}
}
