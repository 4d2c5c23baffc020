package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value of xsd:duration: a number of months and a number of seconds,
 * both of the same sign.  The fields are those of the canonical form:
 * months below 12, hours below 24, minutes and seconds below 60.
 */
public class DurationValue extends DataValue {

    private static final Pattern durationPattern = Pattern.compile(
        "(-)?P(?:([0-9]+)Y)?(?:([0-9]+)M)?(?:([0-9]+)D)?(T(?:([0-9]+)H)?(?:([0-9]+)M)?(?:([0-9]+)(?:\\.([0-9]+))?S)?)?");

    // the dateTimes at which durations of different months are compared
    private static final DateTimeValue[] references = {
        new DateTimeValue(1696,(byte)9,(byte)1,(byte)0,(byte)0,(byte)0,null,true),
        new DateTimeValue(1697,(byte)2,(byte)1,(byte)0,(byte)0,(byte)0,null,true),
        new DateTimeValue(1903,(byte)3,(byte)1,(byte)0,(byte)0,(byte)0,null,true),
        new DateTimeValue(1903,(byte)7,(byte)1,(byte)0,(byte)0,(byte)0,null,true) };

    private long months = 0;
    private BigDecimal seconds = BigDecimal.ZERO;

    private boolean negative = false;
    private long years = 0;
    private int month = 0;
    private long days = 0;
    private int hours = 0;
    private int minutes = 0;
    private int second = 0;
    private String fraction = null;

    DurationValue(long months,BigDecimal seconds) {

        this.months = months;
        this.seconds = seconds.signum() == 0 ? BigDecimal.ZERO : seconds.stripTrailingZeros();
        this.negative = months < 0 || seconds.signum() < 0;

        long m = Math.abs(months);
        this.years = m / 12;
        this.month = (int)(m % 12);

        BigDecimal s = this.seconds.abs();
        BigInteger whole = s.toBigInteger();
        BigInteger[] dayRest = whole.divideAndRemainder(BigInteger.valueOf(86400));
        int rest = dayRest[1].intValue();

        this.days = dayRest[0].longValue();
        this.hours = rest / 3600;
        this.minutes = rest / 60 % 60;
        this.second = rest % 60;

        BigDecimal f = s.subtract(new BigDecimal(whole));
        if ( f.signum() != 0 ) {

            String t = f.toPlainString();
            this.fraction = t.substring(t.indexOf('.') + 1);
        }
    }

    public static DataValue parse(String lexical) {

        InvalidValue invalid = new InvalidValue("\"" + lexical + "\" is not a duration.");
        Matcher matcher = durationPattern.matcher(lexical);

        if ( ! matcher.matches() )
            return invalid;

        boolean any = false;
        for ( int g = 2 ; g <= 8 ; g++ )
            if ( g != 5 && matcher.group(g) != null )
                any = true;

        // there must be a field, and a "T" must be followed by a field
        if ( ! any || ( matcher.group(5) != null && matcher.group(6) == null && matcher.group(7) == null && matcher.group(8) == null ) )
            return invalid;

        BigInteger months = number(matcher.group(2)).multiply(BigInteger.valueOf(12)).add(number(matcher.group(3)));
        BigDecimal seconds = new BigDecimal(number(matcher.group(4)).multiply(BigInteger.valueOf(86400))
            .add(number(matcher.group(6)).multiply(BigInteger.valueOf(3600)))
            .add(number(matcher.group(7)).multiply(BigInteger.valueOf(60)))
            .add(number(matcher.group(8))));

        if ( matcher.group(9) != null )
            seconds = seconds.add(new BigDecimal("0." + matcher.group(9)));

        if ( months.bitLength() > 40 || seconds.toBigInteger().bitLength() > 62 )
            return invalid;

        if ( matcher.group(1) != null )
            return new DurationValue(-months.longValue(),seconds.negate());

        return new DurationValue(months.longValue(),seconds);
    }

    private static BigInteger number(String digits) {

        return digits == null ? BigInteger.ZERO : new BigInteger(digits);
    }

    public byte code() {

        // type code of xsd:duration
        return 6;
    }

    // the signed number of months
    long totalMonths() {

        return this.months;
    }

    // the signed number of seconds
    BigDecimal totalSeconds() {

        return this.seconds;
    }

    // a field of the canonical form, negative when the duration is negative,
    // except the hours, which include the days (the time of a duration is in hours);
    // the fraction of a second is given in milliseconds
    public int getField(DateTimeValue.Field field) {

        long value;

        switch ( field ) {

            case YEAR: value = this.years; break;
            case MONTH: value = this.month; break;
            case DAY: value = this.days; break;
            case HOUR: value = this.days * 24 + this.hours; break;
            case MINUTE: value = this.minutes; break;
            case SECOND: value = this.second; break;
            default:
                value = this.fraction == null ? 0 : Integer.parseInt((this.fraction + "00").substring(0,3));
                break;
        }

        return (int)( this.negative ? -value : value );
    }

    public int hashCode() {

        return Long.hashCode(this.months) ^ this.seconds.hashCode();
    }

    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof DurationValue ) {

            DurationValue o = (DurationValue)obj;

            return this.months == o.months && this.seconds.compareTo(o.seconds) == 0;
        }
        else
            return false;
    }

    // returns -1, 0 or 1, or -2 when the order is indeterminate (as P1M and P30D):
    // durations are ordered when adding them to each of four dateTimes gives the same order
    public int compareTo(DataValue value) {

        if ( ! ( value instanceof DurationValue ) )
            return super.compareTo(value);

        DurationValue q = (DurationValue)value;

        if ( this.months == q.months )
            return this.seconds.compareTo(q.seconds);

        int order = 0;

        for ( int i = 0 ; i < references.length ; i++ ) {

            int t = references[i].add(true,this).compareTo(references[i].add(true,q));

            if ( i == 0 )
                order = t;
            else if ( t != order )
                return -2;
        }

        return order;
    }

    // canonical form
    public String toString() {

        StringBuilder buffer = new StringBuilder();

        if ( this.negative )
            buffer . append('-') ;
        buffer . append('P') ;

        if ( this.years != 0 )
            buffer . append(this.years) . append('Y') ;
        if ( this.month != 0 )
            buffer . append(this.month) . append('M') ;
        if ( this.days != 0 )
            buffer . append(this.days) . append('D') ;

        if ( this.hours != 0 || this.minutes != 0 || this.second != 0 || this.fraction != null ) {

            buffer . append('T') ;
            if ( this.hours != 0 )
                buffer . append(this.hours) . append('H') ;
            if ( this.minutes != 0 )
                buffer . append(this.minutes) . append('M') ;
            if ( this.second != 0 || this.fraction != null ) {

                buffer . append(this.second) ;
                if ( this.fraction != null )
                    buffer . append('.') . append(this.fraction) ;
                buffer . append('S') ;
            }
        }
        else if ( this.months == 0 && this.days == 0 )
            buffer . append("T0S") ;

        return buffer.toString();
    }
}
