/*
 * Intersects the numeric and date-time XSD datatype ranges by their shared static instances and
 * checks which lexical values each range contains. Results are compared with assertSame, so an
 * intersection must return one of the shared instances, not an equal new object.
 */
package com.beldevel.owlapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldevel.owlapi.datatypes.DatetimeTypeIntersectionImpl;
import com.beldevel.owlapi.datatypes.NumTypeIntersectionImpl;

import org.junit.Test;

/**
 * Data ranges as intersections of the XSD datatypes, and the values they contain.
 */
public class DatatypeIntersectionTest {

    @Test
    public void numericIntersectionsFollowBoundAndSign() {
        // the smaller bound wins, the sign and zero come from both
        assertSame(NumTypeIntersectionImpl.nonNegByteType,
                NumTypeIntersectionImpl.byteType.intersect(NumTypeIntersectionImpl.uByteType));
        assertSame(NumTypeIntersectionImpl.posUShortType,
                NumTypeIntersectionImpl.posIntegerType.intersect(NumTypeIntersectionImpl.uShortType));
        // Negative and non-negative integers share no value, and decimal and float are separate
        // value spaces, so both give the empty set.
        assertSame(NumTypeIntersectionImpl.emptySet,
                NumTypeIntersectionImpl.negIntegerType.intersect(NumTypeIntersectionImpl.nonNegIntegerType));
        assertSame(NumTypeIntersectionImpl.emptySet,
                NumTypeIntersectionImpl.decimalType.intersect(NumTypeIntersectionImpl.floatType));
        assertTrue(NumTypeIntersectionImpl.nonNegIntegerType.containsVal("7", (short) 316));
        assertFalse(NumTypeIntersectionImpl.nonNegIntegerType.containsVal("-5", (short) 316));
    }

    @Test
    public void dateTimeStampIsTheDateTimesWithATimeZone() {
        DatetimeTypeIntersectionImpl dateTime = DatetimeTypeIntersectionImpl.dateTimeType;
        DatetimeTypeIntersectionImpl stamp = DatetimeTypeIntersectionImpl.dateTimeStampType;
        // Every dateTimeStamp is a dateTime, so their intersection is dateTimeStamp itself.
        assertSame(stamp, dateTime.intersect(stamp));
        assertSame(DatetimeTypeIntersectionImpl.emptySet, stamp.intersect(DatetimeTypeIntersectionImpl.emptySet));
        assertTrue(dateTime.containsVal("2020-01-02T03:04:05", dateTime.getId()));
        // This value has no time zone, so it is a dateTime but not a dateTimeStamp.
        assertFalse(stamp.containsVal("2020-01-02T03:04:05", stamp.getId()));
        assertTrue(stamp.containsVal("2020-01-02T03:04:05.5+01:00", stamp.getId()));
        // Month 13 does not exist, and a date alone lacks the time part a dateTime needs.
        assertFalse(dateTime.containsVal("2020-13-02T03:04:05Z", dateTime.getId()));
        assertFalse(dateTime.containsVal("2020-01-02", dateTime.getId()));
    }
}
