package com.beldevel.owlapi.datatypes;

/**
 * The empty datatype: the result of intersecting datatypes of different base
 * types, or datatypes that share no value. It contains no value at all.
 */
public class EmptyIntersectionImpl implements DataType {

	public static final EmptyIntersectionImpl emptySetType = new EmptyIntersectionImpl();
	private EmptyIntersectionImpl(){};

	@Override
	public String getName() {
		return "empty";
	}

	/**
	 * No value belongs to the empty datatype
	 */
	@Override
	public boolean containsVal(String value, short baseType) {
		return (false);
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
        return DataType.ID_EMPTY_BASE_TYPE * 256 + 1;
    }

    @Override
    public String toString(){
        return getName();
    }

	@Override
	public short getBaseType() {
		return DataType.ID_EMPTY_BASE_TYPE;
	}

}
