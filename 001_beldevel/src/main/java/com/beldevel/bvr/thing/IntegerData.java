/*
 * Holds one arbitrary-precision integer, or no value at all, which marks it invalid, and offers
 * conversions, arithmetic, comparison, equivalence hashing and several text and XML renderings.
 * The add, subtract, multiply and abs methods never change this instance; they return either this
 * or a new IntegerData. They tolerate bad input by logging it and returning this, zero or an
 * invalid instance, where compareTo throws instead. Every method checks the null constant first,
 * so an invalid instance still prints, renders and hashes.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DurationValue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper for arbitrary precision signed integers
 *
 * This is an immutable value type. Equality is on the constant.
 */
public class IntegerData extends TypedData {
    private static final BaseLogger log = new BaseLogger(IntegerData.class);
    /**
     * Null means invalid: getType reports INVALID, the numeric conversions give 0 and the text
     * forms show "invalid".
     */
    private BigInteger constant = null;

    /**
     * Parses decimal text with BigInteger(String); unparsable or null text is logged and leaves
     * the instance invalid instead of throwing.
     */
    IntegerData(final String s) {
        try {
            constant = new BigInteger(s);
        } catch (final Exception e) {
            constant = null;
            log.error("Invalid xsd:integer \"" + s + "\"");
        }
    }

    /**
     * A null argument gives an invalid instance.
     */
    IntegerData(final BigInteger i) {
        constant = i;
        if (constant == null) {
            log.error("Invalid xsd:integer");
        }
    }

    @Override
    public ThingType getType() {
        return (constant != null ? ThingType.INTEGER : ThingType.INVALID);
    }

    @Override
    public long toLong() {
        // longValue keeps only the low 64 bits, so 2^64 + 5 gives 5.
        return (constant != null ? constant.longValue() : 0);
    }

    @Override
    public int toInt() {
        // intValue keeps only the low 32 bits, so 2^32 + 7 gives 7.
        return (constant != null ? constant.intValue() : 0);
    }

    @Override
    public double toDouble() {
        // doubleValue rounds, and values beyond the double range become infinity.
        return (constant != null ? constant.doubleValue() : 0.0);
    }

    /**
     * Returns null for an invalid instance.
     */
    public BigInteger getIntegerData() {
        return constant;
    }

    public int fractionDigits() {
        return 0;
    }

    @Override
    public DateTimeValue toDateTime() {
        return null;
    }

    @Override
    public DurationValue toDuration() {
        return null;
    }

    /**
     * Add this number to the given one. Null will do nothing returning this. If this integer
     * is invalid, an integer data is created from the stringification of the parameter. If the
     * parameter is not integral, this is returned.
     *
     * @param other the number to add
     * @return the sum of this and the other number
     */
    public IntegerData add(final Thing other) {
        try {
            if (other == null) {
                return this;
            }
            // An invalid left side takes the string form of the other value, so the result is
            // invalid unless that text parses as an integer.
            if (constant == null) {
                return new IntegerData(other.toString());
            }
            if (!other.getType().isIntegral()) {
                return this;
            }
            if (other instanceof IntegerData) {
                final BigInteger i = ((IntegerData) other).constant;
                if (i == null) {
                    return this;
                }
                return new IntegerData(constant.add(i));
            }
            // For an integral thing that is not an IntegerData, its string form is parsed, so that
            // text must be plain decimal digits.
            final BigInteger i = new BigInteger(other.toString());
            return new IntegerData(constant.add(i));
        } catch (final Exception e) {
            log.error("An attempt to add two integers failed");
            return this;
        }
    }

    /**
     * Subtract the given integral from this one.
     *
     * @param other the input integral
     * @return this minus the input. If the input is null or not integral, this will be returned.
     */
    public IntegerData subtract(final Thing other) {
        try {
            if (other == null) {
                return this;
            }
            if (!other.getType().isIntegral()) {
                return this;
            }
            if (other instanceof IntegerData) {
                final BigInteger i = ((IntegerData) other).constant;
                if (i == null) {
                    return this;
                }
                // An invalid left side counts as zero here, so invalid minus 5 gives -5.
                if (constant == null) {
                    return new IntegerData(BigInteger.ZERO.subtract(i));
                }
                return new IntegerData(constant.subtract(i));
            }
            final BigInteger i = new BigInteger(other.toString());
            return new IntegerData(constant.subtract(i));
        } catch (final Exception e) {
            log.error("An attempt to subtract an integer failed");
            return this;
        }
    }

    /**
     * Multiply this integer with an integral. If the other is null or not integral then this
     * will be returned as is. If the other is an IntegerData we use that content. Otherwise
     * we use the to string of the other.
     *
     * @param other the other number to multiply
     * @return the product of this and the other number
     */
    public IntegerData multiply(final Thing other) {
        try {
            if (other == null) {
                return this;
            }
            // An invalid left side gives zero before the type check, so even invalid times a
            // non-integral gives zero.
            if (constant == null) {
                return new IntegerData(BigInteger.ZERO);
            }
            if (!other.getType().isIntegral()) {
                return this;
            }
            if (other instanceof IntegerData) {
                final BigInteger i = ((IntegerData) other).constant;
                // An invalid IntegerData factor also gives zero rather than an invalid result.
                if (i == null) {
                    return new IntegerData(BigInteger.ZERO);
                }
                return new IntegerData(constant.multiply(i));
            }
            final BigInteger i = new BigInteger(other.toString());
            return new IntegerData(constant.multiply(i));
        } catch (final Exception e) {
            log.error("An attempt to multiply integers failed");
            return this;
        }
    }

