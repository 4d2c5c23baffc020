/*
 * Enumerates the value kinds the thing layer handles: XSD built-in datatypes, named and blank
 * assets, references and plain values. Each constant carries a textual form and overrides only the
 * predicates that differ from the defaults, which chain: isPartiallyOrdered falls back to
 * isTotallyOrdered, then isNumeric, then isIntegral. getCommonNumericType picks the type two
 * numeric operands widen to, or INVALID when none exists. The ordinal doubles as a numeric type
 * code, so getType and deserializeThing depend on declaration order and reordering constants
 * changes what stored codes mean. getDataType resolves a constant to the matching DataType held by
 * a BaseSchema.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.kxsd.DataType;

/**
 * Metadata on data-types
 *
 */
public enum ThingType {
	/**
	 * Not an XSD type, so getName gives the bare "invalid", getAsset returns null and getDataType
	 * keeps its null default; every numeric and ordering predicate is false.
	 */
	INVALID("invalid") {
		@Override
		public boolean isXSD() {
			return false;
		}
	},
	// --- basic XSD types ---
	// strings
	STRING("string") {
		// String-like constants only flag isXsdString; since the ordering defaults derive from
		// isIntegral, none of them counts as ordered.
		@Override
		public boolean isXsdString() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema) { return schema.xsd8stringType; }

	},
	NORMALIZEDSTRING("normalizedString") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8normalizedStringType; }

	},
	TOKEN("token") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8tokenType; }

	},
	LANGUAGE("language") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8languageType; }

	},
	NAME("Name") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8NameType; }

	},
	NCNAME("NCName") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8NCNameType; }

	},
	NMTOKEN("NMTOKEN") {
		@Override
		public boolean isXsdString() { return true; }
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8NMTOKENType; }

	},
	// boolean
	BOOLEAN("boolean") {
		// Overrides nothing but getDataType, so every predicate keeps its false default.
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8booleanType; }
	},
	// decimal and floating-point numbers
	DECIMAL("decimal") {
		// Numeric but not integral; through the default chain this makes DECIMAL both totally and
		// partially ordered.
		@Override
		public boolean isNumeric() { return true; }
		
		// DECIMAL absorbs itself and any integral type: DECIMAL with INT gives DECIMAL, with FLOAT
		// gives INVALID.
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			return (type.isIntegral() || type == DECIMAL) 
					? DECIMAL
					: INVALID;
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8decimalType; }

	},
	FLOAT("float") {
		@Override
		public boolean isNumeric() { return true; }
		
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// FLOAT combines only with itself; FLOAT with DOUBLE gives INVALID in either order.
			return (type == FLOAT) ? FLOAT : INVALID;
		}	
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8floatType; }

	},
	DOUBLE("double") {
		@Override
		public boolean isNumeric() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			return (type == DOUBLE) ? DOUBLE : INVALID;
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8doubleType; }

	},
	// timestamps
	DURATION("duration") {
		// Partially but not totally ordered, because isTotallyOrdered still derives from
		// isNumeric, which is false here.
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8durationType; }

	},
	DATETIME("dateTime") {
		// DATETIME and DATETIMESTAMP are the only constants flagged isXsdDateTime.
		@Override
		public boolean isXsdDateTime() { return true; }
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8dateTimeType; }

	},
	DATETIMESTAMP("dateTimeStamp") {
		@Override
		public boolean isXsdDateTime() { return true; }
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8dateTimeStampType; }

	},
	TIME("time") {
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8timeType; }

	},
	DATE("date") {
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8dateType; }

	},
	// partial timestamps
	GYEARMONTH("gYearMonth") {
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8gYearMonthType; }

	},
	GYEAR("gYear") {
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8gYearType; }

	},
	GMONTHDAY("gMonthDay") {
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8gMonthDayType; }

	},
	GDAY("gDay") {
		@Override
		public boolean isPartiallyOrdered() { return true; }

		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8gDayType; }

	},
	GMONTH("gMonth") {
		@Override
		public boolean isPartiallyOrdered() { return true; }

		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8gMonthType; }

	},
	// binary
	HEXBINARY("hexBinary") {
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8hexBinaryType; }

	},
	BASE64BINARY("base64Binary") {
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8base64BinaryType; }
	},
	// URIs
	ANYURI("anyURI") {
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8anyURIType; }

	},
	// qualified names
	QNAME("QName") {
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8QNameType; }

	},
	// notations
	NOTATION("NOTATION") { //TODO: review this one -- not clear what is intended with this one
		@Override
		public boolean isPartiallyOrdered() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8NOTATIONType; }

	},
	// lists
	LIST("list") {
	
	},
	// --- named assets ---
	SMALL_ASSET("small named asset") {
		// Non-XSD, so getName has no "xsd:" prefix and getAsset returns null.
		@Override
		public boolean isXSD() { return false; }
	},
	LARGE_ASSET("large named asset") {
		@Override
		public boolean isXSD() { return false; }
	},
	BLANK_ASSET("blank asset") {
		@Override
		public boolean isXSD() { return false; }		
	},
	// --- common integral types ---
	INTEGER("integer") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// DECIMAL wins; any other integral type widens to the unbounded INTEGER, e.g. INTEGER
			// with BYTE gives INTEGER, with DOUBLE gives INVALID.
			return (type == DECIMAL) ? DECIMAL :
				   (type.isIntegral()) ? INTEGER :
					   INVALID;
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8integerType; }

	},
	LONG("long") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// Fixed-width types up to LONG collapse to LONG; everything else goes to the shared
			// helper, so UNSIGNEDLONG gives INTEGER and DECIMAL gives DECIMAL.
			switch (type) {
				case BYTE:
				case UNSIGNEDBYTE:
				case SHORT:
				case UNSIGNEDSHORT:
				case INT:
				case UNSIGNEDINT:
				case LONG:
					return LONG;
				default:
					return getBasicCommonIntegralType(type);
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema) { return schema.xsd8longType; }
	},
	INT("int") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// Types no wider than INT stay INT; the helper handles the rest, e.g. INT with
			// UNSIGNEDINT gives LONG and INT with LONG gives LONG.
			switch (type) {
				case BYTE:
				case UNSIGNEDBYTE:
				case SHORT:
				case UNSIGNEDSHORT:
				case INT:
					return INT;
				default:
					return getBasicCommonIntegralType(type);
			}
		}

		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8intType; }

	},
	SHORT("short") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8shortType; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// Fully delegated; SHORT with BYTE reaches the helper's default branch and yields INT.
			return getBasicCommonIntegralType(type);
		}
	},
	BYTE("byte") {
		@Override
		public boolean isIntegral() { return true; }
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8byteType; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			return getBasicCommonIntegralType(type);
		}
	},
	NONPOSITIVEINTEGER("nonPositiveInteger") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// Same rule as INTEGER: DECIMAL stays DECIMAL, any integral partner gives INTEGER.
			switch (type) {
				case DECIMAL:
					return DECIMAL;
				default:
					return (type.isIntegral()) ? INTEGER : INVALID;
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8nonPositiveIntegerType; }

	},
	NEGATIVEINTEGER("negativeInteger") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			switch (type) {
				case DECIMAL:
					return DECIMAL;
				default:
					return (type.isIntegral()) ? INTEGER : INVALID;
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8negativeIntegerType; }

	},
	NONNEGATIVEINTEGER("nonNegativeInteger") {
		@Override
		public boolean isIntegral() { return true; }
		
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			switch (type) {
				case DECIMAL:
					return DECIMAL;
				default:
					return (type.isIntegral()) ? INTEGER : INVALID;
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8nonNegativeIntegerType; }

	},
	POSITIVEINTEGER("positiveInteger") {
		@Override
		public boolean isIntegral() { return true; }
		
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			switch (type) {
				case DECIMAL:
					return DECIMAL;
				default:
					return (type.isIntegral()) ? INTEGER : INVALID;
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8positiveIntegerType; }

	},
	UNSIGNEDBYTE("unsignedByte") {
		@Override
		public boolean isIntegral() { return true; }
		
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			return getBasicCommonIntegralType(type);
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8unsignedByteType; }

	},
	UNSIGNEDSHORT("unsignedShort") {
		@Override
		public boolean isIntegral() { return true; }

		@Override
		public ThingType getCommonNumericType(ThingType type) {
			return getBasicCommonIntegralType(type);
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8unsignedShortType; }

	},
	UNSIGNEDINT("unsignedInt") {
		@Override
		public boolean isIntegral() { return true; }
	
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// An unsigned int can exceed the int range, so pairing it with INT or anything
			// narrower yields LONG rather than INT.
			switch (type) {
				case BYTE:
				case UNSIGNEDBYTE:
				case SHORT:
				case UNSIGNEDSHORT:
				case INT:
				case UNSIGNEDINT:
					return LONG;
				default:
					return getBasicCommonIntegralType(type);
			}
		}
		
		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8unsignedIntType; }

	},
	UNSIGNEDLONG("unsignedLong") {
		@Override
		public boolean isIntegral() { return true; }
		
		@Override
		public ThingType getCommonNumericType(ThingType type) {
			// Every fixed-width partner, LONG included, goes to INTEGER because an unsigned long
			// can exceed the long range.
			switch (type) {
				case BYTE:
				case UNSIGNEDBYTE:
				case SHORT:
				case UNSIGNEDSHORT:
				case INT:
				case UNSIGNEDINT:
				case LONG:
				case UNSIGNEDLONG:
					return INTEGER;
				default:
					return getBasicCommonIntegralType(type);
			}
		}

		@Override
		public DataType getDataType(BaseSchema schema){ return schema.xsd8unsignedLongType; }

	},
	// --- internals ---
	REFERENCE("reference") {
		// Internal, non-XSD; getDataType stays null.
		@Override
		public boolean isXSD() { return false; }
	},
	PLAIN("plain") { // plain data value
		// The only constant that is totally ordered without being numeric; its
		// getCommonNumericType still returns INVALID.
		@Override
		public boolean isTotallyOrdered() { return true; }
		@Override
		public boolean isXSD() { return false; }
	};
	
	/**
	 * Used only to report a failed deserialization.
	 */
	private static final BaseLogger log = new BaseLogger(ThingType.class);
	
	/**
	 * Textual form returned by toString, on which getName and getAsset build.
	 */
	private String repn;
	
	ThingType(String repn) {
		this.repn = repn;
	}
	
	/**
	 * Linear scan over values(); any code outside the ordinal range, such as -1, maps to INVALID
	 * instead of throwing.
	 */
	public static ThingType getType(int i) {
		for (ThingType type : ThingType.values())
			if (type.ordinal() == i)
				return type;
		return INVALID;
	}
	
	public boolean isValid() {
		return (this != INVALID);
	}
	
	/**
	 * Returns name 
	 * (e.g., decorated with prefix)
	 */
	public String getName() {
		// DATETIME gives "xsd:dateTime", PLAIN gives "plain".
		return isXSD() ? "xsd:" + toString() : toString();
	}

	/**
	 * Defaults form a chain, so overriding a lower predicate also changes the ones above it: an
	 * isIntegral override makes a constant numeric and ordered.
	 */
	public boolean isXSD() { return true; }
	public boolean isIntegral() { return false; }
	public boolean isNumeric() { return isIntegral(); }
	public boolean isXsdString() { return false; }
	public boolean isXsdDateTime() { return false; }
	public boolean isTotallyOrdered() { return isNumeric(); }
	public boolean isPartiallyOrdered() { return isTotallyOrdered(); }
	/**
	 * Constants without an override (INVALID, LIST, the assets, REFERENCE, PLAIN) return null
	 * here.
	 */
	public DataType getDataType(BaseSchema schema){ return null; }

	/**
	 * Rebuilds a Thing from a type code and its string form. INT, LONG, INTEGER, PLAIN and the
	 * named assets are built directly; other types go through the schema's DataType construction.
	 */
	public static Thing deserializeThing(ThingFactory factory, int typeNumber, String value, int identifier) {
		ThingType type = getType(typeNumber);
		
		try {
			Thing thing;
			switch (type) {
			case INT:
				// A non-numeric or out-of-range string such as "12x" throws here and is caught
				// below.
				int intData = Integer.parseInt(value);
				thing = new IntData(intData);
				break;
			case LONG:
				long longData = Long.parseLong(value);
				thing = new LongData(longData);
				break;
			case INVALID:
				thing = Thing.invalid;
				break;
			case PLAIN:
				thing = new PlainData(value);
				break;
			case SMALL_ASSET:
				thing = new SmallAsset(value);
				break;
			case LARGE_ASSET:
				thing = new LargeAsset(value);
				break;
			case INTEGER:
				thing = new IntegerData(value);
				break;
			case BLANK_ASSET:
				// blank assets are not deserialized
				thing = Thing.invalid;
				break;
			default:
				// Schema is fetched only on this branch, so the directly built types never touch
				// it.
				BaseSchema schema = factory.getSchema();
				thing = factory.constructData(schema.constructDataValueUsingType(type.getDataType(schema),value));
				break;
			}
			
			// The identifier is stamped on whatever was built, including Thing.invalid for the
			// INVALID and BLANK_ASSET cases.
			thing.identifier = identifier;
			
			return thing;
		
		} catch (Exception ex) {
			log.error("A resource was not properly serialized: \"" + value + "\" of type " + type);
			// Any exception in parsing or construction yields Thing.invalid instead of
			// propagating, so callers must check validity.
			return Thing.invalid;
		}
	}

	public Asset getAsset(ThingFactory factory) {
		if (isXSD()) {
			// Builds the XSD namespace URI plus the textual form, e.g. "...XMLSchema#dateTime";
			// LIST also qualifies because it keeps the isXSD default.
			return factory.constructAsset("http://www.w3.org/2001/XMLSchema#" + toString());
		} else
			return null;
	}
	
	/**
	 * Non-numeric types keep this default; only numeric constants override it.
	 */
	public ThingType getCommonNumericType(ThingType type) {
		return INVALID;
	}
	
	/**
	 * Shared widening for integral pairs: DECIMAL wins, then UNSIGNEDINT and LONG give LONG,
	 * UNSIGNEDLONG and the unbounded integer types give INTEGER, and the remaining integral types
	 * give INT. For example, SHORT with UNSIGNEDINT gives LONG.
	 */
	protected static ThingType getBasicCommonIntegralType(ThingType type) {
		if (type == DECIMAL)
			return DECIMAL;
		
		if (type.isIntegral()) {
			switch (type) {
			case UNSIGNEDINT:
			case LONG:
				return LONG;
			case UNSIGNEDLONG:
			case INTEGER:
			case NONPOSITIVEINTEGER:
			case NEGATIVEINTEGER:
			case NONNEGATIVEINTEGER:
			case POSITIVEINTEGER:
				return INTEGER;
			default:
				return INT;
			}
		}
		
		// Reached for any non-integral, non-DECIMAL partner such as FLOAT or STRING.
		return INVALID;
	}
	
	@Override
	public String toString() {
		// Returns the XSD-style text, not the constant name, so Enum.valueOf cannot parse it back.
		return repn;
	}
}
