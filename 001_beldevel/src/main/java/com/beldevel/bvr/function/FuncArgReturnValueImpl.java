/*
 * Wraps one rule-engine Thing so a user function can read it through the UserFunctionParam
 * interface. The constructor fixes the reported data type once from the thing's type and refuses
 * unsupported types. Each to...Value method then checks the same three things in order: the thing
 * is not null, it is not the shared invalid sentinel, and its type can be widened into the
 * requested Java type without loss. A failure at any step throws a UserFunctionException. The
 * ThingFactory is kept only so assets can resolve their URI text.
 */
package com.beldevel.bvr.function;

import com.beldevel.api.procAtt.ProcAttDataType;
import com.beldevel.api.procAtt.UserFunctionException;
import com.beldevel.api.procAtt.UserFunctionParam;
import com.beldevel.bvr.thing.LargeAsset;
import com.beldevel.bvr.thing.OtherData;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.kxsd.DateTimeValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The Class FuncArgReturnValueImpl.
 */
public class FuncArgReturnValueImpl implements UserFunctionParam {

	/** The Constant NULL_OR_INVALID. */
	private final static String NULL_OR_INVALID = "Parameter is null or invalid";

	/** The t. */
	private Thing t;

	/** The dt. */
	private ProcAttDataType dt;

	/** The tf. */
	private ThingFactory tf;

