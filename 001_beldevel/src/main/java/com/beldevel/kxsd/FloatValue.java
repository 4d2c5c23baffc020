/*
 * Wraps one xsd:float value, parsed with DoubleValue's shared floating-point pattern and parser.
 * equals, hashCode and compareTo handle NaN and the two zeros by the value rules rather than by
 * Java's float operators.
 */
package com.beldevel.kxsd;

/**
 * A value of xsd:float.
 */
public class FloatValue extends DataValue {

    private float value = 0;

    public FloatValue(float value) {

        this.value = value;
    }

    public static DataValue parse(String lexical) {

        if ( ! DoubleValue.floatingPattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not a float.");

        // The text is parsed at double precision and then narrowed, so it rounds to the nearest
        // float.
        return new FloatValue((float)DoubleValue.parseFloating(lexical));
    }

    public byte code() {

        // type code of xsd:float
        return 4;
    }

    public boolean isNumeric() {

        return true;
    }

    public int toInt() {

        return (int)this.value;
    }

    public double toDouble() {

        return this.value;
    }

    public int hashCode() {

        // Folds -0 into 0 before hashing, because equals treats the two as equal.
        return Float.hashCode(this.value == 0 ? 0 : this.value);
    }

    // NaN equals itself, and positive and negative zero are equal
    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof FloatValue ) {

            float v = ((FloatValue)obj).value;

            return this.value == v || ( Float.isNaN(this.value) && Float.isNaN(v) );
        }
        else
            return false;
    }

    // NaN is incomparable
    public int compareTo(DataValue value) {

        // Any NaN, or a value of another class, is left to the DataValue comparison.
        if ( value instanceof FloatValue && ! Float.isNaN(this.value) && ! Float.isNaN(((FloatValue)value).value) ) {

            float v = ((FloatValue)value).value;

            return this.value < v ? -1 : ( this.value > v ? 1 : 0 );
        }
        else
            return super.compareTo(value);
    }

    public String toString() {

        return DoubleValue.canonical(this.value,Float.toString(this.value));
    }
}
