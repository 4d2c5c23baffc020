/*
 * Single shared datatype for anyURI. Its membership test accepts a value only when the caller's
 * base type matches this type's id and java.net.URI can parse the text.
 */
package com.beldevel.owlapi.datatypes;

import java.net.URI;

/**
 * Just one lone class here to capture anyUri
 */
public class AnyUriTypeIntersectionImpl implements MiscDatatypeIntersect {
	
	public static final AnyUriTypeIntersectionImpl anyUriType = new AnyUriTypeIntersectionImpl();
	private AnyUriTypeIntersectionImpl(){};

	@Override
	public String getName() {
		return "anyURI";
	}

	/**
	 * Yes, it contains a value if it's an anyUri that parses as a URI
	 */
	@Override
	public boolean containsVal(String value, short baseType) {
		// 1281 is the same number getId returns; any other baseType is rejected before parsing.
		if (baseType != 1281) return (false);
		try {
			// The instance is thrown away and only whether the constructor throws matters; any
			// exception, such as for text containing a space, becomes false.
			new URI(value);
			return (true);
		}
		catch (Exception e){
			return (false);
		}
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
		return false;
	}

	@Override
	public boolean isAnyUri() {
		return true;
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
        return 1281;
    }

    @Override
    public String toString(){
        return getName();
    }

	@Override
	public short getBaseType() {
		return DataType.ID_URI_BASE_TYPE;
	}

}
