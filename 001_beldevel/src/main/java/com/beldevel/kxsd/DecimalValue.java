package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * A value of xsd:decimal or of one of the integer types derived from it.
 * The integer types share the value space of xsd:decimal, so a decimal
 * and an integer of the same number are equal.
 */
public class DecimalValue extends DataValue {

    static final Pattern decimalPattern = Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)");
    static final Pattern integerPattern = Pattern.compile("[+-]?[0-9]+");

    // type codes of the integer types (50-62) with their bounds, null where unbounded
    private static final String[][] integerBounds = {
        { null, null },                                         // 50 integer
        { null, "0" },                                          // 51 nonPositiveInteger
        { "0", null },                                          // 52 nonNegativeInteger
        { "-9223372036854775808", "9223372036854775807" },      // 53 long
        { null, "-1" },                                         // 54 negativeInteger
        { "-2147483648", "2147483647" },                        // 55 int
        { "-32768", "32767" },                                  // 56 short
        { "-128", "127" },                                      // 57 byte
        { "0", "18446744073709551615" },                        // 58 unsignedLong
        { "1", null },                                          // 59 positiveInteger
        { "0", "4294967295" },                                  // 60 unsignedInt
        { "0", "65535" },                                       // 61 unsignedShort
        { "0", "255" }                                          // 62 unsignedByte
    };

    private BigDecimal value = null;
    private byte code = 3;

    public DecimalValue(BigDecimal value,byte code) {

        // keep the value without trailing zeros so that equal numbers look alike
        this.value = value.signum() == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
        this.code = code;
    }

    // parses a lexical form of xsd:decimal (code 3) or of an integer type (codes 50-62)
    public static DataValue parse(String lexical,byte code) {

        if ( code == 3 ) {

            if ( ! decimalPattern.matcher(lexical).matches() )
                return new InvalidValue("\"" + lexical + "\" is not a decimal number.");

            return new DecimalValue(new BigDecimal(lexical.startsWith("+") ? lexical.substring(1) : lexical),code);
        }

        if ( code < 50 || code > 62 || ! integerPattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not an integer number.");

        BigInteger n = new BigInteger(lexical.startsWith("+") ? lexical.substring(1) : lexical);
        String[] bounds = integerBounds[code - 50];

        if ( ( bounds[0] != null && n.compareTo(new BigInteger(bounds[0])) < 0 ) ||
             ( bounds[1] != null && n.compareTo(new BigInteger(bounds[1])) > 0 ) )
            return new InvalidValue("The integer " + lexical + " is out of the range of its type.");

        if ( code == 55 )
            return new IntValue(n.intValue());

        return new DecimalValue(new BigDecimal(n),code);
    }

    public byte code() {

        return this.code;
    }

    public boolean isNumeric() {

        return true;
    }

    public int toInt() {

        return this.value.intValue();
    }

    public double toDouble() {

        return this.value.doubleValue();
    }

    // the number of digits after the decimal point
    public int fractionDigits() {

        return this.value.scale() > 0 ? this.value.scale() : 0;
    }

    // the number of significant digits
    public int totalDigits() {

        BigInteger unscaled = this.value.unscaledValue().abs();
        int digits = unscaled.signum() == 0 ? 1 : unscaled.toString().length();

        return this.value.scale() < 0 ? digits - this.value.scale() : digits;
    }

    public int hashCode() {

        return this.value.hashCode();
    }

    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof DecimalValue )
            return this.value.compareTo(((DecimalValue)obj).value) == 0;
        else
            return false;
    }

    public int compareTo(DataValue value) {

        if ( value instanceof DecimalValue )
            return this.value.compareTo(((DecimalValue)value).value);
        else
            return super.compareTo(value);
    }

    // canonical form: no leading zeros, no trailing zeros, and for xsd:decimal
    // at least one digit on each side of the decimal point
    public String toString() {

        String s = this.value.toPlainString();

        if ( this.code == 3 && s.indexOf('.') < 0 )
            s = s + ".0";

        return s;
    }
}
