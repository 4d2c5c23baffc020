package com.beldevel.owlapi.datatypes;

/**
 * Just one lone class here to capture rdf:PlainLiteral
 */
public class PlainLitIntersectionImpl implements MiscDatatypeIntersect {

	public static final PlainLitIntersectionImpl plainLitType = new PlainLitIntersectionImpl();
	private PlainLitIntersectionImpl(){};

	@Override
	public String getName() {
		return "PlainLiteral";
	}

	/**
	 * Yes, it contains a value if it's a plain literal, or a string, which is
	 * a plain literal without a language tag
	 */
	@Override
	public boolean containsVal(String value, short baseType) {
		if (baseType != 1537 && baseType != 513) return (false);
		return (value != null);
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
		return false;
	}

	@Override
	public boolean isTime() {
		return false;
	}

	@Override
	public boolean isPlainLiteral() {
		return true;
	}

    @Override
    public short getId() {
        return 1537;
    }

    @Override
    public String toString(){
        return getName();
    }

	@Override
	public short getBaseType() {
		return DataType.ID_PLAINLIT_BASE_TYPE;
	}

}
