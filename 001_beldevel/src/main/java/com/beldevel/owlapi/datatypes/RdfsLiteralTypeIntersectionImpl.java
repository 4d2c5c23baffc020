package com.beldevel.owlapi.datatypes;

/**
 * Just one lone class here to capture rdfs:Literal, the root of the datatypes:
 * it contains every data value
 */
public class RdfsLiteralTypeIntersectionImpl implements MiscDatatypeIntersect {

	public static final RdfsLiteralTypeIntersectionImpl litrealType = new RdfsLiteralTypeIntersectionImpl();
	private RdfsLiteralTypeIntersectionImpl(){};

	@Override
	public String getName() {
		return "Literal";
	}

	/**
	 * Yes, it contains any value, whatever its base type
	 */
	@Override
	public boolean containsVal(String value, short baseType) {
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
		return false;
	}

    @Override
    public short getId() {
        return DataType.ID_LITERAL_BASE * 256 + 1;
    }

    @Override
    public String toString(){
        return getName();
    }

	@Override
	public short getBaseType() {
		return DataType.ID_LITERAL_BASE;
	}

}
