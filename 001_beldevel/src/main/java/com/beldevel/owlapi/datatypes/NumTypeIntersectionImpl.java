/*
 * Models a fixed set of numeric and binary datatypes as singleton constants. Each constant is
 * described by flags (holds zero, holds positives, restricted, decimal family, primitive, built-in
 * derived) and a magnitude category. intersect combines two descriptors by rules on those flags
 * and returns the constant that holds their common values. The static block registers every
 * constant by id in datatypeId2datatype, then fills intersectionMatrix with the result for each
 * unordered pair. containsVal and containsOwl2Val test a lexical string against the receiving
 * constant's range, by parsing it with a matching Java number type or by scanning its characters,
 * and turn any parse failure into false.
 */
package com.beldevel.owlapi.datatypes;

import com.beldevel.owlapi.VisRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances exist only as the public constants below, since both constructors are private.
 */
public class NumTypeIntersectionImpl implements NumTypeIntersection {

	/**
	 * Numeric code of the datatype, from 256 to 406 for the constants below; it is the key in
	 * datatypeId2datatype, half of each compoundKey, and the selector of the switches in
	 * containsVal and checkNonDecimalValue.
	 */
	private final short id;
	private int parentId= -1;
	private final String  name;
	/**
	 * Whether zero is in the value space, read by others through includesZero.
	 */
	private final boolean hasZero;
	/**
	 * True for the full signed types as well as for the positive subsets, so on its own it does
	 * not mean the values are non-negative; isRestricted tells the two apart.
	 */
	private final boolean hasPositive;
	/**
	 * True only for decimal, float, double and the two binary types; intersect treats a primitive
	 * operand as containing the other one.
	 */
	private final boolean isPrimitive;
	/**
	 * Set on the full signed types, on uByte, uShort, uInt and uLong, and on the integer sign
	 * subsets; together with isPrimitive it decides what containsOwl2Val accepts.
	 */
	private final boolean isBuiltInDerived;
	/**
	 * True for intZero, every integer-valued type and decimal; false for emptySet, float, double
	 * and the binary types, and types on different sides of this flag never intersect.
	 */
	private final boolean isDecimal;
	/**
	 * Magnitude category: intersect keeps the one with the lower enum ordinal, ZERO marks intZero,
	 * and NA is used by emptySet and the non-decimal types.
	 */
	AbsMaxVal absMaxVal;
	/**
	 * False for byte, short, int, long, integer, decimal, float, double and the binary types; true
	 * for every sign- or zero-limited subset and for emptySet and intZero.
	 */
	private boolean isRestricted;
	
	/**
	 * Upper bounds of the unsigned ranges, 2^8-1, 2^16-1, 2^32-1 and 2^64-1; MAX_UINT is a long
	 * because it exceeds Integer.MAX_VALUE, and MAX_ULONG needs BigInteger because it exceeds
	 * Long.MAX_VALUE.
	 */
	public static final long MAX_UBYTE=255;
	public static final long MAX_USHORT=65535;
	public static final long MAX_UINT=4294967295L;
	public static final BigInteger MAX_ULONG= new BigInteger("18446744073709551615");
	/**
	 * Lookup from id to constant, filled in the static block; ids not in it make containsVal and
	 * containsOwl2Val return false.
	 */
	private static HashMap<Short, NumTypeIntersection> datatypeId2datatype= new HashMap<Short,NumTypeIntersection>();
	/**
	 * Precomputed intersect result for every unordered pair of registered types, keyed by
	 * compoundKey and read by intersectionMatrixAsString.
	 */
	private static HashMap<Integer, NumTypeIntersection>  intersectionMatrix=new HashMap<Integer,NumTypeIntersection>();
	
	/**
	 * Constructor arguments after id and name are, in order: hasZero, isPrimitive,
	 * isBuiltInDerived, isRestricted, isDecimal, hasPositive and absMaxVal, plus a trailing id in
	 * the longer form.
	 */
	public static final NumTypeIntersection emptySet= new NumTypeIntersectionImpl    ((short)256, "empty",               false,  false, false, true,  false,  false, AbsMaxVal.NA);
	/**
	 * The single-value set {0}: decimal family and restricted, with zero but no positives, and the
	 * ZERO magnitude that intersect tests explicitly.
	 */
	public static final NumTypeIntersection  intZero= new NumTypeIntersectionImpl    ((short)257,  "zero",                true,  false, false, true,  true,  false, AbsMaxVal.ZERO);
	
