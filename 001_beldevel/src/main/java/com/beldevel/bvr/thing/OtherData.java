/*
 * Wraps a single KXSD data value as a typed literal, classifying it once in the constructor into a
 * ThingType from the value's numeric code; a null value or an unlisted code yields INVALID and an
 * error log entry. The conversion accessors read the wrapped value and fall back to 0 or null when
 * it is absent or of the wrong kind. compareTo uses that stored type to choose between double,
 * int, BigDecimal or KXSD comparison, and reports mismatched kinds as BaseException. equivalent
 * and equivalentCode both depend only on the type and the wrapped value, so values that are
 * equivalent hash the same.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DecimalValue;
import com.beldevel.kxsd.DurationValue;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OtherData extends TypedData
{
    // === MEMBERS ===
    private static final BaseLogger log = new BaseLogger(OtherData.class);

    /**
     * Set only by the constructor; it is INVALID whenever the constant is null or its code has no
     * case below.
     */
    private ThingType type;

    /**
     * May be null when construction received null, so every reader except toElement checks it
     * first.
     */
    private DataValue constant = null;

    // === CONSTRUCTORS/DESTRUCTOR ===
    OtherData(DataValue constant)
    {
        this.constant = constant;
        // A null value is kept as null rather than rejected, so the object exists but reports
        // INVALID.
        if (this.constant == null)
        {
            this.type = ThingType.INVALID;
            log.error("Invalid XSD data value");
        }
        else
        {
            // map the KXSD value code to the thing type
            switch(this.constant.code())
            {
            // Each code listed here maps to exactly one type; codes in the gaps, such as 20 to 49
            // or 71 to 84, reach the default branch.
            case 1 : this.type=ThingType.STRING;
                                    break;
            case 2 : this.type=ThingType.BOOLEAN;
                                    break;
            case 3 : this.type=ThingType.DECIMAL;
                                     break;
            case 4 : this.type=ThingType.FLOAT;
                                   break;
            case 5 : this.type=ThingType.DOUBLE;
                                   break;
            case 6 : this.type=ThingType.DURATION;
                                   break;
            case 7 : this.type=ThingType.DATETIME;
                                   break;
            case 8 : this.type=ThingType.TIME;
                                   break;
            case 9 : this.type=ThingType.DATE;
                                   break;
            case 10 : this.type=ThingType.GYEARMONTH;
                                   break;
            case 11 : this.type=ThingType.GYEAR;
                                   break;
            case 12 : this.type=ThingType.GMONTHDAY;
                                   break;
            case 13 : this.type=ThingType.GDAY;
                                   break;
            case 14 : this.type=ThingType.GMONTH;
                                   break;
            case 15 : this.type=ThingType.HEXBINARY;
                                   break;
            case 16 : this.type=ThingType.BASE64BINARY;
                                   break;
            case 17 : this.type=ThingType.ANYURI;
                                   break;
            case 18 : this.type=ThingType.QNAME;
                                   break;
            case 19 : this.type=ThingType.NOTATION;
                                   break;
            case 50 : this.type=ThingType.INTEGER;
                                   break;
            case 51 : this.type=ThingType.NONPOSITIVEINTEGER;
                                   break;
            case 52 : this.type=ThingType.NONNEGATIVEINTEGER;
                                   break;
            case 53 : this.type=ThingType.LONG;
                                   break;
            case 54 : this.type=ThingType.NEGATIVEINTEGER;
                                   break;
            case 55 : this.type=ThingType.INT;
                                   break;
            case 56 : this.type=ThingType.SHORT;
                                   break;
            case 57 : this.type=ThingType.BYTE;
                                   break;
            case 58 : this.type=ThingType.UNSIGNEDLONG;
                                   break;
            case 59 : this.type=ThingType.POSITIVEINTEGER;
                                   break;
            case 60 : this.type=ThingType.UNSIGNEDINT;
                                   break;
            case 61 : this.type=ThingType.UNSIGNEDSHORT;
                                   break;
            case 62 : this.type=ThingType.UNSIGNEDBYTE;
                                   break;
            case 65 : this.type=ThingType.NORMALIZEDSTRING;
                                   break;
            case 66 : this.type=ThingType.TOKEN;
                                   break;
            case 67 : this.type=ThingType.LANGUAGE;
                                   break;
            case 68 : this.type=ThingType.NAME;
                                   break;
            case 69 : this.type=ThingType.NMTOKEN;
                                   break;
            case 70 : this.type=ThingType.NCNAME;
                                   break;
            case 85 : this.type=ThingType.DATETIMESTAMP;
                                   break;
            // An unknown code does not throw: the object stays usable but is typed INVALID and is
            // logged with the value's text.
            default:
                    this.type=ThingType.INVALID;
                    log.error("Unsupported XSD data value: "+constant);
                    break;
            }
        }
    }

    // === ACCESSORS ===
    public ThingType getType() { return type; }
    public DataValue getDataValue() { return constant; }

    /**
     * Returns 0 if it is not a number or data type is not suitable.
     */
    public long toLong()
    {
        // Only numeric values are parsed, from their string form: "42" gives 42, while "12.5" or a
        // number beyond the long range makes parseLong throw, and the catch turns that into 0.
        if (constant == null || !constant.isNumeric())
            return 0; // cannot convert non-numbers to a long for now

        try
        {
            return Long.parseLong(constant.toString());
        }
        catch(Exception exc) { }
        return 0; // value does not fit a long
    }

    /**
     * Returns 0 if the data type is not suitable.
     */
    public int toInt()
    {
        // Unlike toLong, any non-null value is passed to DataValue.toInt, so the result for
        // non-numeric values is whatever that method returns.
        if (constant == null)
            return 0;
        return constant.toInt();
    }

    public double toDouble()
    {
        if (constant == null)
            return 0;
        return constant.toDouble();
    }

    /**
     * @return number of fraction digits of a decimal, if available
     */
    public int fractionDigits()
    {
        // Only DecimalValue instances report fraction digits; every other value, and null, gives
        // 0.
        if (constant != null && constant instanceof DecimalValue)
            return ((DecimalValue)constant).fractionDigits();
        return 0;
    }

    /**
     * Returns null if the value is not a date-time.
     */
    public DateTimeValue toDateTime()
    {
        if (constant != null && constant instanceof DateTimeValue)
            return (DateTimeValue)constant;
        return null;
    }

    /**
     * Returns null if the value is not a duration.
     */
    public DurationValue toDuration()
    {
        if (constant != null && constant instanceof DurationValue)
            return (DurationValue)constant;
        return null;
    }

    // === METHODS ===
    /**
     * @param doc document context object
     * @param elem_name name of the element to create
     * @return element holding the data value
     */
    @Override
    public Element toElement(Document doc, String elem_name)
    {
        // The element's text is the value's string form, and the datatype attribute in the XML
        // Schema namespace is added only for types whose isXSD() is true.
        Element elem = doc.createElement(elem_name);
        ThingType t = this.getType();
        // NOTE: datatype not normalized
        if (t.isXSD())
            elem.setAttributeNS("http://www.w3.org/2001/XMLSchema#", "datatype", t.toString());
        elem.setTextContent(constant.toString());
        return elem;
    }

    @Override
    public int compareTo(Thing t)
    throws BaseException
    {
        DataValue cmp1, cmp2; // data values to compare
        int ret;    // return value
        // Comparison needs a wrapped value on this side; the other side's value is read through
        // its own accessors.
        if (constant == null)
            throw new BaseException("Data", "Cannot compare null value to other value");
        ThingType ot = t.getType();
        // The bare throws inside this block mark incompatible kinds; they and any other exception,
        // including a failed cast or number parse, are rethrown by the catch as one BaseException
        // with a descriptive message.
        try
        {
            // numeric and non-numeric types can praticallty be compared,
            // but if we require precise comparing of types, different types
            // even numerically should fail to compare.

            if (this.type.isNumeric() != t.getType().isNumeric())
            {
                // not comparing numeric/non-numeric
                throw new Exception();
            }

            // Numeric comparison tries, in order: same type, decimal against integral, two
            // integral types, and otherwise fails.
            if (this.type.isNumeric())
            {
                if (this.type == ot)
                {
                    // compare raw values, if same types
                    switch(ot)
                    {
                    // Floating types compare by double value, returning exactly -1, 0 or 1.
                    case FLOAT:
                    case DOUBLE:
                        if (constant.toDouble() == t.toDouble())
                            return 0;
                        if (constant.toDouble() < t.toDouble())
                            return -1;
                        return 1;

                    // These types fit in an int, so toInt compares them without loss.
                    case UNSIGNEDINT:
                    case INT:
                    case UNSIGNEDSHORT:
                    case SHORT:
                    case UNSIGNEDBYTE:
                    case BYTE:
                        if (constant.toInt() == t.toInt())
                            return 0;
                        if (constant.toInt() < t.toInt())
                            return -1;
                        return 1;
                    }
                    // other numeric types are compared as decimals
                    BigDecimal bd1 = new BigDecimal(constant.toString());
                    // Same-type numerics not handled above, such as LONG or INTEGER, are compared
                    // exactly; BigDecimal.compareTo ignores scale, so "1.50" and "1.5" give 0.
                    BigDecimal bd2 = new BigDecimal(t.toString());
                    return bd1.compareTo(bd2);
                }

                // special mixed cases of non-integer vs integer
                if ((this.type == ThingType.DECIMAL && ot.isIntegral()) ||
                    (this.type.isIntegral() && ot == ThingType.DECIMAL))
                {
                    // A DECIMAL against an integral type compares exactly: DECIMAL "2.5" against
                    // INT "3" gives -1.
                    BigDecimal bd1 = new BigDecimal(constant.toString());
                    BigDecimal bd2 = new BigDecimal(t.toString());
                    return bd1.compareTo(bd2);
                }

                // only one of them numeric integer
                if (this.type.isIntegral() != t.getType().isIntegral())
                    throw new Exception();
                
                // Two different integral types, such as LONG and SHORT, also compare exactly
                // through BigDecimal.
                if (this.type.isIntegral())
                {
                    BigDecimal bd1 = new BigDecimal(constant.toString());
                    BigDecimal bd2 = new BigDecimal(t.toString());
                    return bd1.compareTo(bd2);
                }

                // Any numeric pair not matched above, such as two different types that are both
                // non-integral, cannot be compared.
                throw new Exception();
            }

            // non-numeric values are compared by the KXSD values themselves
            cmp1 = this.constant;
            // The non-numeric path expects another OtherData; its KXSD value does the comparison.
            cmp2 = ((OtherData)t).constant;
            ret = cmp1.compareTo(cmp2);
            // Clamps the KXSD result to -1, 0 or 1 so that every path returns the same range.
            if (ret < 0)
                ret = -1;
            if (ret > 0)
                ret = 1;
        }
        catch(Exception exc)
        {
            // The message names both types and values and appends the caught exception as the
            // cause text.
            String const_name = this.getType().getName();
            String comp_name = t.getType().getName();
            String msg = "One cannot compare " +
                            const_name + "='" + this.getValue() + "' with " +
                            comp_name +  "='" + t.getValue() + "' " +
                            "(error: " + exc + ")";
            throw new BaseException("Data", msg);
        }
        return ret;
    }

    /**
     * Checks for type equivalence
     * @param o is an object to compare with
     * @return true if the object value is equivalent to other non-null object value
     *    or the same object
     */
    @Override
    public boolean equivalent(Thing o)
    {
        // Apart from identity, equivalence requires another OtherData with the same stored type
        // and non-null values equal by DataValue.equals; two null values are never equivalent.
        if (this == o)
            return true;
        if (o == null || !(o instanceof OtherData))
            return false;

        OtherData ots = (OtherData)o;
        if (this.type != ots.type)
            return false;
        if (this.constant == null || ots.constant == null)
            return false;
        return this.constant.equals(ots.constant);
    }

    /**
     * Same codes for equivalently equal objects
     * @return hash code incorporating type code and value.
     */
    @Override
    public int equivalentCode()
    {
        if (constant == null)
            return 0;
        // The hashed string is the type's code followed by the value's text, so equal values of
        // different types get different input.
        String kxsdhash = TypedData.typeToCode(this.type);
        kxsdhash+=constant.toString();
        // mix the characters pairwise into the hash, seeded with the type ordinal
        int hash;
        int shf1;
        int shf2;

        hash = type.ordinal();

        int i;
        // Characters are consumed in pairs from the end; shifts bind tighter than ^, so each step
        // xors the shifted hash and one character. For length 4, i visits 3 then 1 and ends at -1;
        // for length 5, it visits 4 and 2 and ends at 0.
        for (i=kxsdhash.length()-1; i>0; i-=2)
        {
            shf1 = hash << 11 ^ kxsdhash.charAt(i) ^ hash >>> 5;
            hash ^= shf1;
            shf2 = hash << 7 ^ kxsdhash.charAt(i-1) ^ hash >>> 3;
            hash ^= ~shf2;
        }
        // An odd length leaves index 0 unpaired and it is mixed here; an empty string skips both
        // steps and returns the type ordinal.
        if (i == 0)
        {
            // process last character
            shf1 = hash << 11 ^ kxsdhash.charAt(0) ^ hash >>> 5;
            hash ^= shf1;
        }
        return hash;
    }

    @Override
    public void print(StringBuilder prn)
    {
        // Prints the value's text, or the literal word null when there is no value.
        if (constant == null)
            prn.append("null");
        else
            prn.append(constant.toString());
    }

    // === OVERRIDEN METHODS FROM OBJECT ===
    @Override
    public String toString()
    {
        if (constant == null)
            return "null";
        return constant.toString();
    }

    // === INTERFACE DISPLAYABLE ===
    @Override
    public boolean documentDisplay(StringBuilder doc)
    {
        if (constant != null)
        {
            // Writes the attribute with the type's string form, closes the start tag and appends
            // the escaped value, returning true.
            doc.append(" datatype='").
                append("xsd").
                append(':').
                append(type); // normalized name
            doc.append("'>").
                append(ThingFactory.escapeXML(constant.toString()));
            return true;
        }
        // With no value, only an invalid datatype attribute is written, with no closing '>' and no
        // text, and false is returned.
        doc.append(" datatype='").
                append("xsd").
                append(":invalid'");
        return false;
    }

            @Override
    public void display(StringBuilder prn, String indent)
    {
        // Prefixes the indent to the same text that toString gives.
        prn.append(indent).append(this.toString());
    }

}
