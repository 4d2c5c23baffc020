/*
 * Parses xsd:double lexical forms after a pattern check, holds the number as a Java double, and
 * prints its canonical form. parseFloating and canonical are package-level helpers that take any
 * lexical form matching the pattern and any double with its decimal digits. equals and compareTo
 * set their own rules for NaN and for the two zeros.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * A value of xsd:double.
 */
public class DoubleValue extends DataValue {

    /**
     * Either an optionally signed number with an optional exponent, or one of the words INF, -INF
     * and NaN; "+INF" does not match.
     */
    static final Pattern floatingPattern =
        Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([Ee][+-]?[0-9]+)?|-?INF|NaN");

    private double value = 0;

    public DoubleValue(double value) {

        this.value = value;
    }

    public static DataValue parse(String lexical) {

        if ( ! floatingPattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not a double.");

        return new DoubleValue(parseFloating(lexical));
    }

    // the number of a lexical form that matches floatingPattern
    static double parseFloating(String lexical) {

        // The three words are handled first because Double.parseDouble does not accept "INF".
        if ( lexical.equals("INF") )
            return Double.POSITIVE_INFINITY;
        else if ( lexical.equals("-INF") )
            return Double.NEGATIVE_INFINITY;
        else if ( lexical.equals("NaN") )
            return Double.NaN;
        else
            return Double.parseDouble(lexical);
    }

    // canonical form of a float or double: a mantissa with one digit before the
    // decimal point and at least one after it, then "E" and the exponent
    static String canonical(double value,String shortest) {

        if ( Double.isNaN(value) )
            return "NaN";
        if ( value == Double.POSITIVE_INFINITY )
            return "INF";
        if ( value == Double.NEGATIVE_INFINITY )
            return "-INF";
        // 1 / -0.0 is negative infinity, which separates the two zeros.
        if ( value == 0 )
            return 1 / value < 0 ? "-0.0E0" : "0.0E0";

        // "123.45" has digits "12345" and scale 2, so the exponent is 5-1-2 = 2 and the form is
        // "1.2345E2"; "100.0" strips to digits "1" with scale -2, which gives "1.0E2".
        BigDecimal d = new BigDecimal(shortest).stripTrailingZeros();
        String digits = d.unscaledValue().abs().toString();
        int exponent = digits.length() - 1 - d.scale();

        StringBuilder buffer = new StringBuilder();
        if ( d.signum() < 0 )
            buffer . append('-');
        buffer . append(digits.charAt(0)) . append('.') ;
        buffer . append(digits.length() > 1 ? digits.substring(1) : "0") ;
        buffer . append('E') . append(exponent) ;

        return buffer.toString();
    }

    public byte code() {

        // type code of xsd:double
        return 5;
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

        // Both zeros hash as 0, which matches equals.
        return Double.hashCode(this.value == 0 ? 0 : this.value);
    }

    // NaN equals itself, and positive and negative zero are equal
    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof DoubleValue ) {

            double v = ((DoubleValue)obj).value;

            return this.value == v || ( Double.isNaN(this.value) && Double.isNaN(v) );
        }
        else
            return false;
    }

    // NaN is incomparable
    public int compareTo(DataValue value) {

        if ( value instanceof DoubleValue && ! Double.isNaN(this.value) && ! Double.isNaN(((DoubleValue)value).value) ) {

            double v = ((DoubleValue)value).value;

            // 0.0 and -0.0 compare as 0 because == treats them as equal.
            return this.value < v ? -1 : ( this.value > v ? 1 : 0 );
        }
        else
            return super.compareTo(value);
    }

    public String toString() {

        return canonical(this.value,Double.toString(this.value));
    }
}