	/**
	 * Each magnitude group has the same layout: the full signed type (built-in derived,
	 * unrestricted, hasPositive true), then positive, non-negative, negative and non-positive
	 * subsets, then an unsigned type and a positive-unsigned type with their own category.
	 */
	public static final NumTypeIntersection     byteType= new NumTypeIntersectionImpl ((short)258, "byte",  true,  false,  true,  false,  true,  true, AbsMaxVal.BYTE, (short)268);
	public static final NumTypeIntersection  posByteType= new NumTypeIntersectionImpl ((short)259, "posByte", false, false, false,  true,  true, true, AbsMaxVal.BYTE);                        // positive excluding 0
	public static final NumTypeIntersection nonNegByteType= new NumTypeIntersectionImpl ((short)260, "nonNegByte",  true,  false,  false,  true,  true, true, AbsMaxVal.BYTE);                        // zero and positive
	public static final NumTypeIntersection  negByteType= new NumTypeIntersectionImpl ((short)261, "negByte",  false,  false,  false,  true,  true,  false, AbsMaxVal.BYTE);                         // negative, excluding 0
	public static final NumTypeIntersection nonPosByteType=  new NumTypeIntersectionImpl ((short)262, "nonPosByte", true,   false,  false,  true,  true,   false, AbsMaxVal.BYTE);                         // 0 and negative
	public static final NumTypeIntersection  uByteType= new NumTypeIntersectionImpl ((short)263, "uByte",   true,  false,  true, true, true,   true, AbsMaxVal.UNSIGNED_BYTE, (short)273);              // positive and 0
	public static final NumTypeIntersection  posUByteType=  new NumTypeIntersectionImpl ((short)264, "posUByte",   false, false, false, true, true,   true, AbsMaxVal.UNSIGNED_BYTE);             //positive excluding 0

	public static final NumTypeIntersection  shortType= new NumTypeIntersectionImpl ((short)268, "short",  true,  false,  true,  false,  true,  true, AbsMaxVal.SHORT, (short)278);
	public static final NumTypeIntersection   posShortType= new NumTypeIntersectionImpl ((short)269, "posShort",  false,  false,  false,  true,  true,  true, AbsMaxVal.SHORT);                         // positive excluding 0
	public static final NumTypeIntersection   nonNegShortType=  new NumTypeIntersectionImpl ((short)270, "nonNegShort",  true,  false,  false,  true,  true,  true, AbsMaxVal.SHORT);                        // zero and positive
	public static final NumTypeIntersection   negShortType= new NumTypeIntersectionImpl ((short)271, "negShort", false,  false,  false,  true,  true,  false,  AbsMaxVal.SHORT);                        // negative, excluding 0
	public static final NumTypeIntersection   nonPosShortType=  new NumTypeIntersectionImpl ((short)272, "nonPosShort",  true,   false,  false,  true, true, false,  AbsMaxVal.SHORT);                         // 0 and negative
	public static final NumTypeIntersection   uShortType= new NumTypeIntersectionImpl ((short)273, "uShort", true, false, true, true, true,   true, AbsMaxVal.UNSIGNED_SHORT, (short)283);              // positive and 0
	public static final NumTypeIntersection   posUShortType=  new NumTypeIntersectionImpl ((short)274, "posUShort",  false, false, false, true,  true,   true, AbsMaxVal.UNSIGNED_SHORT);             //positive excluding 0
	
	public static final NumTypeIntersection  intType= new NumTypeIntersectionImpl ((short)278, "int", true, false,  true,  false,  true,  true, AbsMaxVal.INT, (short)288);
	public static final NumTypeIntersection   posIntType= new NumTypeIntersectionImpl ((short)279, "posInt",  false,  false,  false,  true,  true,  true, AbsMaxVal.INT);                         // positive excluding 0
	public static final NumTypeIntersection   nonNegIntType=  new NumTypeIntersectionImpl ((short)280, "nonNegInt",  true,  false,  false,  true,  true,  true, AbsMaxVal.INT);                         // zero and positive
	public static final NumTypeIntersection   negIntType= new NumTypeIntersectionImpl ((short)281, "negInt", false,  false,  false,  true,  true,  false, AbsMaxVal.INT);                        // negative, excluding 0
	public static final NumTypeIntersection   nonPosIntType=  new NumTypeIntersectionImpl ((short)282, "nonPosInt",  true,   false,  false,  true, true,  false, AbsMaxVal.INT);                         // 0 and negative

	public static final NumTypeIntersection   uIntType= new NumTypeIntersectionImpl ((short)283, "uInt", true, false, true, true, true, true,  AbsMaxVal.UNSIGNED_INT, (short)288);              // positive and 0
	public static final NumTypeIntersection   posUIntType=  new NumTypeIntersectionImpl ((short)284, "posUInt", false,  false,  false,  true,  true,   true, AbsMaxVal.UNSIGNED_INT);             //positive excluding 0


