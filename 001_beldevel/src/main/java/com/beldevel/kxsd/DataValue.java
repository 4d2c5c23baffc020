package com.beldevel.kxsd;

/**
 * A value of the value space of an XML Schema datatype.
 * Each kind of value is identified by its type code (0 for the invalid value,
 * 1-19 for the primitive types, 50-62 for the integer types, 65-70 for the
 * string types, 85 for xsd:dateTimeStamp).
 */
public abstract class DataValue {

    // returns the type code of the value
    public abstract byte code();

    public boolean isNumeric() {

        return false;
    }

    // the value as an int, 0 when the value is not a number
    public int toInt() {

        return 0;
    }

    // the value as a double, 0 when the value is not a number
    public double toDouble() {

        return 0;
    }

    // returns -1, 0 or 1, or -2 when the order is indeterminate;
    // throws when the two values are not in one ordered value space
    public int compareTo(DataValue value) {

        throw new ClassCastException("The value " + this + " cannot be compared with " + value);
    }
}