	/**
	 * Instantiates a new func arg return value impl.
	 *
	 * @param t the t
	 * @param tf the tf
	 * @throws UserFunctionException the user function exception
	 */
	FuncArgReturnValueImpl(Thing t, ThingFactory tf) throws UserFunctionException {
		// The constructor calls t.getType() at once, so it needs a non-null thing; dt is set here
		// and is never reassigned, so getDataType always returns this value.
		this.t = t;
		this.tf = tf;
		// INT maps to INTEGER and INTEGER to BIGINTEGER. The two string kinds map to STRING, the
		// two datetime kinds to DATETIME, and both asset sizes to URI.
		switch(t.getType()) {
		case BYTE:
			dt = ProcAttDataType.BYTE;
			break;
		case SHORT:
			dt = ProcAttDataType.SHORT;
			break;
		case INT:
			dt = ProcAttDataType.INTEGER;
			break;
		case LONG:
			dt=ProcAttDataType.LONG;
			break;
		case INTEGER:
			dt = ProcAttDataType.BIGINTEGER;
			break;
		case DECIMAL:
			dt = ProcAttDataType.DECIMAL;
			break;
		case FLOAT:
			dt = ProcAttDataType.FLOAT;
			break;
		case DOUBLE:
			dt = ProcAttDataType.DOUBLE;
			break;
		case BOOLEAN:
			dt = ProcAttDataType.BOOLEAN;
			break;
		case STRING:
		case PLAIN:
			dt = ProcAttDataType.STRING;
			break;
		case DATETIME:
		case DATETIMESTAMP:
			dt = ProcAttDataType.DATETIME;
			break;
		case SMALL_ASSET:
		case LARGE_ASSET:
			dt = ProcAttDataType.URI;
			break;
		default:
			// Any other thing type makes construction fail, so no instance exists whose dt is
			// unset.
			throw new UserFunctionException("Thing of type " + t.getType().getName() + " is not a supported type");
		}

	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#getDataType()
	 */
	@Override
	public ProcAttDataType getDataType() {
		return dt;
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#isNull()
	 */
	public 	boolean isNull() {
		return (t == null);
	}
	
	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#isInvalid()
	 */
	public 	boolean isInvalid() {
		// This is an identity comparison against the single shared Thing.invalid object, not a
		// value comparison.
		return (t == Thing.invalid);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toByteValue()
	 */
	@Override
	public byte toByteValue() throws UserFunctionException {
		// Null and invalid are tested before the type, so both report NULL_OR_INVALID rather than
		// a type mismatch.
		if (t != null && t != Thing.invalid) {
			if (t.getType() == ThingType.BYTE) return ((byte)t.toInt());
			throw new UserFunctionException(typeMismatchString("byte", t.getType().getName()));
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toShortValue()
	 */
	@Override
	public short toShortValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			// Only types no wider than short are accepted. A BYTE widens; an INT is rejected even
			// when its value would fit.
			if (t.getType() == ThingType.SHORT || t.getType() == ThingType.BYTE) return ((short)t.toInt());
			throw new UserFunctionException(typeMismatchString("short", t.getType().getName()));
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toIntValue()
	 */
	@Override
	public int toIntValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			// BYTE and SHORT widen to int; LONG and larger types are rejected.
			if (t.getType() == ThingType.INT || t.getType() == ThingType.BYTE 
					|| t.getType() == ThingType.SHORT)
				return t.toInt();
			throw new UserFunctionException(typeMismatchString("int", t.getType().getName()));
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toLongValue()
	 */
	@Override
	public long toLongValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			if (t.getType() == ThingType.LONG || t.getType() == ThingType.INT 
					|| t.getType() == ThingType.SHORT
					|| t.getType() == ThingType.BYTE)
				return t.toLong();
			throw new UserFunctionException(typeMismatchString("long", t.getType().getName()));
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toBigDecimalValue()
	 */
	@Override
	public BigDecimal toBigDecimalValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case BYTE:
			case SHORT:
			case INT:
			case LONG:
				// Fixed-width integers pass through long, which holds every BYTE to LONG value
				// exactly.
				return new BigDecimal(t.toLong());
			case INTEGER:
				// INTEGER goes through its text so values beyond long range keep every digit. For
				// example, 12345678901234567890 is read from its digits instead of overflowing a
				// long.
				return new BigDecimal(t.toString());
			case DECIMAL:
				return new BigDecimal(t.toString());
			default:
				throw new UserFunctionException(typeMismatchString("decimal", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toBigIntegerValue()
	 */
	@Override
	public BigInteger toBigIntegerValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case BYTE:
			case SHORT:
			case INT:
			case LONG:
			case INTEGER:
				// Every integer kind is rebuilt from its decimal text, so BYTE through LONG and
				// INTEGER share one path.
				return new BigInteger(t.toString());
			default:
				throw new UserFunctionException(typeMismatchString("integer", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toFloatValue()
	 */
	@Override
	public float toFloatValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case BYTE:
			case SHORT:
			case INT:
			case LONG:
			case FLOAT:
				// The value is parsed from the thing's text, so a LONG with more digits than float
				// precision is rounded.
				return new Float(t.toString());
			case DOUBLE:
				// Any exception from parsing a DOUBLE's text is reported as a float type mismatch.
				try {
					return new Float(t.toString());
				} catch (Exception e) {
					throw new UserFunctionException(typeMismatchString("float", t.getType().getName()));
				}
			default:
				throw new UserFunctionException(typeMismatchString("float", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toDoubleValue()
	 */
	@Override
	public double toDoubleValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case BYTE:
			case SHORT:
			case INT:
			case LONG:
			case FLOAT:
				return new Double(t.toString());
			case DOUBLE:
				return t.toDouble();
			default:
				throw new UserFunctionException(typeMismatchString("double", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toStringValue()
	 */
	@Override
	public String toStringValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case STRING:
			case PLAIN:
				return t.toString();
			default:
				throw new UserFunctionException(typeMismatchString("string", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toBooleanValue()
	 */
	@Override
	public boolean toBooleanValue() throws UserFunctionException {
		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case BOOLEAN:
				// The cast relies on BOOLEAN things being OtherData. Only the exact text "true"
				// gives true, so "TRUE" or "1" gives false.
				return "true".equals(((OtherData)t).getDataValue().toString());
			default:
				throw new UserFunctionException(typeMismatchString("boolean", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}


	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toURIValue()
	 */
	@Override
	public URI toURIValue() throws UserFunctionException, Exception {

		if (t != null && t != Thing.invalid) {
			switch(t.getType()) {
			case SMALL_ASSET:
				// The asset builds its URI text with the factory. The URI constructor throws on
				// malformed text, which is why this method also declares Exception.
				return new URI(((SmallAsset)t).getURI(tf));
			case LARGE_ASSET:
				return new URI(((LargeAsset)t).getURI(tf));
			default:
				throw new UserFunctionException(typeMismatchString("uri", t.getType().getName()));
			}
		}
		throw new UserFunctionException(NULL_OR_INVALID);

	}

	/* (non-Javadoc)
	 * @see com.beldevel.api.procAtt.UserFunctionParam#toDatetime()
	 */
	@Override
	public GregorianCalendar toDatetime() throws UserFunctionException, Exception {

		if (t != null && t != Thing.invalid) {
			if (t.getType() == ThingType.DATETIME || t.getType() == ThingType.DATETIMESTAMP) {
				DateTimeValue dtv = t.toDateTime();
				// The calendar is pinned to UTC. clear() resets every field first, so fields not
				// set below, such as milliseconds, stay zero instead of taking the current time.
				GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
				cal.clear();
				// Calendar months count from zero, so a DateTimeValue month of 3 (March) is stored
				// as 2.
				cal.set(dtv.getYear(),dtv.getMonth() - 1,dtv.getDay(),dtv.getHour(),dtv.getMinute(),dtv.getSecond());
				return cal;
			}
			throw new UserFunctionException(typeMismatchString("datetime", t.getType().getName()));
		}
		throw new UserFunctionException(NULL_OR_INVALID);
	}

	/**
	 * Type mismatch string.
	 *
	 * @param expected the expected
	 * @param actual the actual
	 * @return the string
	 */
	private String typeMismatchString(String expected, String actual) {
		// For example, asking a STRING thing for a short gives "Expecting short but got " followed
		// by that type's name.
		return "Expecting " + expected + " but got " + actual;
	}

}