	public static final NumTypeIntersection  longType= new NumTypeIntersectionImpl ((short)288, "long", true,  false,  true,  false,  true, true, AbsMaxVal.LONG, (short)308);
	public static final NumTypeIntersection   posLongType= new NumTypeIntersectionImpl ((short)289, "posLong",  false,  false,  false,  true,  true,  true, AbsMaxVal.LONG);                         // positive excluding 0
	public static final NumTypeIntersection   nonNegLongType=  new NumTypeIntersectionImpl ((short)290, "nonNegLong",  true,  false,  false,  true, true,  true, AbsMaxVal.LONG);                        // zero and positive
	public static final NumTypeIntersection   negLongType= new NumTypeIntersectionImpl ((short)291, "negLong",  false,  false,  false,  true,  true,  false,  AbsMaxVal.LONG);                        // negative, excluding 0
	public static final NumTypeIntersection   nonPosLongType=  new NumTypeIntersectionImpl ((short)292, "nonPosLong",  true,  false,  false,  true,  true,   false, AbsMaxVal.LONG);                         // 0 and negative
	public static final NumTypeIntersection   uLongType= new NumTypeIntersectionImpl ((short)293, "uLong",  true,  false,   true, true, true,   true, AbsMaxVal.UNSIGNED_LONG, (short)310);              // positive and 0
	public static final NumTypeIntersection   posULongType=  new NumTypeIntersectionImpl ((short)294, "posULong", false,  false,  false,  true,  true,  true, AbsMaxVal.UNSIGNED_LONG);             //positive excluding 0
	
	/**
	 * In this group the sign subsets are flagged built-in derived, unlike those of the bounded
	 * groups, so containsOwl2Val accepts them.
	 */
	public static final NumTypeIntersection   integerType= new NumTypeIntersectionImpl ((short)308, "integer",  true,  false,  true,  false,  true,  true, AbsMaxVal.INDEFINITE, (short)316);
	public static final NumTypeIntersection   posIntegerType= new NumTypeIntersectionImpl ((short)309, "posInteger", false,  false,  true,  true,  true,  true, AbsMaxVal.INDEFINITE, (short)310);                         // positive integers(excluding 0)
	public static final NumTypeIntersection   nonNegIntegerType=  new NumTypeIntersectionImpl ((short)310, "nonNegInteger", true,  false,  true,  true,  true,  true, AbsMaxVal.INDEFINITE, (short)308);                         // positive integers including 0
	public static final NumTypeIntersection   negIntegerType= new NumTypeIntersectionImpl ((short)311, "negInteger", false,  false,  true, true,  true,  false, AbsMaxVal.INDEFINITE, (short)312);                        // negative integers excluding 0
	public static final NumTypeIntersection   nonPosIntegerType=  new NumTypeIntersectionImpl ((short)312, "nonPosInteger", true,  false,  true, true,  true,  false, AbsMaxVal.INDEFINITE, (short)308);                        // 0 and negative integers

	/**
	 * The only decimal-family type flagged primitive, so intersect returns the other operand
	 * whenever decimal meets another decimal-family type.
	 */
	public static final NumTypeIntersection   decimalType= new NumTypeIntersectionImpl ((short)316, "decimal", true, true, false, false,  true,true, AbsMaxVal.INDEFINITE);

	/**
	 * float, double and the two binary types lie outside the decimal family; intersect pairs each
	 * one only with itself, and containsVal hands their values to checkNonDecimalValue.
	 */
	public static final NumTypeIntersection   floatType= new NumTypeIntersectionImpl ((short)356, "float", false, true, false,  false,  false,  false, AbsMaxVal.NA);   // for positive and negative big IEEE754
	public static final NumTypeIntersection   doubleType= new NumTypeIntersectionImpl ((short)357, "double", false, true, false,  false,  false,  false, AbsMaxVal.NA);   // for positive and negative big IEEE754

	public static final NumTypeIntersection   base64BinaryType= new NumTypeIntersectionImpl ((short)386, "base64Binary", false, true, false,  false,  false,  false, AbsMaxVal.NA);
	public static final NumTypeIntersection   hexBinaryType= new NumTypeIntersectionImpl ((short)406, "hexBinary", false, true, false,  false,  false,  false, AbsMaxVal.NA);

	/**
	 * Flags are taken by position, so a new constant must match the argument order noted at
	 * emptySet.
	 */
	private NumTypeIntersectionImpl(short id, String  name, 
			boolean hasZero, boolean isPrimitive,boolean isBuiltInDerived, 
			boolean isRestricted, boolean isDecimal, boolean hasPositive,
			AbsMaxVal absMaxVal){
		this.id  				= id;   
		this.name          		= name;
		this.hasZero   			= hasZero;
		this.isPrimitive  		= isPrimitive;
		this.isBuiltInDerived			= isBuiltInDerived;
		this.isRestricted		= isRestricted;
		this.isDecimal			= isDecimal; 
		this.hasPositive			= hasPositive;
		this.absMaxVal			=absMaxVal;
	}
	private NumTypeIntersectionImpl(short id, String  name, 
			boolean hasZero, boolean isPrimitive,boolean isBuiltInDerived, 
			boolean isRestricted, boolean isDecimal, boolean hasPositive,
			AbsMaxVal absMaxVal, short parentId){
		this.id  				= id;   
		this.name          		= name;
		this.hasZero   			= hasZero;
		this.isPrimitive  		= isPrimitive;
		this.isBuiltInDerived			= isBuiltInDerived;
		this.isRestricted		= isRestricted;
		this.isDecimal			= isDecimal; 
		this.hasPositive			= hasPositive;
		this.absMaxVal			=absMaxVal;
	}

