/*
 * Parses the lexical forms of the date and partial-date types, checks their fields, and keeps the
 * result as calendar fields plus a type code; code 8 is handed on to TimeValue instead. Every
 * conversion goes through instant(), which counts seconds from 1970-01-01 with daysFromCivil, and
 * fromInstant, which turns such a count back into fields. parse uses that pair to shift a zoned
 * dateTime by its offset, and add uses it to apply a duration's seconds after its months. equals
 * and compareTo work on these instants, and compareTo reports -2 when a zoned and an unzoned value
 * lie too close to order.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value of xsd:dateTime (code 7), xsd:dateTimeStamp (85), xsd:date (9),
 * xsd:gYearMonth (10), xsd:gYear (11), xsd:gMonthDay (12), xsd:gDay (13) or
 * xsd:gMonth (14).  A dateTime with a time zone is normalized to UTC; a date
 * or a partial date keeps its fields and only remembers that it had a time zone.
 * Years follow the proleptic Gregorian calendar with a year 0.
 */
public class DateTimeValue extends DataValue {

    public enum Field { YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, SECOND_FRACTION }

    /**
     * Pads to two digits, so month 3 prints as "03"; yearFormat pads to at least four, so year 12
     * prints as "0012" and -12 as "-0012".
     */
    public static final DecimalFormat otherFormat = new DecimalFormat("00");
    static final DecimalFormat yearFormat = new DecimalFormat("0000");

    /**
     * A year is either exactly four digits or five or more without a leading zero, with an
     * optional minus sign: "02012" is rejected and "-0001" is accepted.
     */
    private static final String yearPart = "(-?(?:[1-9][0-9]{4,}|[0-9]{4}))";
    private static final String two = "([0-9]{2})";
    private static final String secondsPart = "([0-9]{2})(?:\\.([0-9]+))?";
    /**
     * The offset's hour and minute ranges are not checked here; offset() checks them after
     * matching.
     */
    private static final String zone = "(Z|[+-][0-9]{2}:[0-9]{2})?";

    /**
     * Groups come in the order year, month, day, hour, minute, second, fraction, zone, and parse
     * reads them in that order with a running group counter.
     */
    private static final Pattern dateTimePattern = Pattern.compile(yearPart + "-" + two + "-" + two + "T" + two + ":" + two + ":" + secondsPart + zone);
    private static final Pattern datePattern = Pattern.compile(yearPart + "-" + two + "-" + two + zone);
    private static final Pattern gYearMonthPattern = Pattern.compile(yearPart + "-" + two + zone);
    private static final Pattern gYearPattern = Pattern.compile(yearPart + zone);
    private static final Pattern gMonthDayPattern = Pattern.compile("--" + two + "-" + two + zone);
    private static final Pattern gDayPattern = Pattern.compile("---" + two + zone);
    private static final Pattern gMonthPattern = Pattern.compile("--" + two + zone);
    private static final Pattern timePattern = Pattern.compile(two + ":" + two + ":" + secondsPart + zone);

    private int year = 0;
    private byte month = 1;
    private byte day = 1;
    private byte hour = 0;
    private byte minute = 0;
    private byte second = 0;
    private String fraction = null;
    private boolean utc = false;
    private byte code = 7;

    /**
     * Keeps code 7 (dateTime); the fraction is made canonical, so "500" is stored as "5" and "000"
     * as null.
     */
    public DateTimeValue(int year,byte month,byte day,byte hour,byte minute,byte second,String fraction,boolean utc) {

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = canonicalFraction(fraction);
        this.utc = utc;
    }

    DateTimeValue(int year,byte month,byte day,byte hour,byte minute,byte second,String fraction,boolean utc,byte code) {

        this(year,month,day,hour,minute,second,fraction,utc);
        this.code = code;
    }

    // ------------------------------------------------------------------
    //  arithmetic on integers (XML Schema Part 2, appendix E)
    // ------------------------------------------------------------------

    public static int fQuotient(int a,int b) {

        // Rounds toward negative infinity, so fQuotient(-1,12) is -1 and modulo(-1,12) is 11; add
        // relies on this when a month count falls below January.
        return Math.floorDiv(a,b);
    }

    public static int modulo(int a,int b) {

        return Math.floorMod(a,b);
    }

    private static int maximumDayInMonthFor(int year,int month) {

        switch ( month ) {

            case 4: case 6: case 9: case 11:
                return 30;
            case 2:
                // 2000 is a leap year and 1900 is not; year 0 is a leap year too, and floorMod
                // keeps negative years right, so -4 is a leap year.
                return ( modulo(year,400) == 0 || ( modulo(year,100) != 0 && modulo(year,4) == 0 ) ) ? 29 : 28;
            default:
                return 31;
        }
    }

