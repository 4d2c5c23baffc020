/*
 * Supplies the rule engine's built-in functions: boolean logic, comparisons, arithmetic, rounding
 * and trigonometry, datetime and duration handling, string operations, RDF list membership,
 * literal checks and an MD5 digest. Each is a Function object whose check validates the argument
 * count at link time and whose call evaluates argument Things that have already been computed.
 * registerGroup hands these objects to a FunctionRegistry, often under several alias names, and
 * registers further entries by class name. Truth follows one convention throughout: a function
 * yields the shared trueValue for true and null for false, and a null argument usually makes a
 * call return null. The numeric functions share commonParamType, findFirstNonNullParamIdx and
 * descTypedParams to choose one result type and to report bad operands, the datetime functions
 * share getDateTimeValue and getDurationValue, and listContains walks list facts read from the
 * ReteNet's query fact base.
 */
package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.IntegerData;
import com.beldevel.bvr.thing.Language;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Clump;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DoubleValue;
import com.beldevel.kxsd.DurationValue;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the factory that builds every result, plus the configuration, which is read once at
 * construction. The function objects are inner instances, so they read trueValue, factory and
 * debugEnabled from the enclosing group.
 */
public class BuiltinFunctionGroup implements FunctionGroup {
	/**
	 * Static, so it is shared by every instance; it receives the bug, error and info reports from
	 * registration, argument conversion, gensym and list walking.
	 */
	protected static final BaseLogger baseLog = new BaseLogger(BuiltinFunctionGroup.class);
	/**
	 * Builds every returned value and supplies the schema used to parse datetimes, durations and
	 * typed literals; the constructor dereferences it, so it must not be null.
	 */
	protected ThingFactory factory;
	protected Configuration configuration;
	/**
	 * Set from the Debug parameter at construction, then switched on or off by the checks of
	 * enableDebug and disableDebug.
	 */
	protected boolean debugEnabled = false;
	/**
	 * Taken from the configuration's reporter, or a writer on standard output when no
	 * configuration is given.
	 */
	protected PrintWriter printWriter = null;
	/**
	 * Returned by every function that reports true. Because the shown functions use null for
	 * false, any non-null result from them reads as true.
	 */
	protected Data trueValue = null;

	public static final String MSG_LIST_STRUCTURE_NOTCOMPLETED = "list structure may not be completed. ";
	public static final String MSG_CONSTRUCTLITERALBLANKS_FALSE = "constructLiteralBlanks parameter must be set to true";
	public static final String MSG_FUNCTIONCALL_COMPONENT = "Function Call";
	public static final String MSG_INVALID_INPUT = "Invalid input parameter";
	public static final String MSG_INVALID_OPERANDS_FOR_NUMERIC_OP = "Invalid operands for numeric operations. Operand types must be compactible and there must be sufficient non null operands";
	/**
	 * The three RDF list URIs from which listContains builds the assets that it compares
	 * predicates and list terminators against.
	 */
	public static final String URI_RDF_FIRST = "http://www.w3.org/1999/02/22-rdf-syntax-ns#first";
	public static final String URI_RDF_REST = "http://www.w3.org/1999/02/22-rdf-syntax-ns#rest";
	public static final String URI_RDF_NIL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#nil";
	/**
	 * Prefixed to local type names such as decimal, float and double to form the datatype URI
	 * passed to factory.constructData.
	 */
	public static final String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema#";
	public static final String SCHEMA_PREFIX = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * Debug is enabled only when the configuration value is exactly the string true; any other
	 * value, or no configuration at all, leaves it off.
	 */
	public BuiltinFunctionGroup(ThingFactory factory, Configuration configuration) {
		this.factory = factory;
		this.configuration = configuration;
		if (configuration != null) {
			debugEnabled = "true".equals(configuration.getValue(Configuration.Parameter.Debug));
			printWriter = configuration.getReporter();
		} else {
			printWriter = new PrintWriter(System.out);
		}
		// Copied once, so the function objects need not reach through the factory for each true
		// result; the factory is dereferenced here even when configuration is null.
		trueValue = factory.trueValue;
	}

	/**
	 * Registers each function in one of three ways: by object under the name from its getName,
	 * under an extra alias that shares the same object, or by the class name of a separately
	 * defined function. All calls sit in one try block, so a BaseException from any register call
	 * skips every registration after it and is reported only as a logged bug.
	 */
	public void registerGroup(FunctionRegistry registry) {
		try {
			registry.register(cryptoMD5);
			registry.register(trueFunction);
			registry.register(falseFunction);
			registry.register(bindFunction);
			registry.register(gensymFunction);
			registry.register("println", "com.beldevel.bvr.function.PrintlnFunction");
			registry.register("print", "com.beldevel.bvr.function.PrintFunction");
			registry.register("halt", "com.beldevel.bvr.function.HaltFunction");
			registry.register("printRete", "com.beldevel.bvr.function.ReteDisplayFunction");
			registry.register("printFactBase", "com.beldevel.bvr.function.FactDisplayFunction");
			registry.register("debug", "com.beldevel.bvr.function.DebugFunction");
			registry.register(enableDebugFunction);
			registry.register("debugon", enableDebugFunction);
			registry.register("debugOn", enableDebugFunction);
			registry.register(disableDebugFunction);
			registry.register("debugoff", disableDebugFunction);
			registry.register("debugOff", disableDebugFunction);
			registry.register("throw", "com.beldevel.bvr.function.ThrowFunction");
			registry.register(caseFunction);
			// EqualsFunction is registered by class name under three aliases, as is
			// NotEqualsFunction below.
			registry.register("equals", "com.beldevel.bvr.function.EqualsFunction");
			registry.register("equal", "com.beldevel.bvr.function.EqualsFunction");
			registry.register("eq", "com.beldevel.bvr.function.EqualsFunction");
			registry.register("notEquals", "com.beldevel.bvr.function.NotEqualsFunction");
			registry.register("notEqual", "com.beldevel.bvr.function.NotEqualsFunction");
			registry.register("neq", "com.beldevel.bvr.function.NotEqualsFunction");
			registry.register(booleanAndFunction);
			registry.register("and", booleanAndFunction);
			registry.register(booleanOrFunction);
			registry.register("or", booleanOrFunction);
			registry.register("not", "com.beldevel.bvr.function.BooleanNotFunction");
			registry.register("booleanNot", "com.beldevel.bvr.function.BooleanNotFunction");
			registry.register(lessThanFunction);
			registry.register("less", lessThanFunction);
			registry.register("lss", lessThanFunction);
			registry.register(lessThanOrEqualFunction);
			registry.register("leq", lessThanOrEqualFunction);
			registry.register(greaterThanFunction);
			registry.register("greater", greaterThanFunction);
			registry.register("gtr", greaterThanFunction);
			registry.register(greaterThanOrEqualFunction);
			registry.register("geq", greaterThanOrEqualFunction);
			registry.register("isEmpty", "com.beldevel.bvr.function.IsEmptyFunction");
			registry.register("isLiteral", "com.beldevel.bvr.function.IsLiteralFunction");
			registry.register("isResource", "com.beldevel.bvr.function.IsResourceFunction");
			registry.register("isBlank", "com.beldevel.bvr.function.IsBlankFunction");
			registry.register("isLiteralBlank", "com.beldevel.bvr.function.IsLiteralBlankFunction");
			registry.register("isPlainLiteral", "com.beldevel.bvr.function.IsPlainLiteralFunction");
			registry.register("isTypedLiteral", "com.beldevel.bvr.function.IsTypedLiteralFunction");
			registry.register("getTypedLiteralType", "com.beldevel.bvr.function.LiteralTypeFunction");
			registry.register("getLiteralBlank", "com.beldevel.bvr.function.LiteralToBlankFunction");
			registry.register("getLiteralBlankNode", "com.beldevel.bvr.function.LiteralToBlankFunction");
			registry.register("getLiteralBlankLiteral", "com.beldevel.bvr.function.BlankToLiteralFunction");
			registry.register("getLiteralBlankNodeLiteral", "com.beldevel.bvr.function.BlankToLiteralFunction");
			// Each arithmetic function also gets a word alias, such as sum for add, that is bound
			// to the same object, so both names behave identically.
			registry.register(addFunction);
			registry.register("sum", addFunction);
			registry.register(subtractFunction);
			registry.register("difference", subtractFunction);
			registry.register(multiplyFunction);
			registry.register("product", multiplyFunction);
			registry.register(divideFunction);
			registry.register("quotient", divideFunction);
			registry.register(divFunction);
			registry.register("integerQuotient", divFunction);
			registry.register(modFunction);
			registry.register("modulus", modFunction);
			registry.register(powFunction);
			registry.register("power", powFunction);
			registry.register(minFunction);
			registry.register(maxFunction);
			registry.register(absFunction);
			registry.register(ceilingFunction);
			registry.register(floorFunction);
			registry.register(roundFunction);
			registry.register(sinFunction);
			registry.register(cosFunction);
			registry.register(tanFunction);
			registry.register(currentDateTime);
			registry.register(addDayTimeDurationToDateTime);
			registry.register(subtractDayTimeDurationFromDateTime);
			registry.register(timeDiff);
			// compareTimes is bound to the timeDiff object, so it returns the same between value
			// of two datetimes.
			registry.register("compareTimes", timeDiff);
			registry.register(durationTimeToDouble);
			registry.register(stringEqualIgnoreCase);
			registry.register(stringConcat);
			registry.register("concat", stringConcat);
			registry.register(listFunction);
			registry.register(substring);
			registry.register(stringLength);
			registry.register(normalizeSpace);
			registry.register(upperCase);
			registry.register(lowerCase);
			registry.register(contains);
			registry.register(containsIgnoreCase);
			registry.register(startsWith);
			registry.register(endsWith);
			registry.register(substringBefore);
			registry.register(substringAfter);
			registry.register(matches);
			registry.register(regex);
			registry.register(replace);
			registry.register(lastIndexOf);
			registry.register(makeString);
			registry.register(listContainsFunction);
			registry.register(notListContainsFunction);
			registry.register(plainLiteralString);
			registry.register(plainLiteralLang);
			registry.register(plainToInt);
			registry.register(dtEq);
			registry.register(dtDiff);
			registry.register(validLiteralGivenType);
			registry.register(invalidLiteralGivenType);
			registry.register(ageByYear);
			registry.register(dayOfWeek);
		} catch (BaseException exception) {
			baseLog.bug("The builtin functions were not properly defined.");
		}
	}