	/** Computes the datatype holding the values common to this datatype and the given one.
	 * Integral types are combined by their smaller magnitude bound, their sign and whether they hold zero.
	 * 
	 * @param intersection the datatype to intersect with
	 * @return the resulting datatype, emptySet if nothing is shared
	 */
	public NumTypeIntersection intersect(NumTypeIntersection intersection){
		boolean bothHaveZero;
		boolean bothHavePositive;
		boolean bothUnrestricted;
		// Another implementation of the interface may report non-numeric; every instance of this
		// class reports numeric.
		if (!intersection.isNumeric()){
			return emptySet;
		}
		// 256 is emptySet's id; intersecting with the empty set gives the empty set whatever the
		// other flags say.
		if (this.id==256 || intersection.getId()==256){
			return emptySet;
		}
		// Decimal-family and non-decimal types share no values, so for example int with float
		// gives emptySet.
		if (isDecimal!=intersection.isDecimal()){
			return emptySet;
		}
		if (!isDecimal){ //this covers the floats doubles binary etc
			// Non-decimal types intersect only with themselves, so float with double gives
			// emptySet.
			if(this.id!=intersection.getId()){
				return emptySet;
			}
			return intersection;
		}
		// Equal ids mean the same constant, so either operand is the answer.
		if (this.id==intersection.getId()){ 
			return intersection;
		}
		// Every other decimal-family type lies inside decimal, the one primitive type here, so the
		// narrower operand is returned.
		if (isPrimitive){ 
			return intersection;
		}
		if (intersection.isPrimitive()){ 
			return this;
		}
		if (this.absMaxVal==NumTypeIntersection.AbsMaxVal.ZERO){  // this is intZero
			if (intersection.includesZero()){
				return intZero;
			}
			return emptySet;
		}
		if (intersection.getAbsMaxVal()==NumTypeIntersection.AbsMaxVal.ZERO){  // the other one is intZero
			if (this.includesZero()){
				return intZero;
			}
			return emptySet;
		}
		
		// opposite signs: a restricted side leaves at most zero in common
		if (this.hasPositive!=intersection.hasPositive()){
			// Only the side that holds positives is examined. If it is restricted it has no
			// negatives, so at most zero is shared. If it is a full signed type it also holds the
			// other side's negatives, and control falls through. For example, nonNegInt with
			// nonPosInt gives intZero, posInt with negInt gives emptySet, and byte with negShort
			// reaches the switch with bothHavePositive false.
			if (this.hasPositive){
				if (this.isRestricted){
					if (this.hasZero && intersection.includesZero()){
						return intZero;
					} else{
						return emptySet;
					}
				}
			}else{
				if (intersection.isRestricted()){
					if (this.hasZero && intersection.includesZero()){
						return intZero;
					}else{
						return emptySet;
					}
				}
			}
		}
		AbsMaxVal absMaxVal2Use;
		// The lower enum ordinal wins, and the result is then rebuilt within that category from
		// the combined flags.
		if (this.absMaxVal.ordinal()>intersection.getAbsMaxVal().ordinal()){
			absMaxVal2Use=intersection.getAbsMaxVal();
		}else{
			absMaxVal2Use=this.absMaxVal;
		}
		// Zero and positives survive only if both sides hold them, and the result is a full signed
		// type only if neither side is restricted.
		bothHaveZero=(this.hasZero && intersection.includesZero());
		bothHavePositive=(this.hasPositive && intersection.hasPositive());
		bothUnrestricted=(!this.isRestricted && !intersection.isRestricted());

		// In each signed category the first test picks the full type, and the next four cover
		// every combination of bothHavePositive and bothHaveZero. Example: nonNegByte with posByte
		// gives BYTE, bothHavePositive true, bothHaveZero false and bothUnrestricted false, hence
		// posByteType.
		switch (absMaxVal2Use){
		case BYTE:
			if (bothUnrestricted && bothHavePositive){
				return byteType;
			}
			if (bothHavePositive &&!bothHaveZero){
				return posByteType;
			}
			if (bothHavePositive && bothHaveZero ){
				return nonNegByteType;
			}
			if (!bothHavePositive && !bothHaveZero ){
				return negByteType;
			}
			if (!bothHavePositive && bothHaveZero ){
				return nonPosByteType;
			}
			break;

		// Unsigned categories have no negative subset: the result is the unsigned type if zero is
		// shared, otherwise its positive-only form.
		case UNSIGNED_BYTE:
			if (bothHaveZero ){
				return uByteType;
			}
			return posUByteType;
		case SHORT:
			if (bothUnrestricted && bothHavePositive){
				return shortType;
			}
			if (bothHavePositive &&!bothHaveZero){
				return posShortType;
			}
			if (bothHavePositive && bothHaveZero ){
				return nonNegShortType;
			}
			if (!bothHavePositive && !bothHaveZero ){
				return negShortType;
			}
			if (!bothHavePositive && bothHaveZero ){
				return nonPosShortType;
			}
			break;

		case UNSIGNED_SHORT:
			if (bothHaveZero ){
				return uShortType;
			}
			return posUShortType;
		case INT:
			if (bothUnrestricted && bothHavePositive){
				return intType;
			}
			if (bothHavePositive &&!bothHaveZero){
				return posIntType;
			}
			if (bothHavePositive && bothHaveZero ){
				return nonNegIntType;
			}
			if (!bothHavePositive && !bothHaveZero ){
				return negIntType;
			}
			if (!bothHavePositive && bothHaveZero ){
				return nonPosIntType;
			}
			break;
		case UNSIGNED_INT:
			if (bothHaveZero ){
				return uIntType;
			}
			return posUIntType;
		case LONG:
			if (bothUnrestricted && bothHavePositive){
				return longType;
			}
			if (bothHavePositive &&!bothHaveZero){
				return posLongType;
			}
			if (bothHavePositive && bothHaveZero ){
				return nonNegLongType;
			}
			if (!bothHavePositive && !bothHaveZero ){
				return negLongType;
			}
			if (!bothHavePositive && bothHaveZero ){
				return nonPosLongType;
			}
			break;
		case UNSIGNED_LONG:
			if (bothHaveZero ){
				return uLongType;
			}
			return posULongType;
		case INDEFINITE:
			if (bothUnrestricted && bothHavePositive){
				return integerType;
			}
			if (bothHavePositive &&!bothHaveZero){
				return posIntegerType;
			}
			if (bothHavePositive && bothHaveZero ){
				return nonNegIntegerType;
			}
			if (!bothHavePositive && !bothHaveZero ){
				return negIntegerType;
			}
			if (!bothHavePositive && bothHaveZero ){
				return nonPosIntegerType;
			}
			break;

		default: return this; //for NA related only
		}
		
		throw new VisRuntimeException("unexpected data type : " + this.name +" " + intersection.getName());
	}
	/**
	 * Check the literal against the predefined datatype
	 * @param value
	 * @param datatypeId
	 * @return
	 */
	public boolean containsOwl2Val(String value, short datatypeId){
		NumTypeIntersection intersection;
		// The id is resolved here only to check its flags; the value is then tested by this
		// instance's three-argument containsVal.
		intersection=datatypeId2datatype.get(datatypeId);
		if(intersection==null){
			return false;
		}
		// Only primitive or built-in derived types are accepted; a registered id of any other
		// type, such as posByte, throws instead of returning false.
		if (intersection.isBuiltInDerived() || intersection.isPrimitive()){	
		    return containsVal(value, datatypeId, intersection);
		}else{
			throw new VisRuntimeException("unexpected data type  " + datatypeId);
		}
	}
	/**
	 * Looks up the id and returns false if it is not registered, then defers to the three-argument
	 * form; unlike containsOwl2Val it applies no flag check.
	 */
	public boolean containsVal(String value, short datatypeId){
		NumTypeIntersection intersection;
		intersection=datatypeId2datatype.get(datatypeId);
		if(intersection==null){
			return false;
		}
	    return containsVal(value, datatypeId, datatypeId2datatype.get(datatypeId));
	}
	/**
	 * Tests the value against this instance's range, because the switch selects on this.id; the
	 * given constant is consulted only for its decimal flag and, for non-decimal types, its id.
	 */
	public boolean containsVal(String value, short datatypeId, NumTypeIntersection intersection){
		if (value==null){
			return false;
		}
		
		try {
			if (intersection.isDecimal()!= this.isDecimal){
				return false;
			}
			if (!isDecimal){ //this covers the floats doubles binary etc
				return checkNonDecimalValue(value, intersection);
			}
			// Each case parses with a Java type wide enough for the range and then checks the
			// sign; a number outside the Java type makes the parse throw, so byte with 200 returns
			// false through the catch.
			switch (this.id){
			
			case 256:
				return false;
			case 257:
				// Only integer zero passes: 0, -0 and 00 are accepted, while 0.0 fails to parse
				// and gives false.
				return (Integer.parseInt(value)==0);
				
			case 258:
				Byte.parseByte(value); //though this throws exception if unable to convert
				return true;
			case 259:
				if (Byte.parseByte(value)>0){
					return true;
				}
				return false;
				case 260:
					if (Byte.parseByte(value)>=0){
						return true;
					}
					return false;
			case 261:
				if (Byte.parseByte(value)<0){
					return true;
				}
				return false;
				case 262:
					if (Byte.parseByte(value)<=0){
						return true;
					}
					return false;
				case 263:
					short parsedShort;
					// Unsigned byte is parsed as short so that 128 to 255 fit: 200 passes, 256
					// fails the bound and 40000 fails the parse.
					parsedShort= Short.parseShort(value);
					if (parsedShort>=0 && parsedShort<=  MAX_UBYTE ){
						return true;
					}
					return false;
				
				case 264:
					short parsedShort2;
					parsedShort2= Short.parseShort(value);
					if (parsedShort2>0 && parsedShort2<=  MAX_UBYTE ){
						return true;
					}
					return false;
					
				case 268: // short
					Short.parseShort(value); //though this throws exception if unable to convert
					return true;
				case 269:
						if (Short.parseShort(value)>0){
							return true;
						}
						return false;
					case 270:
						if (Short.parseShort(value)>=0){
							return true;
						}
						return false;
				case 271:
					if (Short.parseShort(value)<0){
						return true;
					}
					return false;
				case 272:
					if (Short.parseShort(value)<=0){
						return true;
					}
					return false;
				case 273:
					int parsedInt;
					// Unsigned short is parsed as int and bounded by MAX_USHORT, so 65535 passes
					// and 65536 does not.
					parsedInt= Integer.parseInt(value);
					if (parsedInt>=0 && parsedInt<=  MAX_USHORT ){
						return true;
					}
					return false;
				
				case 274:
					int parsedInt2;
					parsedInt2= Integer.parseInt(value);
					if (parsedInt2>0 && parsedInt2<=  MAX_USHORT ){
						return true;
					}
					return false;
					
			case 278:
				Integer.parseInt(value); //though this throws exception if unable to convert
				return true;
			case 279:
				if (Integer.parseInt(value)>0){
					return true;
				}
				return false;
				case 280:
					if (Integer.parseInt(value)>=0){
						return true;
					}
					return false;
			case 281:
				if (Integer.parseInt(value)<0){
					return true;
				}
				return false;
				case 282:
					if (Integer.parseInt(value)<=0){
						return true;
					}
					return false;
				case 283:
					long parsedLong;
					// Unsigned int is parsed as long, since values up to 4294967295 do not fit in
					// int.
					parsedLong= Long.parseLong(value);
					if (parsedLong>=0L && parsedLong<=  MAX_UINT ){
						return true;
					}
					return false;
				
				case 284:
					long parsedLong2;
					parsedLong2= Long.parseLong(value);
					if (parsedLong2>0 && parsedLong2<=  MAX_UINT ){
						return true;
					}
					return false;
					
			case 288:
				Long.parseLong(value); //though this throws exception if unable to convert
				return true;
			case 289:
				if (Long.parseLong(value)>0L){
					return true;
				}
				return false;
				case 290:
					if (Long.parseLong(value)>=0L){
						return true;
					}
					return false;
			case 291:
				if (Long.parseLong(value)<0L){
					return true;
				}
				return false;
				case 292:
					if (Long.parseLong(value)<=0L){
						return true;
					}
					return false;
				case 293: // unsigned
					// Values above Long.MAX_VALUE do not parse as long, so BigInteger is used;
					// 18446744073709551615 passes, and one more fails the MAX_ULONG bound.
					BigInteger bigInteger= new BigInteger(value);
					if (bigInteger.compareTo(BigInteger.ZERO)>=0 && bigInteger.compareTo(MAX_ULONG)<=0){
						return true;
					}
					return false;
				
				case 294:
					// Reuses the variable declared in the previous case, because all cases of a
					// Java switch share one scope.
					bigInteger= new BigInteger(value);
					if (bigInteger.compareTo(BigInteger.ZERO)>0 && bigInteger.compareTo(MAX_ULONG)<=0){
						return true;
					}
					return false;
					
			case 308: // integer
				new BigInteger(value); //though this throws exception if unable to convert
				return true;
			// The integer sign subsets compare against BigInteger.ZERO with no magnitude limit.
			case 309:
				if ((new BigInteger(value)).compareTo(BigInteger.ZERO)>0){
					return true;
				}
				return false;
			case 310:
				if (new BigInteger(value).compareTo(BigInteger.ZERO)>=0){
					return true;
				}
				return false;
			case 311:
				if (new BigInteger(value).compareTo(BigInteger.ZERO)<0){
					return true;
				}
				return false;
			case 312:
				if (new BigInteger(value).compareTo(BigInteger.ZERO)<=0){
					return true;
				}
				return false;
				
			// Any notation BigDecimal accepts passes, including exponent forms such as 1E3.
			case 316:
				new BigDecimal(value);
				return true;
				
			case 356:
				new Float(value);
				return true;

			case 357:
				new Double(value);
				return true;

				
			// Any other id returns false.
			default:
				
				return false;
			
			}

		} catch (Exception e) {
			// Catches the NumberFormatException thrown by the parsers above, so malformed or
			// out-of-range input gives false rather than an error.
			return false;
		}

	}
	
