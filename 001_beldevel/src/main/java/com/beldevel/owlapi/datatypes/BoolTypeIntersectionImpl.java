/*
 * Single shared datatype for boolean; a value belongs to it only when the caller's base type
 * equals this type's id and the text is one of four exact lexical forms.
 */
package com.beldevel.owlapi.datatypes;

import java.util.HashSet;

/**
 * Just one lone class here to capture Boolean
 */
public class BoolTypeIntersectionImpl implements MiscDatatypeIntersect {
	private static final String VAL_TRUE = "true";
	private static final String VAL_FALSE = "false";
	private static final String VAL_1 = "1";
	private static final String VAL_0 = "0";
	/**
	 * Matching is case-sensitive: True or TRUE is rejected here, whereas DateTimeUtils.toBoolean
	 * lowercases first and also accepts t.
	 */
	private static final HashSet<String> booleanValues = new HashSet<String>();
	static
	{
		booleanValues.add(VAL_TRUE);
		booleanValues.add(VAL_FALSE);
		booleanValues.add(VAL_1);
		booleanValues.add(VAL_0);
	}
	
	public static final BoolTypeIntersectionImpl boolType = new BoolTypeIntersectionImpl();
	private BoolTypeIntersectionImpl(){};

	@Override
	public String getName() {
		return "boolean";
	}

	/**
	 * Yes, it contains a value if it's a boolean
	 */
	@Override
	public boolean containsVal(String value, short baseType) {
		// 769 is the number getId returns; any other base type fails without a lookup.
		if (baseType != 769) return (false);
		return (booleanValues.contains(value));
	}


	@Override
	public boolean isNumeric() {
		return false;
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isBoolean() {
		return true;
	}

	@Override
	public boolean isAnyUri() {
		return false;
	}

	@Override
	public boolean isTime() {
		return false;
	}

	@Override
	public boolean isPlainLiteral() {
		return false;
	}

    @Override
    public short getId() {
        return 769;
    }

    @Override
    public String toString(){
        return getName();
    }

	@Override
	public short getBaseType() {
		// The base type is DataType.ID_BOOLEAN_BASE_TYPE, a different number from the id 769.
		return DataType.ID_BOOLEAN_BASE_TYPE;
	}

}
