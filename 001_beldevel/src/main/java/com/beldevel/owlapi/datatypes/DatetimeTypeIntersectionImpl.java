package com.beldevel.owlapi.datatypes;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The time datatypes: xsd:dateTime, xsd:dateTimeStamp (a dateTime with a
 * required time zone) and the empty set of times.
 */
public class DatetimeTypeIntersectionImpl implements DatetimeTypeIntersection {

	private final short id;
	private final String name;
	private static DatatypeFactory datatypeFactory;
	static {
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static final DatetimeTypeIntersectionImpl emptySet = new DatetimeTypeIntersectionImpl(ID_EMPTYSET, "empty");
	public static final DatetimeTypeIntersectionImpl dateTimeType = new DatetimeTypeIntersectionImpl(ID_DATEIME, "dateTime");
	public static final DatetimeTypeIntersectionImpl dateTimeStampType = new DatetimeTypeIntersectionImpl(ID_DATETIMESTAMP, "dateTimeStamp");

	private DatetimeTypeIntersectionImpl(short id, String name) {
		this.id = id;
		this.name = name;
	}

	/** Computes the datatype holding the values common to this datatype and the given one:
	 * dateTimeStamp is the part of dateTime with a time zone.
	 *
	 * @param intersection the datatype to intersect with
	 * @return the resulting datatype, emptySet if nothing is shared
	 */
	public DatetimeTypeIntersection intersect(DatetimeTypeIntersection intersection) {
		if (!intersection.isTime()) {
			return emptySet;
		}
		if (id == ID_EMPTYSET || intersection.getId() == ID_EMPTYSET) {
			return emptySet;
		}
		if (id == ID_DATETIMESTAMP || intersection.getId() == ID_DATETIMESTAMP) {
			return dateTimeStampType;
		}
		return dateTimeType;
	}

	/**
	 * Yes, it contains a value if it's a time value in the xsd:dateTime lexical
	 * form, with a time zone for dateTimeStamp
	 */
	@Override
	public boolean containsVal(String value, short datatypeId) {
		if (value == null) {
			return false;
		}
		if ((datatypeId & 0xFF00) != (id & 0xFF00)) {
			return false;
		}
		XMLGregorianCalendar calendar;
		try {
			calendar = datatypeFactory.newXMLGregorianCalendar(value.trim());
		} catch (Exception e) {
			return false;
		}
		if (calendar.getXMLSchemaType() != DatatypeConstants.DATETIME) {
			return false;
		}
		switch (id) {
		case ID_DATEIME:
			return true;
		case ID_DATETIMESTAMP:
			return calendar.getTimezone() != DatatypeConstants.FIELD_UNDEFINED;
		default:
			return false;
		}
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isBoolean() {
		return false;
	}

	@Override
	public boolean isAnyUri() {
		return false;
	}

	@Override
	public boolean isTime() {
		return true;
	}

	@Override
	public boolean isPlainLiteral() {
		return false;
	}

	@Override
	public short getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public short getBaseType() {
		return DataType.ID_TIME_BASE_TYPE;
	}
}