	/**
	 * Handles float, double, base64Binary and hexBinary; the value is checked only when this
	 * instance and the given one share an id.
	 */
	private boolean checkNonDecimalValue(String value, NumTypeIntersection intersection) {
		
		if (this.id!= intersection.getId()){
			return false;
		}
		try {
			
	    switch(this.id){
	      
	      case 386: // base64Binary 
		      // Accepts digits, A to Z, a to z, '+' and '/'; the first '=' ends the scan, and any
		      // other character returns false.
		      for (char aChar:value.toCharArray()){
		        if (!(Character.isDigit(aChar) || (aChar >= 65 && aChar <= 90) || (aChar >= 97 && aChar <= 122) || aChar =='+' ||aChar =='/')){
		        	if ( aChar!='='){
		        		return false;
		        	}
		        	break; // stop at the first padding character
		        }
		        }
      
		      // padding is either absent, a single '=' or two adjacent '='
		      int lastIndexof=value.lastIndexOf("=");
		      // A value with no '=' passes here, including the empty string.
		      if (lastIndexof==-1){
		    	  return true;
		      }
		      // Padding is judged only by the first and last '=': QQ== has them at 2 and 3 and
		      // passes, while Q=A= has them at 1 and 3 and fails.
		      int indexOf=value.indexOf("=");
		      if (lastIndexof!=indexOf && indexOf!= (lastIndexof - 1)){
		    	  return false; 
		      }
		      
		      return true;
		      
	      case 406:  //"hexBinary"
	        
		      for (char aChar:value.toCharArray()){
		        // Only 0 to 9, A to F and a to f are accepted; the empty string passes because the
		        // loop never runs.
		        if (!(Character.isDigit(aChar) || (aChar >= 65 && aChar <= 70) || (aChar >= 97 && aChar <= 102))){
		          return false;
		        }
		        }
		      return true;
		      
	      case 356:  //"float"
        
		      // Float.valueOf and Double.valueOf follow Java syntax, so NaN, Infinity and a
		      // trailing f or d are accepted; anything else throws, and the catch returns false.
		      Float.valueOf(value);
		      return true;
		      
	      case 357:  //"double"
	        
		      Double.valueOf(value);
		      return true;

	      default:
	    	  throw new VisRuntimeException ("unexpected data type " +this.id + " encountered when checking for non decimal value ");
	    }
		
		} catch (Exception e) {
			return false;
		}

	}