	/**
	 * Concatenates the text of each argument with no separator, writing null for a missing
	 * argument, and trims the result unless the call's notrim attribute disables trimming.
	 * Example: the arguments ' a' and null give ' anull', which is trimmed to 'anull'.
	 */
	public static String message(Thing[] things, FunctionCall call) {
		boolean trim = true;
		if (call != null) {
			Map attrs = call.getAttrs();
			if (attrs != null) {
				String notrim = (String) attrs.get("notrim");
				// Only the first character is tested, so any value starting with lower-case y or t
				// turns trimming off, such as yes or true; no keeps trimming, and upper-case Y or
				// T do not count.
				if (notrim != null && notrim.length() > 0) {
					char c = notrim.charAt(0);
					if (c == 'y' || c == 't') {
						trim = false;
					}
				}
			}
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < things.length; ++i) {
			if (things[i] == null) {
				builder.append("null");
			} else {
				builder.append(things[i].toString());
			}
		}
		String result = builder.toString();
		if (trim) {
			result = result.trim();
		}
		return result;
	}

	/**
	 * Given a Thing get a DateTimeValue. The object is expected to be datetime
	 * based.
	 */
	protected DateTimeValue getDateTimeValue(Thing thing, Function function) throws BaseException {
		// A null argument is an error here rather than a false result, unlike in most functions of
		// this group.
		if (thing == null) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "An argument to " + function.getName() + " is null.");
		}
		// Uses the Thing's own datetime form when it has one. Otherwise the error is logged even
		// when the text fallback below succeeds, so such input still leaves an error entry.
		DateTimeValue dateTimeValue = thing.toDateTime();
		if (dateTimeValue == null) {
			String dateTimeText = thing.toString();
			baseLog.error("An argument " + dateTimeText + " to " + function.getName() + " must be a datetime, not " + thing.getType());
			// Fall back to parsing the text as a datetime.
			DataValue dataValue = ThingType.DATETIME.getDataType(factory.getSchema()).create(null, dateTimeText, 0, 0, false);
			// Anything other than a DateTimeValue from the fallback parse, null included, is
			// rejected with a BaseException that names the text.
			if (!(dataValue instanceof DateTimeValue)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "An argument to " + function.getName()
						+ " is " + dateTimeText + " which is not a datetime.");
			}
			dateTimeValue = (DateTimeValue) dataValue;
		}
		return dateTimeValue;
	}

	/**
	 * Given a Thing get a DurationValue. The object is expected to be
	 * duration-based.
	 */
	protected DurationValue getDurationValue(Thing thing, Function function) throws BaseException {
		if (thing == null) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "An argument to " + function.getName()
					+ " is null.");
		}
		// Mirrors getDateTimeValue: uses the Thing's own duration, or else logs an error and
		// parses its text with the schema's duration datatype. It throws if that yields anything
		// but a DurationValue, null included.
		DurationValue durationValue = thing.toDuration();
		if (durationValue == null) {
			String durationText = thing.toString();
			baseLog.error("An argument " + durationText + " to " + function.getName() + " must be a duration, not " + thing.getType());
			// Fall back to parsing the text as a duration.
			DataValue dataValue = ThingType.DURATION.getDataType(factory.getSchema()).create(null, durationText, 0, 0, false);
			if (!(dataValue instanceof DurationValue)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "An argument to " + function.getName()
					+ " is " + durationText + " which is not a duration.");
			}
			durationValue = (DurationValue) dataValue;
		}
		return durationValue;
	}

	/**
	 * Returns the index of the first non-null entry, or -1 for a null, empty or all-null array;
	 * example: {null, 4, 5} gives 1. The numeric functions pass Thing arrays here, which Java
	 * accepts because a Thing is an Expression.
	 */
	protected int findFirstNonNullParamIdx (Expression[] params) {
		if (params == null) {
			return -1;
		}
		for (int i=0; i<params.length; i++) {
			if (params[i] != null) {
				return i;
			}
		}
		/* All entries are null */
		return -1;
	}
	
	/**
	 * Compare numeric, string and datetime values for equality.
	 * @param things array of two input parameters
	 * @return trueValue if the input parameters are equal, null otherwise
	 */
	protected Thing owl2RlDtEq(Thing[] things) {
		// Objects.equals covers the case where both arguments are null and the case where the
		// Thing's own equals holds, so two nulls count as equal.
		if(Objects.equals(things[0], things[1])) {
			return trueValue;
		}

		// Exactly one null means not equal; after this point both arguments are non-null.
		if(things[0] == null && things[1] != null) {
			return null;
		} else if(things[1] == null && things[0] != null) {
			return null;
		}

		ThingType type0 = things[0].getType();
		ThingType type1 = things[1].getType();
		// Only integral types and DECIMAL count as numeric here, so float and double values fall
		// through to the text comparison below.
		boolean numericType0 = type0.isIntegral() || type0 == ThingType.DECIMAL;
		boolean numericType1 = type1.isIntegral() || type1 == ThingType.DECIMAL;
		//not both operands are of the same category (not one numeric and the other non-numeric)
		if(numericType0 != numericType1){
			return null;
		}
		//if not numeric types then check if both are of the same type (for DateTime and XSDString)
		if(!numericType0){
			// Both operands must agree on being an XSD string and on being an XSD datetime before
			// their texts are compared.
			if(type0.isXsdString() != type1.isXsdString()){
				return null;
			}
			if(type0.isXsdDateTime() != type1.isXsdDateTime()){
				return null;
			}
			//compare the "values" and return true if they are equal
			String value0 = things[0].toString();
			String value1 = things[1].toString();
			// Equality on this path is exact equality of the two toString texts.
			if(value0.equals(value1)){
				return trueValue;
			}
			//they are same type but the values not equal
			return null;
		}		
		//input operands are numeric, returns true if the values when converted to BigDecimal are the same
		BigDecimal operand0 = new BigDecimal(things[0].toString());
		BigDecimal operand1 = new BigDecimal(things[1].toString());
		if (operand0.compareTo(operand1) == 0) {
			return trueValue;
		}
		return null;
	}

	/**
	 * Find the common numeric type between the parameters. At least minCount parameters
	 * must be non-null and they must all be of a numeric type or the result type is invalid.
	 * @param things the input parameters
	 * @param minCount the minimum numeric parameters
	 * @return the common numeric type of everything or invalid
	 */
	static protected ThingType commonParamType(Thing[] things, int minCount) {
		// Walks the non-null entries only. The first one seeds the running common type, a
		// non-numeric seed ends the walk with INVALID, and each entry is folded in with
		// getCommonNumericType.
		int validCount = 0;
		ThingType common = null;
		for (int i = 0; i < things.length; ++i) {
			if (things[i] != null) {
				if (common == null) {
					common = things[i].getType();
				}
				if (!common.isNumeric()) {
					return ThingType.INVALID;
				}
				// also for equal types: the operations know only the common types
				common = common.getCommonNumericType(things[i].getType());
				// An INVALID combination returns at once, without counting any further entries.
				if (common == ThingType.INVALID) {
					return ThingType.INVALID;
				}
				++validCount;
			}
		}
		// Counts non-null operands only, so with minCount 2 a call with a single non-null number
		// is INVALID; add(5, null) therefore throws in the arithmetic functions rather than
		// returning 5.
		if (validCount < minCount) {
			return ThingType.INVALID;
		}
		return common;
	}

	/**
	 * Create a string describing the parameters and their types. The returned string
	 * will have the words "Input parameter" or "Input parameters" and then a list
	 * of items if 1 or more input parameters were passed
	 * @param typedParam input parameters to describe
	 * @return input parameter description
	 */
	protected String descTypedParams(Thing typedParam[]) {
		// A null or empty array yields an empty suffix, so the error message then ends with the
		// function name.
		if (typedParam == null || typedParam.length == 0) {
			return "";
		}
		StringBuilder builder;
		if (typedParam.length > 1) {
			builder = new StringBuilder(".\nInput parameters are ");
		} else {
			builder = new StringBuilder(".\nInput parameter is ");
		}
		// Each item is written as its text, ^^ and its type, or as null when missing, and each is
		// followed by a comma and space that the final substring removes. For 3 of type T followed
		// by null, the result is a period, a newline, then 'Input parameters are 3^^T, null'.
		for (Thing item: typedParam) {
			builder.append((item == null) ? "null" : item.toString() + "^^" + item.getType());
			builder.append(", ");

		}
		return builder.substring(0, builder.length() - 2);
	}
	
	// registered functions

	protected final Function trueFunction = new Function() {

		public String getName() {
			return "true";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			return true;
		}

		// Ignores any arguments and returns the shared trueValue.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			return trueValue;
		}
	};

	protected final Function falseFunction = new Function() {

		public String getName() {
			return "false";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			return true;
		}

		// Null is this engine's false, so this function ignores its arguments and always yields
		// null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			return null;
		}
	};

	protected final Function bindFunction = new Function() {

		public String getName() {
			return "bind";
		}

		// Accepts exactly two arguments and gives separate messages for too many and too few; a
		// null call counts as zero arguments.
		public boolean check(LoggerInterface linker, FunctionCall fc) {
			int length = (fc != null) ? fc.getArgumentCount() : 0;
			if (length > 2) {
				linker.error("A variable can only be bound to one value.");
				return false;
			}
			if (length < 2) {
				linker.error("A variable must be bound to a value.");
				return false;
			}
			return true;
		}

		// Reaching call is logged as a bug and yields null; the check above only validates the
		// argument count.
		public Thing call(Thing[] actuals, FunctionCall fc) {
			BuiltinFunctionGroup.baseLog.bug("Explicit invocation of the bind function.");
			// NOTE: This function should not be explicitly called.
			return null;
		}
	};

	protected final Function gensymFunction = new Function() {

		public String getName() {
			return "gensym";
		}

		// Rejects a null call as well as any call with arguments.
		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 0) {
				return true;
			} else {
				li.error("The gensym function cannot have any parameters.");
				return false;
			}
		}

		// Needs the call's ReteNet. Without one, as in a query, it logs an error and returns null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Thing result = null;
			ReteNet matcher = (fc != null) ? fc.getReteNet() : null;
			if (matcher == null) {
				BuiltinFunctionGroup.baseLog.error("Attempt to generate a resource in a query.");
				result = null;
			} else {
				try {
					// A fresh asset is built with a null name and passed to matcher.observe before
					// it is returned; an exception from either step is logged as a bug and leaves
					// the result null.
					Asset asset = factory.constructAsset(null);
					matcher.observe(256, asset);
					result = asset;
				} catch (Exception exception) {
					BuiltinFunctionGroup.baseLog.bug("Exception during generation of a blank resource.", exception);
				}
			}
			return result;
		}
	};

	/**
	 * Switches debugEnabled as a side effect of check, so the flag changes when a call to this
	 * function is checked, not when it is evaluated; call only returns trueValue.
	 */
	protected class EnableDebugFunction implements Function, UnnecessaryFunction {

		public String getName() {
			return "enableDebug";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			debugEnabled = true;
			return true;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) {
			return trueValue;
		}
	};

	/**
	 * One shared instance is registered under enableDebug, debugon and debugOn, so all three names
	 * reach the same check.
	 */
	protected final Function enableDebugFunction = new EnableDebugFunction();

	/**
	 * Mirror of EnableDebugFunction: check clears debugEnabled and call returns trueValue.
	 */
	protected class DisableDebugFunction implements Function, UnnecessaryFunction {

		public String getName() {
			return "disableDebug";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			debugEnabled = false;
			return true;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) {
			return trueValue;
		}

	};

	/**
	 * Registered under disableDebug, debugoff and debugOff.
	 */
	protected final Function disableDebugFunction = new DisableDebugFunction();

	protected final Function caseFunction = new Function() {
 
		public String getName() {
			return "case";
		}

		// Arguments are condition and value pairs followed by a default, so the count must be odd
		// and at least one; a single argument is just the default.
		public boolean check(LoggerInterface li, FunctionCall fc) {
			int length = (fc != null) ? fc.getArgumentCount() : 0;
			if (length == 0 || (length % 2) != 1) {
				li.error("The case function must have a positive odd number of parameters.");
				return false;
			}
			return true;
		}

		// Scans the pairs in order and returns the value after the first non-null condition. The
		// loop stops before the last element, so the default is never read as a condition.
		// Example: (null, a, c2, b, d) skips the first pair and returns b, while (null, a, null,
		// b, d) returns d. Any exception during the scan yields null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Thing expression = null;
			try {
				for (int i = 0; i < parameters.length - 2; i += 2) {
					if (parameters[i] != null) {
						expression = parameters[i + 1];
						return expression;
					}
				}
				// Nothing found return default.
			} catch (Exception exception) {
				return null;
			}
			expression = parameters[parameters.length - 1];
			return expression;
		}

	};

	protected final Function booleanAndFunction = new Function() {


	public String getName() {
			return "booleanAnd";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The boolean AND function must have at least 1 parameter.");
			return false;
		}

		// Returns null as soon as one argument is null and trueValue when every argument is
		// non-null. The values themselves are not inspected, so any non-null Thing counts as true.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Expression expression = null;
			for (int i = 0; i < parameters.length; ++i) {
				expression = parameters[i];
				if (expression == null) {
					return null;
				}
			}
			return trueValue;
		}

	};

	protected final Function booleanOrFunction = new Function() {

		public String getName() {
			return "booleanOr";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The boolean OR function must have at least 1 parameter.");
			return false;
		}

		// Returns trueValue at the first non-null argument, and null only when every argument is
		// null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Expression expression = null;
			for (int i = 0; i < parameters.length; ++i) {
				expression = parameters[i];
				if (expression != null) {
					return trueValue;
				}
			}
			return null;
		}
	};

	protected final Function lessThanFunction = new Function() {

		public String getName() {
			return "lessThan";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 2) {
				return true;
			}
			li.error("The lessThan function must have at least 2 parameters.");
			return false;
		}

		// The first argument is compared with each later non-null argument in turn, not each with
		// its neighbour, so lessThan(1, 5, 3) is true because 1 is below both. Null arguments
		// after the first are skipped, and an exception from compareTo is rethrown as a
		// BaseException carrying its text.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left < right);
			if (parameters[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The first argument to the less than function cannot be null.");
			}
			try {
				for (int i = 1; i < parameters.length; ++i) {
					if (parameters[i] != null) {
						int compare = parameters[0].compareTo(parameters[i]);
						if (compare >= 0) {
							return null;
						}
					}
				}
			} catch (Exception exception) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, exception.toString());
			}
		    return trueValue;
		}
	};

	protected final Function lessThanOrEqualFunction = new Function() {

		public String getName() {
			return "lessThanOrEqual";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 2) {
				return true;
			}
			li.error("The lessThanOrEqual function must have at least 2 parameters.");
			return false;
		}

		// Same scan as lessThan, but it fails only when the first argument compares greater than a
		// later one, so equal values pass.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left <= right);
			if (parameters[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the less than or equal function cannot be null.");
			}
			try {
				for (int i = 1; i < parameters.length; ++i) {
					if (parameters[i] != null) {
						int compare = parameters[0].compareTo(parameters[i]);
						if (compare > 0) {
							return null;
						}
					}
				}
			} catch (Exception exception) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, exception.toString());
			}
		    return trueValue;
		}

	};

	protected final Function greaterThanFunction = new Function() {

		public String getName() {
			return "greaterThan";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 2) {
				return true;
			}
			li.error("The greaterThan function must have at least 2 parameters.");
			return false;
		}

		// Fails as soon as the first argument compares less than or equal to a later non-null
		// argument.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left > right);
			if (parameters[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the greater than function cannot be null.");
			}
			try {
				for (int i = 1; i < parameters.length; ++i) {
					if (parameters[i] != null) {
						int compare = parameters[0].compareTo(parameters[i]);
						if (compare <= 0) {
							return null;
						}
					}
				}
			} catch (Exception exception) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, exception.toString());
			}
		    return trueValue;
		}

	};

	protected final Function greaterThanOrEqualFunction = new Function() {

		public String getName() {
			return "greaterThanOrEqual";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 2) {
				return true;
			}
			li.error("The greaterThanOrEqual function must have at least 2 parameters.");
			return false;
		}

		// Fails only when the first argument compares below a later non-null argument.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left >= right);
			if (parameters[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the greater than or equal function cannot be null.");
			}
			try {
				for (int i = 1; i < parameters.length; ++i) {
					if (parameters[i] != null) {
						int compare = parameters[0].compareTo(parameters[i]);
						if (compare < 0) {
							return null;
						}
					}
				}
			} catch (Exception exception) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, exception.toString());
			}
		    return trueValue;
		}

	};

	protected final Function addFunction = new Function() {

		public String getName() {
			return "add";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The add function must have at least 1 argument.");
			return false;
		}

		// All-null input yields null. Otherwise commonParamType must find at least two non-null
		// numeric operands, or the call throws with a description of the arguments; the type it
		// returns selects the branch, which fixes both the arithmetic and the result datatype.
		// Every branch skips null operands.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left + right);
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				// Starts from zero rather than from the first operand, which gives the same sum;
				// each double addend goes into a float accumulator, so the compound assignment
				// rounds to float after every step.
				float result = 0;
				for (int i = firstIndex; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result += parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "float", Float.toString(result));
			}
			case DOUBLE: {
				double result = 0;
				for (int i = firstIndex; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result += parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "double", Double.toString(result));
			}
			// The long and int branches use Java's fixed-width arithmetic, so a sum beyond the
			// type's range wraps around rather than failing.
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result += parameters[i].toLong();
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result += parameters[i].toInt();
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				// A first operand already of type INTEGER is used as it is, and any other is
				// rebuilt from its text. IntegerData.add takes each raw later operand, and the
				// final value is rebuilt through constructInteger.
				IntegerData result = ((parameters[firstIndex].getType() == ThingType.INTEGER) ?
										((IntegerData) parameters[firstIndex]) :
										((IntegerData) factory.constructInteger(parameters[firstIndex].toString())));
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = (result.add(parameters[i]));
					}
				}
				return factory.constructInteger(result.toString());
			}
			case DECIMAL: {
				// Operands are re-parsed from their text as BigDecimal, so the sum is exact: 0.1
				// plus 0.2 gives 0.3.
				BigDecimal result = new BigDecimal(parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = result.add(new BigDecimal(parameters[i].toString()));
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", result.toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in sum operations");
			}
		}
	};

	protected final Function subtractFunction = new Function() {

		public String getName() {
			return "subtract";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The subtract function must have at least 1 argument.");

			return false;
		}

		// Subtracts each later non-null operand from the first non-null one, left to right:
		// subtract(10, 3, 2) gives 5 and subtract(null, 10, 3) gives 7. Type selection, null
		// handling and errors match add.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left - right);
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				// Unlike add, the float branch starts from the first operand, because subtraction
				// is not symmetric.
				float result = (float) parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result -= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "float", Float.toString(result));
			}
			case DOUBLE: {
				double result = parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result -= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "double", Double.toString(result));
			}
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result -= parameters[i].toLong();
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result -= parameters[i].toInt();
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				IntegerData result = ((parameters[firstIndex].getType() == ThingType.INTEGER) ?
										((IntegerData) parameters[firstIndex]) :
										((IntegerData) factory.constructInteger(parameters[firstIndex].toString())));
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = result.subtract(parameters[i]);
					}
				}
				return factory.constructInteger(result.toString());
			}
			case DECIMAL: {
				BigDecimal result = new BigDecimal(parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = result.subtract(new BigDecimal(parameters[i].toString()));
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", result.toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in difference operations");
			}
		}
	};

	protected final Function multiplyFunction = new Function() {

		public String getName() {
			return "multiply";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The multiply function must have at least 1 argument.");
			return false;
		}

		// Multiplies each later non-null operand into the first non-null one under add's type
		// rules; int and long products wrap on overflow, while INTEGER and DECIMAL stay exact.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left * right);
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				float result = (float) parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result *= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "float", Float.toString(result));
			}
			case DOUBLE: {
				double result = parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result *= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "double", Double.toString(result));
			}
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result *= parameters[i].toLong();
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result *= parameters[i].toInt();
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				IntegerData result = ((parameters[firstIndex].getType() == ThingType.INTEGER) ?
										((IntegerData) parameters[firstIndex]) :
										((IntegerData) factory.constructInteger(parameters[firstIndex].toString())));
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = result.multiply(parameters[i]);
					}
				}
				return factory.constructInteger(result.toString());
			}
			case DECIMAL: {
				BigDecimal result = new BigDecimal(parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = result.multiply(new BigDecimal(parameters[i].toString()));
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", result.toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in product operations");
			}
		}

	};

	protected final Function divideFunction = new Function() {

		public String getName() {
			return "divide";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The divide function must have at least 1 argument.");
			return false;
		}

		// Divides the first non-null operand by each later one in turn and throws on a zero
		// divisor before using it. Only float and double keep their own type; every other common
		// type, integral ones included, is computed in BigDecimal and returned as decimal.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left / right);
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				float result = (float) parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						// The zero test is made on the double value, so a divisor of 0.0 or -0.0
						// throws instead of producing an infinity.
						if (parameters[i].toDouble() == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in divide function.");
						}
						result /= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "float", Float.toString(result));
			}
			case DOUBLE: {
				double result = parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						if (parameters[i].toDouble() == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in divide function.");
						}
						result /= parameters[i].toDouble();
					}
				}
				return factory.constructData(XML_SCHEMA + "double", Double.toString(result));
			}
			// Integral operands also reach this branch, so divide(1, 3) gives a decimal 0.333...
			// of 34 significant digits, rounded by MathContext.DECIMAL128, rather than an integer.
			default: {
				BigDecimal result = new BigDecimal(parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						BigDecimal divisor = new BigDecimal(parameters[i].toString());
						if (divisor.compareTo(BigDecimal.ZERO) == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in divide function.");
						}
						result = result.divide(divisor, MathContext.DECIMAL128);
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", result.toString());
			}
			}
		}
	};

	protected final Function divFunction = new Function() {


		public String getName() {
			return "div";
		}


		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The div function must have at least 1 argument.");
			return false;
		}

		// Integer division under the same operand rules as divide. Each step truncates toward
		// zero, as Java division and BigInteger.divide both do: div(7, 2) gives 3 and div(-7, 2)
		// gives -3. A zero divisor throws before it is applied.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}

			// Checked after commonParamType, so non-numeric input reports the operand description
			// first, and a float or decimal common type is rejected here.
			if (!common.isIntegral()) {
				throw new BaseException("Function call", "The div function applies only to integers.");
			}
			switch (common) {
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						if (parameters[i].toLong() == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in div function.");
						}
						result /= parameters[i].toLong();
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						if (parameters[i].toInt() == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in div function.");
						}
						result /= parameters[i].toInt();
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				BigInteger result = new BigInteger(parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						BigInteger divisor = new BigInteger(parameters[i].toString());
						if (divisor.compareTo(BigInteger.ZERO) == 0) {
							throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in div function.");
						}
						result = result.divide(divisor);
					}
				}
				return factory.constructInteger(result.toString());
			}
			default: {
				return Thing.invalid;
			}
			}
		}
	};

	protected final Function modFunction = new Function() {

		public String getName() {
			return "mod";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The mod function must have exactly 2 arguments.");
			return false;
		}

		// Takes exactly two operands and returns null if either is null. The type comes from
		// factory.determineNumericType rather than commonParamType, and only integral types are
		// accepted. The sign of the result follows the dividend, as Java's % and
		// BigInteger.remainder define it: mod(7, 3) gives 1 and mod(-7, 3) gives -1.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = (left % right);
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}

			ThingType common = factory.determineNumericType(parameters);
			if (!common.isIntegral()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "The mod function applies only to integers.");
			}
			switch (common) {
			case LONG: {
				long number = parameters[0].toLong();
				long modulo = parameters[1].toLong();
				// A zero modulus is reported as a BaseException before % is applied.
				if (modulo == 0) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in mod function");
				}
				return factory.constructLong(number % modulo);
			}
			case INT: {
				int number = parameters[0].toInt();
				int modulo = parameters[1].toInt();
				if (modulo == 0) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Divide by zero in mod function");
				}
				return factory.constructInt(number % modulo);
			}
			case INTEGER: {
				BigInteger number= new BigInteger (parameters[0].toString());
				BigInteger modulo = new BigInteger(parameters[1].toString());
				return factory.constructInteger(number.remainder(modulo).toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in mod operations");
			}
		}

	};

	protected final Function powFunction = new Function() {

		public String getName() {
			return "pow";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The pow function must have exactly 2 arguments.");
			return false;
		}

		// Computes in double whatever the numeric type, so pow(2, 10) returns the double 1024.0
		// rather than an int; a null operand gives null.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = pow(left, right);
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}

			ThingType common = factory.determineNumericType(parameters);
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}
			double number= parameters[0].toDouble();
			double power = parameters[1].toDouble();
			double result = Math.pow(number,  power);

			return factory.constructDouble(result);
		}

	};

	protected final Function maxFunction = new Function() {

		public String getName() {
			return "max";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The max function must have at least 1 argument.");
			return false;
		}

		// Picks the largest non-null operand in the common type, chosen as in add, so at least two
		// non-null numbers are needed: max(3, null, 7, 5) on ints gives 7, while max(4) alone
		// throws.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				float result = (float) parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						// The comparison is made in double, and the value chosen is narrowed back
						// to float.
						result = parameters[i].toDouble() > result ? (float) parameters[i].toDouble() : result;
					}
				}
				return factory.constructFloat(result);
			}
			case DOUBLE: {
				double result = parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toDouble() > result ? parameters[i].toDouble() : result;
					}
				}
				return factory.constructDouble(result);
			}
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toLong() > result ? parameters[i].toLong() : result;
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toInt() > result ? parameters[i].toInt() : result;
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				IntegerData max = ((parameters[firstIndex].getType() == ThingType.INTEGER) ?
						((IntegerData) parameters[firstIndex]) :
						((IntegerData) factory.constructInteger(parameters[firstIndex].toString())));
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						// IntegerData.compareTo takes the raw operand; when that operand is
						// larger, its text is rebuilt as an integer to become the new maximum.
						max = (max.compareTo(parameters[i]) < 0) ? ((IntegerData) factory.constructInteger(parameters[i].toString())) : max;
					}
				}
				return factory.constructInteger(max.toString());
			}
			case DECIMAL: {
				// Compares exact BigDecimal values and replaces the maximum only when strictly
				// larger, so on a tie the earlier operand's text is kept: max(2.0, 2.00) returns
				// 2.0.
				BigDecimal max = new BigDecimal (parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						BigDecimal toCompare = new BigDecimal(parameters[i].toString());
						if (max.compareTo(toCompare) < 0) {
							max = toCompare;
						}
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", max.toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in max operations");
			}
		}

	};

	protected final Function minFunction = new Function() {


		public String getName() {
			return "min";
		}


		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() >= 1) {
				return true;
			}
			li.error("The min function must have at least 1 argument.");
			return false;
		}
		// Mirror of max with the comparisons reversed: min(3, null, 7, 5) gives 3, ties keep the
		// earlier operand, and a single non-null operand throws.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			int firstIndex = findFirstNonNullParamIdx (parameters);

			if (firstIndex == -1) {
				return null;
			}

			ThingType common = commonParamType(parameters, 2);
			if (common == ThingType.INVALID) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP + this.getName () +
						descTypedParams(parameters));
			}
			switch (common) {
			case FLOAT: {
				float result = (float) parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toDouble() < result ? (float) parameters[i].toDouble() : result;
					}
				}
				return factory.constructFloat(result);
			}
			case DOUBLE: {
				double result = parameters[firstIndex].toDouble();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toDouble() < result ? parameters[i].toDouble() : result;
					}
				}
				return factory.constructDouble(result);
			}
			case LONG: {
				long result = parameters[firstIndex].toLong();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toLong() < result ? parameters[i].toLong() : result;
					}
				}
				return factory.constructLong(result);
			}
			case INT: {
				int result = parameters[firstIndex].toInt();
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						result = parameters[i].toInt() < result ? parameters[i].toInt() : result;
					}
				}
				return factory.constructInt(result);
			}
			case INTEGER: {
				IntegerData min = ((parameters[firstIndex].getType() == ThingType.INTEGER) ?
						((IntegerData) parameters[firstIndex]) :
						((IntegerData) factory.constructInteger(parameters[firstIndex].toString())));
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						min = (min.compareTo(parameters[i]) > 0) ? ((IntegerData) factory.constructInteger(parameters[i].toString())) : min;
					}
				}
				return factory.constructInteger(min.toString());
			}
			case DECIMAL: {
				BigDecimal min = new BigDecimal (parameters[firstIndex].toString());
				for (int i = firstIndex + 1; i < parameters.length; ++i) {
					if (null != parameters[i]) {
						BigDecimal toCompare = new BigDecimal(parameters[i].toString());
						if (min.compareTo(toCompare) > 0) {
							min = toCompare;
						}
					}
				}
				return factory.constructData(XML_SCHEMA + "decimal", min.toString());
			}
			default:
				// We should never get here
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Unexpected common numeric type in min operations");
			}
		}

	};

	protected final Function absFunction = new Function() {

		public String getName() {
			return "abs";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The abs function must have exactly 1 argument.");
			return false;
		}

		// Takes the single operand's own type rather than a common type; null gives null and a
		// non-numeric type throws. Integral types keep their width, so abs(-5) on an int gives int
		// 5, and a numeric type without its own branch is handled as int.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = abs(operand);
			if (parameters[0] == null) {
				return null;
			}

			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}
			Thing result = null;
			switch (common) {
			case FLOAT: {
				result = factory.constructFloat((float) Math.abs(parameters[0].toDouble()));
				break;
			}
			case DOUBLE: {
				result = factory.constructDouble(Math.abs(parameters[0].toDouble()));
				break;
			}
			case LONG: {
				result = factory.constructLong(Math.abs(parameters[0].toLong()));
				break;
			}
			case INT: {
				result = factory.constructInt(Math.abs(parameters[0].toInt()));
				break;
			}
			case INTEGER: {
				// Treats any Thing of type INTEGER as an IntegerData and rebuilds the result from
				// the text of its abs.
				IntegerData absVal = ((IntegerData)parameters[0]).abs();
				result = factory.constructInteger(absVal.toString());
				break;
			}
			case DECIMAL: {
				BigDecimal absVal = new BigDecimal(parameters[0].toString()).abs();
				result = factory.constructData(XML_SCHEMA + "decimal", absVal.toString());
				break;
			}
			default:
				result = factory.constructInt(Math.abs(parameters[0].toInt()));
				break;
			}

			return result;
		}

	};

	protected final Function ceilingFunction = new Function() {

		public String getName() {
			return "ceiling";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The ceiling function must have exactly 1 argument.");
			return false;
		}

		// Integral operands are returned unchanged, since they are already whole. FLOAT and DOUBLE
		// go through Math.ceil, and DECIMAL rounds toward positive infinity at scale 0, so 2.1
		// gives 3 and -2.1 gives -2.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			if (parameters[0] == null) {
				return null;
			}

			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}
			Thing result = null;
			switch (common) {
			case FLOAT: {
				result = factory.constructFloat((float) Math.ceil(parameters[0].toDouble()));
				break;
			}
			case DOUBLE: {
				result = factory.constructDouble(Math.ceil(parameters[0].toDouble()));
				break;
			}
			case LONG: {
				result = parameters[0];
				break;
			}
			case INT: {
				result = parameters[0];
				break;
			}
			case INTEGER: {
				result = parameters[0];
				break;
			}
			case DECIMAL: {
				BigDecimal ceilVal = (new BigDecimal (parameters[0].toString())).setScale(0, BigDecimal.ROUND_CEILING);
				result = factory.constructData(XML_SCHEMA + "decimal", ceilVal.toString());
				break;
			}
			default:
				result = parameters[0];
				break;
			}

			return result;
		}

	};

	protected final Function floorFunction = new Function() {

		public String getName() {
			return "floor";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The floor function must have exactly 1 argument.");
			return false;
		}

		// Same shape as ceiling but rounds toward negative infinity: decimal 2.9 gives 2 and -2.1
		// gives -3.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			if (parameters[0] == null) {
				return null;
			}

			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}
			Thing result = null;
			switch (common) {
			case FLOAT: {
				result = factory.constructFloat((float) Math.floor(parameters[0].toDouble()));
				break;
			}
			case DOUBLE: {
				result = factory.constructDouble(Math.floor(parameters[0].toDouble()));
				break;
			}
			case LONG: {
				result = parameters[0];
				break;
			}
			case INT: {
				result = parameters[0];
				break;
			}
			case INTEGER: {
				result = parameters[0];
				break;
			}
			case DECIMAL: {
				BigDecimal floorVal = (new BigDecimal (parameters[0].toString())).setScale(0, BigDecimal.ROUND_FLOOR);
				result = factory.constructData(XML_SCHEMA + "decimal", floorVal.toString());
				break;
			}
			default:
				result = parameters[0];
				break;
			}

			return result;
		}

	};

	protected final Function roundFunction = new Function() {

		public String getName() {
			return "round";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The round function must have exactly 1 argument.");
			return false;
		}

		// Rounds halves toward positive infinity in every branch. Math.round on FLOAT and DOUBLE
		// returns a long that is widened back to the operand's type, and DECIMAL adds 0.5 and then
		// floors, so 2.5 gives 3, -2.5 gives -2 and -2.6 gives -3.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			if (parameters[0] == null) {
				return null;
			}

			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}
			Thing result = null;
			switch (common) {
			case FLOAT: {
				result = factory.constructFloat(Math.round(parameters[0].toDouble()));
				break;
			}
			case DOUBLE: {
				result = factory.constructDouble(Math.round(parameters[0].toDouble()));
				break;
			}
			case LONG: {
				result = parameters[0];
				break;
			}
			case INT: {
				result = parameters[0];
				break;
			}
			case INTEGER: {
				result = parameters[0];
				break;
			}
			case DECIMAL: {
				BigDecimal roundVal = new BigDecimal(parameters[0].toString()).add(new BigDecimal("0.5")).setScale(0, BigDecimal.ROUND_FLOOR);
				result = factory.constructData(XML_SCHEMA + "decimal", roundVal.toString());
				break;
			}
			default:
				result = parameters[0];
				break;
			}

			return result;
		}

	};

	protected final Function sinFunction = new Function() {

		public String getName() {
			return "sin";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The sin function must have exactly 1 argument.");
			return false;
		}

		// Treats the operand as radians and returns a double whatever the input type; cos and tan
		// below follow the same rules.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = sin(operand);
			if (parameters[0] == null) {
				return null;
			}
			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}

			return factory.constructDouble(Math.sin(parameters[0].toDouble()));
		}

	};

	protected final Function cosFunction = new Function() {

		public String getName() {
			return "cos";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The cos function must have exactly 1 argument.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = cos(operand);
			if (parameters[0] == null) {
				return null;
			}
			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}

			return factory.constructDouble(Math.cos(parameters[0].toDouble()));
		}

	};

	protected final Function tanFunction = new Function() {

		public String getName() {
			return "tan";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The tan function must have exactly 1 argument.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// result = tan(operand);
			if (parameters[0] == null) {
				return null;
			}
			ThingType common = parameters[0].getType();
			if (!common.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, "Non-numeric argument to the numeric operation " + this.getName ());
			}

			return factory.constructDouble(Math.tan(parameters[0].toDouble()));
		}

	};

	private final Function currentDateTime = new Function() {

		public String getName() {
			return "currentDateTime";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 0) {
				return true;
			}
			li.error("The " + getName() + " function must not have any parameter.");
			return false;
		}

		// Reads the clock in UTC, so the value does not depend on the JVM's default time zone.
		// Calendar months start at 0, hence the +1; only whole seconds are copied.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
	        Calendar jdkDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	        DateTimeValue dateTime = new DateTimeValue(
	                     jdkDateTime.get(Calendar.YEAR),
	                     (byte)(jdkDateTime.get(Calendar.MONTH) + 1),
	                     (byte)jdkDateTime.get(Calendar.DATE),
	                     (byte)jdkDateTime.get(Calendar.HOUR_OF_DAY),
	                     (byte)jdkDateTime.get(Calendar.MINUTE),
	                     (byte)jdkDateTime.get(Calendar.SECOND),
	                     null,
	                     true);
	        return factory.constructData(dateTime);
		}

	};

	protected final Function addDayTimeDurationToDateTime = new Function() {

		public String getName() {
			return "addDayTimeDurationToDateTime";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The " + getName() + " function " +
					 "must have exactly 2 arguments.");
			return false;
		}

		// Both arguments go through the shared helpers, so a null or unconvertible argument throws
		// rather than giving null. The boolean passed to DateTimeValue.add is the only difference
		// from subtractDayTimeDurationFromDateTime, which passes false.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			DateTimeValue dateTime = getDateTimeValue (parameters[0], this);
			DurationValue duration = getDurationValue (parameters[1], this);
			return factory.constructData(dateTime.add(true, duration));
		}

	};

	protected final Function subtractDayTimeDurationFromDateTime = new Function() {

		public String getName() {
			return "subtractDayTimeDurationFromDateTime";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The " + getName() + " function " +
					 "must have exactly 2 arguments.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			DateTimeValue dateTime = getDateTimeValue (parameters[0], this);
			DurationValue duration = getDurationValue (parameters[1], this);
			return factory.constructData(dateTime.add(false, duration));
		}

	};

	protected final Function timeDiff = new Function() {

		public String getName() {
			return "timeDiff";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The " + getName() + " function " +
					 "must have exactly 2 arguments.");
			return false;
		}

		// Converts both arguments as datetimes and returns, wrapped as data, the result of
		// DateTimeValue.between called on the first with the second; a null argument throws.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			DateTimeValue dateTime1 = getDateTimeValue (parameters[0], this);
			DateTimeValue dateTime2 = getDateTimeValue (parameters[1], this);
			return factory.constructData(dateTime1.between(dateTime2));
		}

	};

	/*
	 * Return differences in durations in specified type 1) Hours 2) Minutes 3) Seconds
	 * Input: duration difference
	 *        H | h (fractional hours)
	 *        M | m (fractional minute)
	 *        S | s (fractioanl seconds)
	 */
	protected final Function durationTimeToDouble = new Function () {
		public String getName() {
			return "durationTimeToDouble";
		}
		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The " + getName() + " function " +
					"must have exactly 2 arguments.");
			return false;
		}

		// The unit argument is lower-cased, so H and h are the same unit, and any other unit
		// throws with a list of the allowed ones.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			/* Check input parameters that should be a duration and a string indicating
			 * the type of returned values (hours, minutes, seconds)
			 */
			DurationValue duration = getDurationValue (parameters[0], this);
			String timeType = parameters[1].toString().toLowerCase();
			if (! (timeType.equals ("h") || timeType.equals ("m") || timeType.equals ("s"))) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid duration unit:  " + timeType + ".  " +
						"Must be one of the following:  \n" +
						"H | h (hours)\n" +
						"M | m (minutes)\n" +
						"S | s (seconds)\n");
			}

			double result = 0;
			/* Since the time value in the duration is in hours, minutes, seconds and
			 * milliseconds, it is just a matter of having the fractional part
			 */
			double hours   = duration.getField(DateTimeValue.Field.HOUR);
			double minutes = duration.getField(DateTimeValue.Field.MINUTE);
			double seconds = duration.getField(DateTimeValue.Field.SECOND) + duration.getField(DateTimeValue.Field.SECOND_FRACTION)/1000f;
			if (timeType.equals ("h")) {
				result = hours + minutes/60f + seconds/3600f;
			} else if (timeType.equals("m")) {
				result = hours*60 + minutes + seconds/60f;
			} else if (timeType.equals("s")) {
				result = hours*3600 + minutes*60 + seconds;
			}
			return factory.constructData(new DoubleValue(result));
		}

	};

	protected final Function stringEqualIgnoreCase = new Function() {

		public String getName() {
			return "stringEqualIgnoreCase";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The stringEqualIgnoreCase function must have 2 arguments.");
			return false;
		}

		// Compares the texts with compareToIgnoreCase, so 'ABC' and 'abc' give trueValue; a null
		// argument gives null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			Thing result = null;
			int comp = parameters[0].toString().compareToIgnoreCase(parameters[1].toString());
			if (comp != 0) {
				return null;
			}
			result = trueValue;
			return result;
		}

	};

	protected final Function stringConcat = new Function() {

		public String getName() {
			return "stringConcat";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			return true;
		}

		// check accepts any argument count, including none, which gives an empty plain literal;
		// null arguments are skipped, so concat of 'a', null and 'b' gives 'ab'.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			int limit = parameters.length;
			Thing result = null;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < limit; ++i) {
				if (parameters[i] != null) {
					buffer.append(parameters[i].toString());
				}
			}
			result = factory.constructPlain(buffer.toString());
			return result;
		}

	};

	protected final Function listFunction = new Function() {

		public String getName() {
			return "list";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			return true;
		}

		// Joins the texts of the non-null arguments with single spaces and returns data with a
		// null datatype. A space is written before each non-null item after index 0, so (a, null,
		// b) gives 'a b'.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < parameters.length; ++i) {
				if (parameters[i] != null) {
					if (i > 0) {
						builder.append(' ');
					}
					builder.append(parameters[i].toString());
				}
			}
			return factory.constructData(null, builder.toString());
		}

	};

	/**
	 * Return the substring starting at a 1-based position, with an optional length.
	 */
	protected final Function substring = new Function() {

		public String getName() {
			return "substring";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			int length = (fc != null) ? fc.getArgumentCount() : 0;
			if (length != 2 && length != 3) {
				li.error("The substring function must have 2 or 3 arguments.");
				return false;
			}
			return true;
		}

		// Position and length are rounded to whole numbers; the position is 1-based and raised to
		// 1 if lower. A missing, null, zero or negative length means the rest of the string, and
		// an end past the string is cut to its length. Example: ('hello', 2, 3) gives 'ell',
		// ('hello', 0) gives 'hello', and ('hello', 6) gives null because the start lies past the
		// last character.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Thing result = null;
			Thing source = parameters[0];
			if (source == null) {
				return null;
			}
			String input = source.toString();
			source = parameters[1];
			if (source == null) {
				return null;
			}
			int begin = (int) Math.round(source.toDouble()) - 1; // zero orgin
			if (begin < 0) {
				begin = 0;
			}
			// Empty input always takes this path, since begin 0 exceeds -1, so the substring of an
			// empty string is null.
			if (begin > input.length() - 1) {
				return null;
			}
			int length = -1;
			if (parameters.length == 3) {
				source = parameters[2];
				if (source != null) {
					length = (int) Math.round(source.toDouble());
				}
			}
			if (length <= 0) {
			    length = input.length();
			}
			int end = begin + length;
			if (end > input.length()) {
				end = input.length(); // non standard feature
			}
			String output = input.substring(begin, end); // begin inclusive, end exclusive
			result = factory.constructPlain(output);
			return result;
		}

	};

	protected final Function stringLength = new Function() {

		public String getName() {
			return "stringLength";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The stringLength function must have 1 argument.");
			return false;
		}

		// Counts UTF-16 code units through String.length, so a character outside the Basic
		// Multilingual Plane counts as two.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null) {
				return null;
			}
			Thing result = null;
			String str = parameters[0].toString();
			result  = factory.constructInt (str.length());
			return result;
		}

	};

	protected final Function normalizeSpace = new Function() {

		public String getName() {
			return "normalizeSpace";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The normalizeSpace function must have 1 argument.");
			return false;
		}

		// Trims both ends and then collapses each run of whitespace to one space: ' a', tab,
		// newline, ' b ' gives 'a b'.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null) {
				return null;
			}
			Thing result = null;
			String str = parameters[0].toString();
			str = str.trim();
			str = str.replaceAll("\\s+", " ");
			result = factory.constructPlain(str);
			return result;
		}

	};

	protected final Function upperCase = new Function() {

		public String getName() {
			return "upperCase";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The upperCase function must have 1 argument.");
			return false;
		}

		// The no-argument toUpperCase uses the default locale, so some letters can map differently
		// under different locales; lowerCase below works the same way.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null) {
				return null;
			}
			Thing result = null;
			result = factory.constructPlain(parameters[0].toString().toUpperCase());
			return result;
		}

	};

	protected final Function lowerCase = new Function() {

		public String getName() {
			return "lowerCase";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			li.error("The lowerCase function must have 1 argument.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null) {
				return null;
			}
			Thing result = null;
			result = factory.constructPlain(parameters[0].toString().toLowerCase());
			return result;
		}

	};

	// substring
	protected final Function contains = new Function() {

		public String getName() {
			return "contains";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The contains function must have 2 arguments.");
			return false;
		}

		// A case-sensitive substring test; an empty second argument is contained in every string
		// and so gives trueValue.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner  = parameters[1].toString();
			if (!outter.contains(inner)) {
				return null;
			}
			return trueValue;
		}

	};

	// substring
	protected final Function containsIgnoreCase = new Function() {

		public String getName() {
			return "containsIgnoreCase";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The containsIgnoreCase function must have 2 arguments.");
			return false;
		}

		// Lower-cases both texts with the default locale before the substring test.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner  = parameters[1].toString();
			if (!outter.toLowerCase().contains(inner.toLowerCase())) {
				return null;
			}
			return trueValue;
		}

	};

	// can be done with substring
	protected final Function startsWith = new Function() {

		public String getName() {
			return "startsWith";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The startsWith function must have 2 arguments.");
			return false;
		}

		// An empty prefix matches any string; endsWith below treats an empty suffix the same way.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner = parameters[1].toString();
			if (!outter.startsWith(inner)) {
				return null;
			}
			return trueValue;
		}

	};

	// can be done with substring
	protected final Function endsWith = new Function() {

		public String getName() {
			return "endsWith";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The endsWith function must have 2 arguments.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner  = parameters[1].toString();
			if (!outter.endsWith(inner)) {
				return null;
			}
			return trueValue;
		}

	};

	protected final Function substringBefore = new Function() {

		public String getName() {
			return "substringBefore";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The substringBefore function must have 2 arguments.");
			return false;
		}


		// Returns the text before the first occurrence of the separator, or an empty plain literal
		// when it is absent. Example: ('key=value', '=') gives 'key'.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner = parameters[1].toString();
			int index = outter.indexOf(inner);
			String result;
			if (index == -1) {
				result = "";
			} else {
				result = outter.substring(0, index);
			}
			return factory.constructPlain(result);
		}

	};

	protected final Function substringAfter = new Function() {

		public String getName() {
			return "substringAfter";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The substringAfter function must have 2 arguments.");
			return false;
		}

		// Returns the text after the first occurrence of the separator: ('a=b=c', '=') gives
		// 'b=c'; an absent separator gives an empty plain literal.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String outter = parameters[0].toString();
			String inner = parameters[1].toString();
			int index = outter.indexOf(inner);
			String result;
			if (index == -1) {
				result = "";
			} else {
				result = outter.substring(index + inner.length());
			}
			return factory.constructPlain(result);
		}
	};

	protected final Function matches = new Function() {

		public String getName() {
			return "matches";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The matches function must have 2 arguments.");
			return false;
		}

		// The second argument is a Java regular expression that must match the whole first text,
		// not a part of it, so ('abc', 'b') gives null and ('abc', '.b.') gives trueValue. A
		// malformed pattern raises PatternSyntaxException.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String input = parameters[0].toString();
			String expression = parameters[1].toString();
			if (!input.matches(expression)) {
				return null;
			}
			return trueValue;
		}

	};

	protected final Function regex = new Function() {

		public String getName() {
			return "regex";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The matches function must have 2 arguments.");
			return false;
		}

		// Compiles the pattern on every call and requires a whole-text match. On a match, each
		// capture group from 1 upward goes into an array that MultiValueUtilities.serialize turns
		// into text, wrapped as a URL-encoded serialized string value. A group that took no part
		// in the match is stored as null, and a pattern without groups gives an empty array. A
		// serialization failure becomes a BaseException.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String in_literal = parameters[0].toString();
			String expr = parameters[1].toString();
			Pattern p = Pattern.compile(expr);
			Matcher m = p.matcher(in_literal);
			if (m.matches()) {
				int count = m.groupCount();
				String groups[] = new String[count];
				for (int i = 0; i < count; ++i) {
					String group = m.group(i + 1);
					groups[i] = group;
				}
				String result_str = null;
				try {
					result_str = MultiValueUtilities.serialize(groups);
				} catch (Exception excep) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, excep.getMessage());
				}
				return factory.constructData(new SerializedStringValue(result_str, SerializedStringValue.SerializeValuesType.URLENCODE_STR));
			} else
				return null; // not exact match on whole expression
		}

	};

	protected final Function replace = new Function() {

		public String getName() {
			return "replace";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 3) {
				return true;
			}
			li.error("The replace function must have 3 arguments.");
			return false;
		}

		// Applies String.replaceAll, so the second argument is a regular expression and the third
		// can refer to groups as $1, needing a backslash before a literal dollar or backslash.
		// Example: input 'a1b22' with pattern \d+ and replacement '#' gives 'a#b#'.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null ||
					parameters[2] == null) {
				return null;
			}
			String input = parameters[0].toString();
			String expression = parameters[1].toString();
			String replacement = parameters[2].toString();
			String modified = input.replaceAll(expression, replacement);
			return factory.constructPlain(modified);
		}

	};

	protected final Function lastIndexOf = new Function() {

		public String getName() {
			return "lastIndexOf";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The lastIndexOf function must have 2 arguments.");
			return false;
		}

		// Returns a 0-based index, or -1 when the search text is absent, unlike substring, whose
		// positions are 1-based: ('a/b/c', '/') gives 3.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			String input = parameters[0].toString();
			String search = parameters[1].toString();
			return factory.constructInt(input.lastIndexOf(search));
		}

	};

	/**
	 * Builds a string literal from all arguments through message, so the call's notrim attribute
	 * controls trimming; check accepts any argument count.
	 */
	protected class MakeStringFunction implements Function, TextContentEnabled {

		public MakeStringFunction () {
		}

		public String getName() {
			return "makeString";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			return true;
		}
		public Thing call(Thing[] parameters, FunctionCall fc) {
			String msg = message(parameters, fc);
			return factory.constructString(msg);
		}
	}

	protected final Function makeString = new MakeStringFunction();

	// Returns true if the RDF list given as the first argument contains the
	// second argument.
	protected final Function listContainsFunction = new Function() {

		public String getName() {
			return "listContains";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The listContains function must have 2 arguments.");
			return false;
		}

		// Fills the static RDF assets on first use. The fields are static, so the assets built by
		// the first group's factory are then shared by every instance.
		private void init () {
			// Let's assert RDF list names
			if(assetRdf8first == null) {
				assetRdf8first = factory.constructAsset(URI_RDF_FIRST);
			}
			if(assetRdf8rest == null) {
				assetRdf8rest = factory.constructAsset(URI_RDF_REST);
			}
			if(assetRdf8nil == null) {
				assetRdf8nil = factory.constructAsset(URI_RDF_NIL);
			}
		}

		// Compares by reference, so a predicate matches only when its asset is the very object
		// held in the static field; a null on either side is never a match.
		private boolean sameAsset(Asset s, Asset p) {
			if (s != null && p != null) {
				if (s == p) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		// Walks the RDF list one node at a time from the node in the first argument. It returns
		// trueValue when some rdf:first object is the same object as the second argument, and null
		// at rdf:nil, at a node without rdf:rest, or when a cycle is found. Items are compared by
		// reference, not by value.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null || parameters[1] == null) {
				return null;
			}
			init ();
			// Facts come from the query fact base of the call's ReteNet, so the call must carry
			// one.
			QueryFactBase queryBase = fc.getReteNet().getQueryFactBase(null);

			/* listHead is used only to allow check to see whether the list is circular */
			Thing listHead = parameters[0];
			Thing listCurrent = parameters[0];
			boolean leftAdvanceOne = true;
			boolean rightAdvanceOne = true;
			Fact[] leftResult = null;
			Fact[] rightResult = null;

			for (;;) {
				// Extract the current item from the list and compare it to the comparison value.
				leftResult = stepList(queryBase, listCurrent);
				if (leftResult[0] != null && leftResult [0].getObject() == parameters [1]) {
					return trueValue;
				}

				// move to the next list item, or quit
				if (leftResult [1] == null) {
					return null;
				}

				// Reaching rdf:nil means every item has been checked without a match.
				if (leftResult[1].getObject() == assetRdf8nil) {
					return null;
				}
				listCurrent = leftResult [1].getObject(); // advance one.

				/*
				 * Determine whether the list being scanned is circular.
				 * We move both the leftAdvance (first pointer) and rightAdvanceOne (the second
				 * pointer) and look for the point in the list where both pointers point to the
				 * same element.
				 */
				if (leftAdvanceOne) {
					// listCurrent moves one node per pass, while listHead, started at the head,
					// moves up to two nodes and tests the item of each node it visits. If the two
					// meet, the list loops back on itself and the search stops with null. Example:
					// a list whose third rest points back to its first node makes them meet within
					// a few passes instead of looping forever.
					if (rightAdvanceOne) {
						rightResult = stepList(queryBase, listHead);
						if (rightResult[0] != null && rightResult [0].getObject() == parameters [1]) {
							return trueValue;
						}// end of check at all of second pointer

						// A node with no rdf:rest under the second pointer turns off the whole
						// cycle check, while reaching rdf:nil only stops that pointer from
						// advancing; in both cases the first pointer alone decides the outcome.
						if (rightResult [1] == null) {
							leftAdvanceOne = false;
						} else if (rightResult [1].getObject() == assetRdf8nil) {
							rightAdvanceOne = false;
						} else {
							listHead = rightResult [1].getObject(); // advance one.
						}
					} // end of second pointer if active

					if ((rightAdvanceOne) && (leftAdvanceOne)) {
						rightResult = stepList(queryBase, listHead);
						if (rightResult[0] != null && rightResult [0].getObject() == parameters [1]) {
							return trueValue;
						}// end of check at all of second pointer

						if (rightResult [1] == null) {
							leftAdvanceOne = false;
						} else if (rightResult [1].getObject() == assetRdf8nil) {
							rightAdvanceOne = false;
						} else {
							listHead = rightResult [1].getObject(); // advance one.
						}
					}

					// End of second pointer check
					if ((rightAdvanceOne) && (listCurrent == listHead))
					{
						return null;
					}
				} // End of if leftAdvance if active
			} // end of forever for loop
		} // end of call

		/*
		 Find the first and rest item from the list head.
		*/
		private Fact[] stepList(QueryFactBase queryBase, Expression listCurrent) {
			// Returns a pair of facts for one list node: index 0 holds its rdf:first fact and
			// index 1 its rdf:rest fact, and either stays null when absent.
			Fact[] results = new Fact[2];		// Fact[0] is first, Fact[1] is rest
			results[0] = null;
			results[1] = null;
			Fact fact = null;
			Clump matches = queryBase.getMatches(SlotPosition.SUBJECT, listCurrent);

			//bailout if cannot find subject itself!
			if (matches == null || matches.size() <= 0) {
				// A node that is the subject of no fact yields two nulls, which call treats as the
				// end of the list.
				baseLog.info(MSG_LIST_STRUCTURE_NOTCOMPLETED + listCurrent);
				return results;
			}

			Iterator<Token> iter = matches.iterator();
			Token token = null;

			while (iter.hasNext()) {
				token = iter.next();
				fact = token.getFact();

				/*
				 * Since first and rest are not always supplied in the query
				 * data set, error could occur due to missing properties in
				 * input query data set.
				 */
				if (fact == null) {
					// A token without a fact stops the scan but keeps whatever was found before
					// it.
					baseLog.info(MSG_LIST_STRUCTURE_NOTCOMPLETED);
					break; // bailout!
				}

				if (sameAsset(fact.getPredicate().toAsset(), assetRdf8first)) {
					/*
					 * Only the first rdf:first match is kept.
					 */
					if (results[0] == null) {
						results[0] = fact;
					}
				} else if ((sameAsset(fact.getPredicate().toAsset(), assetRdf8rest)) &&
						(results[1] == null)) {
					results[1] = fact; // only the first rdf:rest match is kept.
				}
			} // end of while loop
			return results;
		} // end of stepList
	};

	/**
	 * Returns true if the RDF list given as the first argument does not contain
	 * the second argument.
	 */
	private final Function notListContainsFunction = new Function() {
		public String getName() {
			return "notListContains";
		}

		public boolean check(LoggerInterface li, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			li.error("The listContains function must have 2 arguments.");
			return false;
		}

		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// Negates listContains, so a null argument, which makes listContains return null,
			// yields trueValue here.
			return listContainsFunction.call(parameters, fc) == null ? trueValue : null;
		}
	};
	
	/**
	 * If input is a plain-literal with a language tag, return just the literal part
	 */
	private final Function plainLiteralString = new Function() {
		public String getName() {  return "plainLiteralString"; }
		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 1 argument.");
			return false;
		}
		// When Language.extractLangFromPlain finds a tag, the text is cut at its last @ and
		// returned as a string literal, so text 'chat@fr' whose tag is found becomes 'chat'.
		// Without a tag, the argument Thing itself is returned unchanged.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Thing result = null;
			Thing thing = parameters[0];
			if (thing == null) {
				return null;
			}
			String str = thing.toString();
			String lang = Language.extractLangFromPlain(str);
			if(lang == null){
				return thing;
			}
			str = str.substring(0,str.lastIndexOf("@"));
			result = factory.constructString(str);
			return result;
		}
	};
	
	/*
	 *  Return the language code for the literal plain construct.  
	 *  Returns "" if there is no language code.
	 */ 
	private final Function plainLiteralLang = new Function() {
		public String getName() {
			return "plainLiteralLang";
		}
		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 1 argument.");
			return false;
		}
		// Returns the tag found by Language.extractLangFromPlain as a string literal, or an empty
		// string literal when there is none; only a null argument gives null.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			Thing result = null;			
			if (parameters[0] == null) {
				return null;
			}
			String plainLiteral = parameters[0].toString();

			String lang = Language.extractLangFromPlain(plainLiteral);
			if (lang != null) {
				result = factory.constructString(lang);
			} else {
				result = factory.constructString("");
			}
			return result;
		}
	}; 
	
	/**Given a plain literal (string)
	 * return integer
	 */
	private final Function plainToInt = new Function() {
		public String getName() {
			return "plainToInt";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 1 argument.");
			return false;
		}
		// Accepts only PLAIN-typed arguments. The text goes to Integer.parseInt, which allows an
		// optional sign but no spaces, decimal point or values outside int range: '42' and '-7'
		// parse, while ' 42', '4.2' and '3000000000' throw a BaseException carrying the parse
		// error and the argument.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			Thing thing = parameters[0];
			Thing result = null;
			if (thing == null) { return result; }
			if (thing.getType() != ThingType.PLAIN) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"input parameter " + thing + " is not a plain literal");
			}
			String str = ((PlainData)thing).toString();
			try {
				int intValue = Integer.parseInt(str);
				result = factory.constructInt(intValue);
			} catch (Exception exception) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						 exception.toString() + " : " + thing);
			}
			return result;
		}
	};


	/*
	 * Returns true if two typed literal values are equal.
	 */
	private final Function dtEq = new Function() {
		public String getName() {
			return "dtEq";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			} else {
				linker.error("The " + getName() + " function must have exactly 2 argument.");
				return false;
			}
		}

		public Thing call(Thing[] parameters, FunctionCall fc) {
			// Delegates to owl2RlDtEq: integral and decimal values compare by value, and strings
			// and datetimes compare by text.
			return owl2RlDtEq (parameters);
		}

	};

	/**
	 * Returns true if two typed literal values are not equal.
	 */
	private final Function dtDiff = new Function() {
		public String getName() {
			return "dtDiff";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 2 argument.");
			return false;
		}
		public Thing call(Thing[] parameters, FunctionCall fc) {
			// The negation of dtEq, so two nulls give null here, because dtEq treats them as
			// equal, and exactly one null gives trueValue.
			if (owl2RlDtEq (parameters) == null) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * Returns true if the second argument is a valid literal of the datatype
	 * given as the first argument.
	 */
	private final Function validLiteralGivenType = new Function() {
		public String getName() {
			return "validLiteralGivenType";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 2 argument.");
			return false;
		}
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// Returns trueValue when the second argument's text parses as the datatype named by
			// the first; a badly shaped argument throws inside literalOfGivenType.
			return literalOfGivenType(parameters, "validLiteralGivenType");
		}
	};

	/**
	 * Returns true if the second argument is not a valid literal of the datatype
	 * given as the first argument.
	 */
	private final Function invalidLiteralGivenType = new Function() {
		public String getName() {
			return "invalidLiteralGivenType";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 2 argument.");
			return false;
		}
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			// Only a null from literalOfGivenType becomes trueValue. Its exceptions, for a first
			// argument that is no datatype asset or a second whose type has no schema datatype,
			// still propagate and do not count as invalid.
			if (literalOfGivenType(parameters, "invalidLiteralGivenType") == null) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * Return the hex MD5 digest of the argument, ignoring anything up to the
	 * first colon.
	 */
	private final Function cryptoMD5 = new Function() {
		public String getName() {
			return "cryptoMD5";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 1 argument.");
			return false;
		}

		// Splits at the first colon only and hashes the remainder, so 'a:b:c' hashes 'b:c', and
		// text without a colon is hashed whole. getBytes uses the platform default charset. Each
		// of the 16 digest bytes is masked to 0..255 and written as two lowercase hex digits,
		// padded with 0 where toHexString gives one, so the result is 32 characters.
		public Thing call(Thing[] parameters, FunctionCall fc) {
			if (parameters[0] == null) {
				return null;
			}
			String source = parameters[0].toString();
			String[] pieces = source.split(":", 2);
			source = (pieces.length == 1) ? pieces[0] : pieces[1];
			StringBuffer sb = new StringBuffer();
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(source.getBytes());
				for (int i = 0; i < messageDigest.length; ++i) {
					String buf = Integer.toHexString(messageDigest[i] & 0xFF);
					if (buf.length() == 1)
						sb.append('0');
					sb.append(buf);
				}
			} catch (NoSuchAlgorithmException e) {
			}
			return factory.constructPlain(sb.toString());
		}
	};


	/*
	 * Return Day of week
	 * @param: date - XSD DateTime
	 */
	private final Function dayOfWeek = new Function() {
		public String getName() {
			return "dayOfWeek";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 1) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 1 argument.");
			return false;
		}
		// Uses Zeller's congruence, whose result 0 means Saturday, hence the list starts with
		// Saturday. A null argument, or one with no datetime form, throws. Only year, month and
		// day are read, so the time of day is ignored.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			String[] dayList = {"Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};

			if (parameters[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					"Invalid input for function " + getName() + "(" + parameters[0] + ")");			}
			DateTimeValue dateTime = parameters [0].toDateTime();
			if (dateTime == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "(" + parameters[0] + ")");
			}
			int y = dateTime.getYear();
			int m = dateTime.getMonth();
			int d = dateTime.getDay();


			// January and February count as months 13 and 14 of the previous year, as the
			// congruence requires.
			if (m < 3) {
			   m += 12;
			   y--;
			}

			// k is the year within its century and j the century: year 2345 gives k 45 and j 23.
			int k = (y % 100);
			int j = (int)(y / 100);

			// Zeller's congruence
			int dayofWeekZeller = (d + 26 * (m + 1) / 10 + k + (k / 4) + (j / 4) + 5 * j) % 7;

			// For non-negative years every term is non-negative, so the remainder lies in 0..6 and
			// indexes dayList directly.
			Thing result = factory.constructString(dayList[dayofWeekZeller]);
			return result;
		}
	};

	/*
	 * Return age by year.
	 * @param: date - XSD DateTime
	 */
	private final Function ageByYear = new Function() {
		public String getName() {
			return "ageByYear";
		}

		public boolean check(LoggerInterface linker, FunctionCall fc) {
			if (fc != null && fc.getArgumentCount() == 2) {
				return true;
			}
			linker.error("The " + getName() + " function must have exactly 2 arguments.");
			return false;
		}
		// Counts completed years from the first datetime to the second using only year, month and
		// day; a reference earlier than the birth throws. Example: birth year 10, month 6, day 15
		// against reference year 40, month 6, day 14 gives 40 minus 10, that is 30, reduced to 29
		// because the day has not been reached; reference day 15 gives 30.
		public Thing call(Thing[] parameters, FunctionCall fc) throws BaseException {
			if (parameters[0] == null || parameters[1] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					"Invalid input for function " + getName() + "(" + parameters[0] + "," + parameters[1] + ")");
			}
			DateTimeValue birth = parameters [0].toDateTime();
			DateTimeValue ref = parameters [1].toDateTime();
			if (birth == null || ref == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "(" + parameters[0] + "," + parameters[1] + ")");
			}
			int by = birth.getYear();
			int ey = ref.getYear();
			byte m = birth.getMonth();
			byte m2 = ref.getMonth();
			byte d1 = birth.getDay();
			byte d2 = ref.getDay();
			// A reference on the same day as the birth is allowed and gives 0.
			if (by > ey || (by == ey && m > m2) || (by == ey && m == m2 && d1 > d2)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					"Invalid input for function " + getName() + "(" + parameters[0] + "," + parameters[1] + "). End date less than birthdate");
			}
			long age = ey - by;
			if (m > m2) {
				--age;
			} else if (m == m2 && d1 > d2) {
				--age;
			}
			return factory.constructInt((int)age);
		}
	};

	/**
	 * Check that the second parameter is a valid literal of the datatype
	 * named by the first parameter.
	 * @return trueValue if valid, null otherwise
	 */
	protected Thing literalOfGivenType(Thing[] parameters, String functionName) throws BaseException {
		// Requires exactly two parameters: the first a SMALL_ASSET naming a datatype, the second a
		// Thing whose type has a datatype in the factory's schema; otherwise it throws. The second
		// parameter's text is rebuilt as data of the named datatype, and an invalid result in
		// either form, the Thing.invalid sentinel or an INVALID type, gives null.
		if (parameters.length == 2) {
			/* The first parameter represents a datatype and is a small asset */
			if (parameters [0].getType() != ThingType.SMALL_ASSET) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					functionName + " expects first parameter to be represent a data type");
			}
			if (parameters[1].getType().getDataType(factory.getSchema()) == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					functionName + " expects second parameter to be data value");
			}
			SmallAsset smallAsset = (SmallAsset) parameters[0];
			String uri = smallAsset.getURI(factory).toString();
			Data data = factory.constructData(uri, parameters[1].toString());
			if (data == Thing.invalid) {
				return null;
			} else if (data.getType() == ThingType.INVALID) {
				return null;
			} else {
				return trueValue;
			}
		} else {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					functionName + " expects 2 parameters");
		}
	}

	/**
	 * Shared by every instance of the class and filled by the init of listContains; they stay null
	 * until the first listContains call.
	 */
	static Asset assetRdf8first;
	static Asset assetRdf8rest ;
	static Asset assetRdf8nil ;
}