    public IntegerData abs() {
        if (constant == null) {
            return new IntegerData(BigInteger.ZERO);
        }
        // Only negative values need a new instance, since zero and positive values can return the
        // immutable this.
        if (constant.compareTo(BigInteger.ZERO) < 0) {
            return new IntegerData(constant.abs());
        }
        return this;
    }

    @Override
    public Element toElement(final Document doc, final String name) {
        final Element child = doc.createElement(name);
        // An invalid value gets datatype "invalid" and no text content.
        if (constant == null) {
            child.setAttributeNS("http://www.w3.org/2001/XMLSchema#", "datatype", "invalid");
        } else {
            child.setAttributeNS("http://www.w3.org/2001/XMLSchema#", "datatype", "integer");
            child.setTextContent(constant.toString());
        }
        return child;
    }

    @Override
    public int compareTo(final Thing other) throws BaseException {
        try {
            // An invalid left side fails at once.
            if (constant == null) {
                throw new BaseException("Data", "One cannot compare an invalid integer with anything");
            }
            if (other == null) {
                throw new BaseException("Data", "One cannot compare an integer " + constant + " with null");
            }
            final ThingType type = other.getType();
            if (!type.isNumeric()) {
                throw new BaseException("Data", "One cannot compare an integer " + constant + " with " + other + " of type " + type);
            }
            // Integral operands compare exactly as BigIntegers, taking an IntegerData's value
            // directly and any other operand through its string form.
            if (type.isIntegral()) {
                if (other instanceof IntegerData) {
                    try {
                        return constant.compareTo(((IntegerData) other).constant);
                    } catch (final Exception e) {
                        throw new BaseException("Data", "Comparison of an integer with an invalid data value");
                    }
                }
                try {
                    final BigInteger that = new BigInteger(other.toString());
                    return constant.compareTo(that);
                } catch (final Exception e) {
                    throw new BaseException("Data", "One cannot compare an integer " + constant + " " + other);
                }
            } else {
                // Other numeric types are widened to BigDecimal, whose compareTo ignores scale: 3
                // against "2.5" gives 1, and 3 against "3.0" gives 0.
                try {
                    final BigDecimal thisBigDecimal = new BigDecimal(constant);
                    final BigDecimal thatBigDecimal = new BigDecimal(other.toString());
                    return thisBigDecimal.compareTo(thatBigDecimal);
                } catch (final Exception e) {
                    throw new BaseException("Data", "One cannot compare an integer " + constant + " with " + other);
                }
            }
        } catch (final Exception e) {
            log.error("An attempt to compare integers failed");
            throw new BaseException("Data", "Failure while attempting to compare two numbers");
        }
    }

    @Override
    public boolean equivalent(final Thing other) {
        if (this == other) {
            return true;
        }
        // Only INTEGER things can match, so two distinct invalid instances are never equivalent,
        // and the cast assumes any INTEGER thing is an IntegerData.
        if ((other == null) || (other.getType() != ThingType.INTEGER)) {
            return false;
        }
        final IntegerData that = (IntegerData) other;
        if ((constant != null) && constant.equals(that.constant)) {
            return true;
        }
        return false;
    }

    @Override
    public int equivalentCode() {
        // The hash input is the type code followed by the digits; an invalid value uses its type
        // code alone, so all invalid instances hash alike.
        final String s = TypedData.typeToCode(getType()) + (constant == null ? "" : constant.toString());
        int code = 1;
        int i;
        // Characters are mixed from the end, two at a time: length 5 mixes pairs (4,3) and (2,1)
        // and leaves i at 0, which adds char 0 below, while length 4 mixes (3,2) and (1,0) and
        // ends at -1.
        for (i = s.length() - 1; i > 0; i -= 2) {
            code = (code ^ (code << 11) ^ (int) s.charAt(i) ^ (code >>> 5));
            code = (code ^ ~((code << 7) ^ (int) s.charAt(i - 1) ^ (code >>> 3)));
        }
        if (i == 0) {
            code = (code ^ (code << 11) ^ (int) s.charAt(0) ^ (code >>> 5));
        }
        return code;
    }

    @Override
    public void print(final StringBuilder printBuffer) {
        if (constant == null) {
            printBuffer.append("invalid");
        } else {
            printBuffer.append(constant.toString());
        }
    }

    @Override
    public String toString() {
        if (constant == null) {
            return "invalid";
        }

        return constant.toString();
    }

    @Override
    public boolean documentDisplay(final StringBuilder documentBuffer) {
        // An invalid value adds the attribute without closing the start tag and returns false.
        if (constant == null) {
            documentBuffer.append(" datatype='xsd:invalid'");
            return false;
        }
        // A valid value closes the start tag with '>', writes the digits and returns true.
        documentBuffer.append(" datatype='xsd:integer'>").append(constant);
        return true;
    }

    @Override
    public void display(final StringBuilder displayBuffer, final String indent) {
        displayBuffer.append(indent).append(toString());
    }

}