	public short getId(){
	return id;
	}
	/**
	 * Returns the constant 1 for every instance.
	 */
	public short getBaseType() {
	 return 1;
	}
	public AbsMaxVal getAbsMaxVal() {
		return absMaxVal;
	}
	public String getName() {
		return name;
	}
	public boolean includesZero() {
		return hasZero;
	}
	public boolean isDecimal() {
		return isDecimal;
	}
	public boolean isBuiltInDerived() {
		return isBuiltInDerived;
	}
	/**
	 * True for types flagged primitive or built-in derived, the same test containsOwl2Val applies.
	 */
	public boolean isOwl2RLDataType() {
		return this.isPrimitive || this.isBuiltInDerived;
	}
	public boolean isPrimitive() {
		return this.isPrimitive;
	}
	public boolean isRestricted() {
		return isRestricted;
	}
	public boolean hasPositive() {
		return hasPositive;
	}
	public boolean isAnyUri() {
		return false;
	}
	public boolean isBoolean() {
		return false;
	}
	/**
	 * Every instance reports numeric, so intersect between two instances of this class never takes
	 * its first early exit.
	 */
	public boolean isNumeric() {
		return true;
	}
	public boolean isString() {
		return false;
	}
	public boolean isTime() {
		return false;
	}
	public boolean isPlainLiteral(){
		return false;
	}
	public String toString() {	
		return this.getName();
	}
	
