/*
 * Holds one constraining facet of a restriction as a numeric code plus its lexical text, and
 * checks values against it. The facetCode map turns facet element names into codes, and toString
 * maps a code back to its name. prepare must run first, against the base type. It fills exactly
 * one of three fields: a number, a compiled Pattern, or a base-type value. matches and accepts
 * then read only the field that prepare filled for the facet's code. A restriction type calls
 * matches on lexical forms for pattern facets, and accepts on parsed values for the others.
 */
package com.beldevel.kxsd;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A constraining facet of a restriction type.
 */
public class Facet {

    public static final int LENGTH = 0;
    public static final int MIN_LENGTH = 1;
    public static final int MAX_LENGTH = 2;
    public static final int PATTERN = 3;
    public static final int ENUMERATION = 4;
    public static final int WHITE_SPACE = 5;
    public static final int MAX_INCLUSIVE = 6;
    public static final int MAX_EXCLUSIVE = 7;
    public static final int MIN_INCLUSIVE = 8;
    public static final int MIN_EXCLUSIVE = 9;
    public static final int TOTAL_DIGITS = 10;
    public static final int FRACTION_DIGITS = 11;

    // facet element name to facet code
    public static final Map<String,Integer> facetCode = new HashMap<String,Integer>(16);
    static {
        facetCode.put("length",LENGTH);
        facetCode.put("minLength",MIN_LENGTH);
        facetCode.put("maxLength",MAX_LENGTH);
        facetCode.put("pattern",PATTERN);
        facetCode.put("enumeration",ENUMERATION);
        facetCode.put("whiteSpace",WHITE_SPACE);
        facetCode.put("maxInclusive",MAX_INCLUSIVE);
        facetCode.put("maxExclusive",MAX_EXCLUSIVE);
        facetCode.put("minInclusive",MIN_INCLUSIVE);
        facetCode.put("minExclusive",MIN_EXCLUSIVE);
        facetCode.put("totalDigits",TOTAL_DIGITS);
        facetCode.put("fractionDigits",FRACTION_DIGITS);
    }

    /**
     * -1 marks no facet. Any code without its own case in prepare, such as -1, gets "Unknown
     * facet." there, and accepts lets every value through for it.
     */
    protected int code = -1;
    protected String lexical = null;

    // the facet value: a value of the base type, a number, or a pattern
    private DataValue value = null;
    private int number = 0;
    private Pattern pattern = null;

    public Facet(int code,String lexical) {

        this.code = code;
        // A null text is stored as the empty string, so prepare and toString never dereference
        // null.
        this.lexical = lexical == null ? "" : lexical;
    }

    // interprets the facet value against the base type; returns the problem, or null
    String prepare(DataType base) {

        switch ( this.code ) {

            case LENGTH: case MIN_LENGTH: case MAX_LENGTH: case TOTAL_DIGITS: case FRACTION_DIGITS:
                try {
                    // Surrounding blanks are trimmed, so " 5 " gives 5. Text that is not an int,
                    // including a number beyond int range, lands in the catch as -1.
                    this.number = Integer.parseInt(this.lexical.trim());
                }
                catch ( NumberFormatException x ) {

                    this.number = -1;
                }
                // Negative numbers fail for every counting facet, and zero fails only for
                // totalDigits: "0" is a valid length or fractionDigits but not a valid
                // totalDigits.
                if ( this.number < 0 || ( this.code == TOTAL_DIGITS && this.number == 0 ) )
                    return "The facet value \"" + this.lexical + "\" is not a valid number.";
                return null;

            case PATTERN:
                try {
                    this.pattern = Pattern.compile(this.lexical);
                }
                catch ( PatternSyntaxException x ) {

                    return "The pattern \"" + this.lexical + "\" is not a valid regular expression.";
                }
                return null;

            case ENUMERATION: case MAX_INCLUSIVE: case MAX_EXCLUSIVE: case MIN_INCLUSIVE: case MIN_EXCLUSIVE:
                // The base type builds these values from the text itself, so "10" under a numeric
                // base becomes a number and is later compared as one.
                this.value = base.create(null,this.lexical);
                if ( this.value instanceof InvalidValue )
                    return "The facet value \"" + this.lexical + "\" is not a value of the base type " + base + ".";
                return null;

            default:
                return "Unknown facet.";
        }
    }

    // whether the normalized lexical form matches the pattern facet
    boolean matches(String lexical) {

        // Matches the whole string, so the pattern "[0-9]" accepts "7" but not "77". The pattern
        // field is set only by a successful prepare on a PATTERN facet.
        return this.pattern.matcher(lexical).matches();
    }

    // the length of a value as the length facets count it, -1 when it has none
    private static int length(DataValue value) {

        if ( value instanceof StringValue )
            return ((StringValue)value).length();
        else if ( value instanceof BinaryValue )
            return ((BinaryValue)value).length();
        else if ( value instanceof ListValue )
            return ((ListValue)value).length();
        else
            return -1;
    }

    // whether the value satisfies this facet
    boolean accepts(DataValue value) {

        switch ( this.code ) {

            case LENGTH: case MIN_LENGTH: case MAX_LENGTH:
                int n = length(value);
                // Values with no length, such as numbers, pass every length facet. Example:
                // minLength 3 against "ab" gives n 2, and the facet fails.
                if ( n < 0 )
                    return true;
                if ( this.code == LENGTH )
                    return n == this.number;
                return this.code == MIN_LENGTH ? n >= this.number : n <= this.number;

            case TOTAL_DIGITS:
                return ! ( value instanceof DecimalValue ) || ((DecimalValue)value).totalDigits() <= this.number;

            case FRACTION_DIGITS:
                return ! ( value instanceof DecimalValue ) || ((DecimalValue)value).fractionDigits() <= this.number;

            case ENUMERATION:
                // Equality follows the value class's equals, so a float NaN enumeration matches
                // NaN and a 0 matches -0.
                return value.equals(this.value);

            case MAX_INCLUSIVE: case MAX_EXCLUSIVE: case MIN_INCLUSIVE: case MIN_EXCLUSIVE:
                int t;
                try {
                    // t below 0 means the value is smaller than the bound held in this facet.
                    t = value.compareTo(this.value);
                }
                catch ( ClassCastException x ) {

                    // A value of a class that cannot be compared with the bound fails the facet
                    // instead of throwing.
                    return false;
                }
                // -2 is read as an incomparable result, which fails every range facet.
                if ( t == -2 )
                    return false;
                if ( this.code == MAX_INCLUSIVE )
                    return t <= 0;
                if ( this.code == MAX_EXCLUSIVE )
                    return t < 0;
                if ( this.code == MIN_INCLUSIVE )
                    return t >= 0;
                // Only MIN_EXCLUSIVE is left here. Example: with maxExclusive 10, the value 10
                // gives t 0 and fails, while maxInclusive 10 accepts it.
                return t > 0;

            default:
                return true;
        }
    }

    public String toString() {

        // Searches the name map for the code. A code with no name falls through to the generic
        // form.
        for ( Map.Entry<String,Integer> e : facetCode.entrySet() )
            if ( e.getValue().intValue() == this.code )
                return e.getKey() + "=\"" + this.lexical + "\"";

        return "facet=\"" + this.lexical + "\"";
    }
}