    // the digits of a fraction of a second without trailing zeros, null when zero
    static String canonicalFraction(String fraction) {

        if ( fraction == null )
            return null;

        int end = fraction.length();

        while ( end > 0 && fraction.charAt(end - 1) == '0' )
            end--;

        return end == 0 ? null : fraction.substring(0,end);
    }

    // days since 1970-01-01 of a date
    static long daysFromCivil(long y,int m,int d) {

        // Shifts the year to start on March 1 so that a leap day is the last day of the year; era
        // counts 400-year cycles of 146097 days. For 1970-01-01 the sum is 719468, so that date
        // maps to 0, and 1970-03-01 maps to 59.
        y -= m <= 2 ? 1 : 0;
        long era = Math.floorDiv(y,400);
        long yoe = y - era * 400;
        long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;

        return era * 146097 + doe - 719468;
    }

    // the seconds since 1970-01-01T00:00:00 of this value
    BigDecimal instant() {

        return instant(this.year,this.month,this.day,this.hour,this.minute,this.second,this.fraction);
    }

    static BigDecimal instant(int year,int month,int day,int hour,int minute,int second,String fraction) {

        // Long arithmetic keeps the seconds from overflowing an int; 1970-01-02T01:00:00 gives
        // 86400 + 3600 = 90000.
        long s = daysFromCivil(year,month,day) * 86400L + hour * 3600L + minute * 60L + second;
        BigDecimal result = BigDecimal.valueOf(s);

        if ( fraction != null )
            result = result.add(new BigDecimal("0." + fraction));

        return result;
    }

    // the value of the given kind at the given seconds since 1970-01-01T00:00:00
    static DateTimeValue fromInstant(BigDecimal instant,boolean utc,byte code) {

        // Floors rather than truncates, so -0.5 gives whole -1 and fraction "5", that is
        // 1969-12-31T23:59:59.5.
        BigDecimal whole = instant.setScale(0,RoundingMode.FLOOR);
        String fraction = null;

        if ( whole.compareTo(instant) != 0 ) {

            // The difference keeps the scale of the instant and can end in zeros ("50"); the
            // constructor strips them.
            String f = instant.subtract(whole).toPlainString();
            fraction = f.substring(f.indexOf('.') + 1);
        }

        long s = whole.longValueExact();
        // Inverts daysFromCivil: z counts days from 0000-03-01, yoe corrects for leap days, mp
        // counts months from March, and January and February move into the next year. For example,
        // s = -1 gives z = 719467 and 23:59:59 on 1969-12-31.
        long z = Math.floorDiv(s,86400L) + 719468;
        long secondOfDay = Math.floorMod(s,86400L);

        long era = Math.floorDiv(z,146097);
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int)(doy - (153 * mp + 2) / 5 + 1);
        int m = (int)(mp < 10 ? mp + 3 : mp - 9);
        int y = (int)(yoe + era * 400 + ( m <= 2 ? 1 : 0 ));