	/**
	 * Packs the smaller id into the high 16 bits and the larger one into the low 16, so both
	 * argument orders give one key; 258 and 268 give 258 * 65536 + 268 = 16908556. The ids used
	 * are positive and below 32768, so the OR picks up no sign bits.
	 */
	private static int compoundKey(short id, short id2) {
		if(id<=id2){
			return (id << 16 | id2);
		}
		else{
		return (id2 << 16 | id);
		}
	}
	
	static{// register the datatypes by id, then precompute all pairwise intersections
		// Runs after every constant above is built, because static initializers execute in textual
		// order; placed above them, it would put nulls into the map.
		datatypeId2datatype.put((short)  256,       emptySet);
		datatypeId2datatype.put((short)  257,       intZero);
		datatypeId2datatype.put((short)  258,         byteType);
		datatypeId2datatype.put((short)  259,         posByteType);
		datatypeId2datatype.put((short)  260,         nonNegByteType);
		datatypeId2datatype.put((short)  261,         negByteType);
		datatypeId2datatype.put((short)  262,         nonPosByteType);
		datatypeId2datatype.put((short)  263,         uByteType);
		datatypeId2datatype.put((short)  264,         posUByteType);
		datatypeId2datatype.put((short)  268,         shortType);
		datatypeId2datatype.put((short)  269,         posShortType);
		datatypeId2datatype.put((short)  270,         nonNegShortType);
		datatypeId2datatype.put((short)  271,         negShortType);
		datatypeId2datatype.put((short)  272,         nonPosShortType);
		datatypeId2datatype.put((short)  273,         uShortType);
		datatypeId2datatype.put((short)  274,           posUShortType);
		datatypeId2datatype.put((short)  278,          intType);
		datatypeId2datatype.put((short)  279,          posIntType);
		datatypeId2datatype.put((short)  280,          nonNegIntType);
		datatypeId2datatype.put((short)  281,          negIntType);
		datatypeId2datatype.put((short)  282,          nonPosIntType);
		datatypeId2datatype.put((short)  283,          uIntType);
		datatypeId2datatype.put((short)  284,          posUIntType);
		datatypeId2datatype.put((short)  288,          longType);
		datatypeId2datatype.put((short)  289,          posLongType);
		datatypeId2datatype.put((short)  290,          nonNegLongType);
		datatypeId2datatype.put((short)  291,          negLongType);
		datatypeId2datatype.put((short)  292,          nonPosLongType);
		datatypeId2datatype.put((short)  293,          uLongType);
		datatypeId2datatype.put((short)  294,          posULongType);
		datatypeId2datatype.put((short)  308,          integerType);
		datatypeId2datatype.put((short)  309,          posIntegerType);
		datatypeId2datatype.put((short)  310,          nonNegIntegerType);
		datatypeId2datatype.put((short)  311,          negIntegerType);
		datatypeId2datatype.put((short)  312,          nonPosIntegerType);
		datatypeId2datatype.put((short)  316,          decimalType);
		datatypeId2datatype.put((short)  356,          floatType);
		datatypeId2datatype.put((short)  357,          doubleType);
		datatypeId2datatype.put((short)  386,          base64BinaryType);
		datatypeId2datatype.put((short)  406,          hexBinaryType);

		// Both names refer to the same key set; the nested loops keep only id1 <= id2, which
		// visits each unordered pair once, a type with itself included, giving 820 entries for the
		// 40 types.
		Set<Short> keySet2= datatypeId2datatype.keySet();
		Set<Short> keySet= datatypeId2datatype.keySet();
		int i=0;
		for (Short shorts1: keySet){
			for (Short shorts2: keySet2){
				if (shorts1<=shorts2){
					i=compoundKey(shorts1, shorts2);
					// intersect is called on the lower-id constant, and its result is stored under
					// the order-independent key.
					intersectionMatrix.put(i, datatypeId2datatype.get(shorts1).intersect(datatypeId2datatype.get(shorts2))); 
				}
			}
		}
	}

 /**
  * Lists every precomputed pair as Intersect(a b) : result, one per line, sorted as strings by the
  * TreeSet.
  */
 public static String intersectionMatrixAsString(){
	 Set<Short> keySet2= datatypeId2datatype.keySet();
		Set<Short> keySet= datatypeId2datatype.keySet();
		TreeSet<String> treeSet=new TreeSet<String>();
		for (Short shorts1: keySet){
			for (Short shorts2: keySet2){
				if (shorts1<=shorts2){
					int key=compoundKey(shorts1, shorts2);
				treeSet.add("Intersect(" + datatypeId2datatype.get(shorts1).getName() +" "+ datatypeId2datatype.get(shorts2).getName() 
						+ ") : "+ intersectionMatrix.get(key).getName() + "\n");
				}
			}
		}
		// TreeSet.toString wraps the entries in brackets and separates them with a comma and a
		// space; removing the commas leaves every line after the first starting with a space.
		return treeSet.toString().replace(",", 
				"");
 }
	 
}
