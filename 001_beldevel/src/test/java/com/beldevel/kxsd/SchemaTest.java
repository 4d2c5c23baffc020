/*
 * Checks the XSD datatypes of a World's schema: turning lexical forms into canonical values or
 * InvalidValue, equality and ordering within and across value spaces, and date-time and duration
 * arithmetic. A bad lexical form is not thrown: create returns an InvalidValue, which invalid
 * detects. Values that cannot be compared make compareTo throw ClassCastException, which
 * assertIncomparable expects. Among the orderings asserted, -1, 0 and 1 are decided results, and
 * -2 is expected where a missing time zone or a variable month length leaves the order undecided.
 */
package com.beldevel.kxsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.krdf.World;

import org.junit.Test;

public class SchemaTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh World and schema.
     */
    private final World world = new World("test");
    private final Schema schema = world.schema();

    private static boolean invalid(DataValue value) {
        return value instanceof InvalidValue;
    }

    /**
     * Only ClassCastException counts as incomparable. fail throws an AssertionError, which this
     * catch does not swallow, so a successful compareTo still fails the test.
     */
    private static void assertIncomparable(DataValue a, DataValue b) {
        try {
            a.compareTo(b);
            fail(a + " and " + b + " should not be comparable");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void lexicalFormsParseToCanonicalValuesOrInvalid() {
        // the world's xsd namespace resolves the built-in types
        assertEquals(schema.xsd8intType, world.xsd.getResource("int").getDataType());

        // Surrounding whitespace, the sign and leading and trailing zeros are dropped, so " +01.50
        // " becomes 1.5. A whole number such as 3 keeps one fraction digit, giving 3.0.
        assertEquals("1.5", schema.xsd8decimalType.create(null, " +01.50 ").toString());
        assertEquals("3.0", schema.xsd8decimalType.create(null, "3").toString());
        assertTrue(invalid(schema.xsd8decimalType.create(null, "1.2.3")));
        assertTrue(schema.xsd8intType.create(null, "42") instanceof IntValue);
        assertEquals("-128", schema.xsd8byteType.create(null, "-128").toString());
        // xsd:byte spans -128 to 127, so 128 is out of range.
        assertTrue(invalid(schema.xsd8byteType.create(null, "128")));
        assertTrue(invalid(schema.xsd8positiveIntegerType.create(null, "0")));
        // The xsd:integer lexical space has no decimal point, even for a whole value.
        assertTrue(invalid(schema.xsd8integerType.create(null, "1.0")));

        assertEquals("1.0E2", schema.xsd8doubleType.create(null, "1e2").toString());
        assertEquals("-INF", schema.xsd8floatType.create(null, "-INF").toString());
        assertTrue(invalid(schema.xsd8doubleType.create(null, "1d")));
        // "1" and "true" both map to the shared TRUE_VALUE constant.
        assertEquals(BooleanType.TRUE_VALUE, schema.xsd8booleanType.create(null, "1"));
        assertTrue(invalid(schema.xsd8booleanType.create(null, "yes")));
        // Canonical hexBinary is upper case, and an odd number of digits cannot form whole bytes.
        assertEquals("0AFF", schema.xsd8hexBinaryType.create(null, "0aff").toString());
        assertTrue(invalid(schema.xsd8hexBinaryType.create(null, "0af")));
        assertTrue(invalid(schema.xsd8languageType.create(null, "en_US")));

        // time zones are normalized to UTC; 24:00:00 is the next day
        assertEquals("2019-12-31T23:30:00Z", schema.xsd8dateTimeType.create(null, "2020-01-01T01:30:00+02:00").toString());
        assertEquals("2020-03-01T00:00:00Z", schema.xsd8dateTimeType.create(null, "2020-02-29T24:00:00Z").toString());
        // 23:00:00.50 at -02:00 is 01:00:00.5 UTC. The trailing zero of the fraction is dropped,
        // and time-only values wrap past midnight.
        assertEquals("01:00:00.5Z", schema.xsd8timeType.create(null, "23:00:00.50-02:00").toString());
        assertEquals("--02-29", schema.xsd8gMonthDayType.create(null, "--02-29").toString());
        // 2021 is not a leap year, so February 29 does not exist.
        assertTrue(invalid(schema.xsd8dateTimeType.create(null, "2021-02-29T00:00:00")));
        assertTrue(invalid(schema.xsd8dateType.create(null, "2021-1-01")));
        // dateTimeStamp differs from dateTime in that it requires a time zone.
        assertTrue(invalid(schema.xsd8dateTimeStampType.create(null, "2021-01-01T00:00:00")));

        // Hours past 24 carry into days, as in 26 hours giving 1 day 2 hours, and months past 12
        // carry into years, as in 14 months giving 1 year 2 months.
        assertEquals("P1DT2H", schema.xsd8durationType.create(null, "PT26H").toString());
        assertEquals("-P1Y2M", schema.xsd8durationType.create(null, "-P14M").toString());
        // A duration needs at least one field, and a T must be followed by a time field.
        assertTrue(invalid(schema.xsd8durationType.create(null, "P")));
        assertTrue(invalid(schema.xsd8durationType.create(null, "P1DT")));

        // a fall-back create as the built-in functions call it
        assertTrue(schema.xsd8dateTimeType.create(null, "2020-01-01T00:00:00", 0, 0, false) instanceof DateTimeValue);
    }

    @Test
    public void numbersCompareWithinTheirValueSpaces() {
        DataValue decimal = schema.xsd8decimalType.create(null, "1.0");
        DataValue integer = schema.xsd8integerType.create(null, "1");
        DataValue integerTwo = schema.xsd8intType.create(null, "2");
        // Decimal 1.0 and integer 1 share a value space, so they are equal, and equal values must
        // hash alike.
        assertEquals(decimal, integer);
        assertEquals(decimal.hashCode(), integer.hashCode());
        assertEquals(0, decimal.compareTo(integer));
        assertEquals(-1, integer.compareTo(integerTwo));
        // The trailing zero of 2.50 is not counted, leaving one fraction digit.
        assertEquals(1, ((DecimalValue) schema.xsd8decimalType.create(null, "2.50")).fractionDigits());

        DataValue nan = schema.xsd8doubleType.create(null, "NaN");
        // Unlike double ==, equals treats NaN as equal to NaN, and 0.0 as equal to -0.0.
        assertEquals(nan, schema.xsd8doubleType.create(null, "NaN"));
        assertEquals(new DoubleValue(0.0), new DoubleValue(-0.0));
        assertIncomparable(nan, new DoubleValue(1));
        // float, double, decimal, string and anyURI are separate value spaces, so comparing across
        // them throws.
        assertIncomparable(new FloatValue(1), new DoubleValue(1));
        assertIncomparable(decimal, new DoubleValue(1));
        assertIncomparable(new StringValue("a"), schema.xsd8anyURIType.create(null, "a"));
    }

    @Test
    public void dateTimesOrderAndDurationsAdd() {
        DateTimeValue utc = (DateTimeValue) schema.xsd8dateTimeType.create(null, "2020-01-01T12:00:00Z");
        DataValue localNear = schema.xsd8dateTimeType.create(null, "2020-01-01T20:00:00");
        DataValue localFar = schema.xsd8dateTimeType.create(null, "2020-01-02T03:00:00");
        // Worked example: local 20:00 may be anywhere from 06:00Z on Jan 1 to 10:00Z on Jan 2,
        // which includes 12:00Z, so the order is undecided. Local Jan 2 03:00 starts no earlier
        // than 13:00Z on Jan 1, so 12:00Z is surely earlier.
        assertEquals(-2, utc.compareTo(localNear));
        assertEquals(-1, utc.compareTo(localFar));
        assertEquals(1, localFar.compareTo(utc));
        assertEquals(1, schema.xsd8timeType.create(null, "13:00:00Z").compareTo(schema.xsd8timeType.create(null, "12:00:00Z")));
        // a time without a time zone lies within 14 hours of UTC either way
        assertEquals(-2, schema.xsd8timeType.create(null, "12:00:00Z").compareTo(schema.xsd8timeType.create(null, "10:00:00")));
        assertEquals(-2, schema.xsd8timeType.create(null, "10:00:00").compareTo(schema.xsd8timeType.create(null, "10:30:00Z")));
        // Local 23:00 is at the earliest 09:00Z, after 08:00Z, so the order is decided even
        // without a time zone.
        assertEquals(1, schema.xsd8timeType.create(null, "23:00:00").compareTo(schema.xsd8timeType.create(null, "08:00:00Z")));
        assertIncomparable(utc, schema.xsd8dateType.create(null, "2020-01-01Z"));

        DurationValue oneMonth = (DurationValue) schema.xsd8durationType.create(null, "P1M");
        DateTimeValue endOfJanuary = (DateTimeValue) schema.xsd8dateTimeType.create(null, "2020-01-31T10:00:00Z");
        // Adding a month to January 31 gives February 29 in 2020, the last day of that month.
        // Subtracting a month gives December 31.
        assertEquals("2020-02-29T10:00:00Z", endOfJanuary.add(true, oneMonth).toString());
        assertEquals("2019-12-31T10:00:00Z", endOfJanuary.add(false, oneMonth).toString());
        DurationValue dayAndHalf = (DurationValue) schema.xsd8durationType.create(null, "PT36H0.25S");
        // 36 hours plus 0.25 seconds from Jan 31 10:00 lands on Feb 1 at 22:00:00.25.
        assertEquals("2020-02-01T22:00:00.25Z", endOfJanuary.add(true, dayAndHalf).toString());

        // The result is negative because utc, Jan 1 12:00, is earlier than endOfJanuary, Jan 31
        // 10:00. The gap is 29 days 22 hours, which is 29 × 24 + 22 = 718 hours in total.
        DurationValue diff = endOfJanuary.between(utc);
        assertEquals("-P29DT22H", diff.toString());
        assertEquals(-718, diff.getField(DateTimeValue.Field.HOUR));
        // 0.25 seconds is reported as 250 in the fraction field.
        assertEquals(250, dayAndHalf.getField(DateTimeValue.Field.SECOND_FRACTION));

        assertEquals(schema.xsd8durationType.create(null, "PT60M"), schema.xsd8durationType.create(null, "PT1H"));
        // A month lasts 28 to 31 days, so against 30 days the order is undecided. A year is at
        // least 365 days, so it surely exceeds 364.
        assertEquals(-2, oneMonth.compareTo(schema.xsd8durationType.create(null, "P30D")));
        assertEquals(1, schema.xsd8durationType.create(null, "P1Y").compareTo(schema.xsd8durationType.create(null, "P364D")));
    }
}