        return new DateTimeValue(y,(byte)m,(byte)d,(byte)(secondOfDay / 3600),(byte)(secondOfDay / 60 % 60),(byte)(secondOfDay % 60),fraction,utc,code);
    }

    // ------------------------------------------------------------------
    //  lexical forms
    // ------------------------------------------------------------------

    // offset in minutes of a time zone, or null when it is out of range
    private static Integer offset(String zone) {

        // "+05:30" gives 330 and "-14:00" gives -840; "+14:01" or "+10:60" gives null, which makes
        // the whole form invalid.
        if ( zone.equals("Z") )
            return 0;

        int h = Integer.parseInt(zone.substring(1,3));
        int m = Integer.parseInt(zone.substring(4,6));

        if ( m > 59 || h > 14 || ( h == 14 && m != 0 ) )
            return null;

        int minutes = h * 60 + m;

        return zone.charAt(0) == '-' ? -minutes : minutes;
    }

    // parses a lexical form of the type with the given code (7-14, 85)
    public static DataValue parse(String lexical,byte code) {

        // A single invalid value serves every failure below, including a code this method does not
        // handle.
        InvalidValue invalid = new InvalidValue("\"" + lexical + "\" is not a valid lexical form of its date or time type.");
        Pattern pattern;

        switch ( code ) {

            case 7: case 85: pattern = dateTimePattern; break;
            case 8: pattern = timePattern; break;
            case 9: pattern = datePattern; break;
            case 10: pattern = gYearMonthPattern; break;
            case 11: pattern = gYearPattern; break;
            case 12: pattern = gMonthDayPattern; break;
            case 13: pattern = gDayPattern; break;
            case 14: pattern = gMonthPattern; break;
            default: return invalid;
        }

        Matcher matcher = pattern.matcher(lexical);

        if ( ! matcher.matches() )
            return invalid;

        // Types without a year are checked against year 2000, a leap year, so "--02-29" is
        // accepted; g is the number of the next group to read.
        int y = 2000, mo = 1, d = 1, h = 0, mi = 0, s = 0, g = 1;
        String f = null;

        try {
            switch ( code ) {

                // Date types read the year, then the month unless the type is gYear, then the day
                // for dateTime and date.
                case 7: case 85: case 9: case 10: case 11:
                    y = Integer.parseInt(matcher.group(g++));
                    if ( code != 11 )
                        mo = Integer.parseInt(matcher.group(g++));
                    if ( code == 7 || code == 85 || code == 9 )
                        d = Integer.parseInt(matcher.group(g++));
                    break;
                case 12:
                    mo = Integer.parseInt(matcher.group(g++));
                    d = Integer.parseInt(matcher.group(g++));
                    break;
                case 13:
                    d = Integer.parseInt(matcher.group(g++));
                    break;
                case 14:
                    mo = Integer.parseInt(matcher.group(g++));
                    break;
            }

            // The time groups follow the date groups, so for a time (code 8) g still points at
            // group 1, the hour.
            if ( code == 7 || code == 85 || code == 8 ) {

                h = Integer.parseInt(matcher.group(g++));
                mi = Integer.parseInt(matcher.group(g++));
                s = Integer.parseInt(matcher.group(g++));
                f = canonicalFraction(matcher.group(g++));
            }
        }
        catch ( NumberFormatException x ) {

            // A year too long for an int, such as ten digits, fails parseInt and is reported as
            // invalid.
            return invalid;
        }

        // The zone is always the group after the last one read.
        String z = matcher.group(g);
        Integer tz = z == null ? Integer.valueOf(0) : offset(z);

        // A gDay may go up to 31 because it has no month; the others use the length of their
        // month. An hour of 24 is allowed only as 24:00:00 without a fraction.
        if ( tz == null || mo < 1 || mo > 12 || d < 1 || d > ( code == 13 ? 31 : maximumDayInMonthFor(y,mo) ) ||
             mi > 59 || s > 59 || h > 24 || ( h == 24 && ( mi != 0 || s != 0 || f != null ) ) )
            return invalid;

        // This runs after the field checks, so a malformed stamp gets the generic message and only
        // a well-formed one gets the message about its missing zone.
        if ( code == 85 && z == null )
            return new InvalidValue("The dateTimeStamp \"" + lexical + "\" has no time zone.");

        if ( code == 8 ) {

            // h % 24 turns 24:00:00 into 00:00:00.
            TimeValue time = new TimeValue((byte)(h % 24),(byte)mi,(byte)s,f,z != null);

            if ( tz.intValue() == 0 )
                return time;

            int t = Math.abs(tz.intValue());
            // Passes the offset's hours and minutes with a flag that is true only for a negative
            // offset; a null result makes the form invalid.
            TimeValue.DayTime normalized = time.add(tz.intValue() < 0,t / 60,t % 60,0,null);

            return normalized == null ? invalid : normalized.getTimeValue();
        }

        if ( code == 7 || code == 85 ) {

            // 24:00:00 is the first moment of the next day; the time zone is normalized to UTC
            BigDecimal instant = instant(y,mo,d,h,mi,s,f).subtract(BigDecimal.valueOf(tz.intValue() * 60L));

            // For example, 2000-01-01T01:30:00+02:00 loses 7200 seconds and becomes
            // 1999-12-31T23:30:00, with utc true.
            return fromInstant(instant,z != null,code);
        }

        // Only the presence of the zone is kept; its offset does not change the fields, and the
        // time fields are zeroed.
        return new DateTimeValue(y,(byte)mo,(byte)d,(byte)0,(byte)0,(byte)0,null,z != null,code);
    }

    // ------------------------------------------------------------------
    //  accessors and arithmetic
    // ------------------------------------------------------------------

    public byte code() {

        return this.code;
    }

    public int getYear() {

        return this.year;
    }

    public byte getMonth() {

        return this.month;
    }

    public byte getDay() {

        return this.day;
    }

    public byte getHour() {

        return this.hour;
    }

    public byte getMinute() {

        return this.minute;
    }

    public byte getSecond() {

        return this.second;
    }

    // whether the lexical form had a time zone
    public boolean hasTimeZone() {

        return this.utc;
    }

    // the value plus (positive) or minus the duration (XML Schema Part 2, appendix E)
    public DateTimeValue add(boolean positive,DurationValue duration) {

        long months = positive ? duration.totalMonths() : -duration.totalMonths();
        BigDecimal seconds = positive ? duration.totalSeconds() : duration.totalSeconds().negate();

        // Months are added first on a zero-based month, and the day is then clamped: 2000-01-31
        // plus P1M gives temp 1, month 2, year 2000, and day min(31,29) = 29.
        long temp = this.month - 1 + months;
        int m = (int)Math.floorMod(temp,12L) + 1;
        int y = (int)(this.year + Math.floorDiv(temp,12L));
        int d = Math.min(this.day,maximumDayInMonthFor(y,m));

        // The seconds are added through the instant, so a day, month or year boundary carries over
        // on its own.
        BigDecimal instant = instant(y,m,d,this.hour,this.minute,this.second,this.fraction).add(seconds);
        DateTimeValue sum = fromInstant(instant,this.utc,this.code);

        // Types other than dateTime drop the time: 2000-01-01 plus PT36H reaches
        // 2000-01-02T12:00:00 and gives the date 2000-01-02.
        if ( this.code != 7 && this.code != 85 )
            return new DateTimeValue(sum.year,sum.month,sum.day,(byte)0,(byte)0,(byte)0,null,this.utc,this.code);

        return sum;
    }

    // the duration from this value to the other one, positive when the other is later
    public DurationValue between(DateTimeValue other) {

        // The result has zero months; the whole difference is held in seconds.
        return new DurationValue(0,other.instant().subtract(this.instant()));
    }

    private boolean sameSpace(DateTimeValue q) {

        // dateTime and dateTimeStamp share a value space; every other type is comparable only with
        // its own code.
        return this.code == q.code || ( ( this.code == 7 || this.code == 85 ) && ( q.code == 7 || q.code == 85 ) );
    }

    public int hashCode() {

        int hash = this.year ^ (this.month << 20) ^ (this.day << 24) ^ this.hour ^ (this.minute << 6) ^ (this.second << 12);

        if ( this.utc )
            hash ^= 0x25639F0A;

        if ( this.fraction != null )
            hash ^= this.fraction.hashCode();

        return hash;
    }

    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof DateTimeValue ) {

            DateTimeValue q = (DateTimeValue)obj;

            // A zoned and an unzoned value are never equal, even when their instants match.
            return sameSpace(q) && this.utc == q.utc && this.instant().compareTo(q.instant()) == 0;
        }
        else
            return false;
    }

    // returns -1, 0 or 1, or -2 when the order is indeterminate: a value without
    // a time zone may lie anywhere from 14 hours before to 14 hours after UTC
    public int compareTo(DataValue value) {

        if ( ! ( value instanceof DateTimeValue ) || ! sameSpace((DateTimeValue)value) )
            return super.compareTo(value);

        DateTimeValue q = (DateTimeValue)value;
        BigDecimal p = this.instant();
        BigDecimal r = q.instant();

        if ( this.utc == q.utc )
            return p.compareTo(r);

        // 14 hours is 50400 seconds.
        BigDecimal window = BigDecimal.valueOf(14 * 3600);

        // A zoned value is earlier only if it comes before the unzoned one's earliest possible
        // moment. 2000-01-01T00:00:00Z against an unzoned 2000-01-01T15:00:00 gives -1; against
        // 10:00:00 it gives -2.
        if ( this.utc ) {

            if ( p.compareTo(r.subtract(window)) < 0 )
                return -1;
            if ( p.compareTo(r.add(window)) > 0 )
                return 1;
        }
        else {

            if ( p.add(window).compareTo(r) < 0 )
                return -1;
            if ( p.subtract(window).compareTo(r) > 0 )
                return 1;
        }

        // The two instants lie within 14 hours of each other, so neither order is certain.
        return -2;
    }

    // canonical form
    public String toString() {

        StringBuilder buffer = new StringBuilder();

        switch ( this.code ) {

            case 12:
                buffer . append("--") . append(otherFormat.format(this.month)) . append('-') . append(otherFormat.format(this.day)) ;
                break;
            case 13:
                buffer . append("---") . append(otherFormat.format(this.day)) ;
                break;
            case 14:
                buffer . append("--") . append(otherFormat.format(this.month)) ;
                break;
            default:
                buffer . append(yearFormat.format(this.year)) ;
                if ( this.code != 11 )
                    buffer . append('-') . append(otherFormat.format(this.month)) ;
                if ( this.code != 11 && this.code != 10 )
                    buffer . append('-') . append(otherFormat.format(this.day)) ;
                if ( this.code == 7 || this.code == 85 ) {

                    buffer . append('T') . append(otherFormat.format(this.hour)) . append(':') .
                    append(otherFormat.format(this.minute)) . append(':') . append(otherFormat.format(this.second)) ;
                    if ( this.fraction != null )
                        buffer . append('.') . append(this.fraction) ;
                }
                break;
        }

        // Only "Z" is ever written, so a date parsed as "2000-01-01+05:00" prints as
        // "2000-01-01Z".
        if ( this.utc )
            buffer . append('Z') ;

        return buffer.toString();
    }
}
