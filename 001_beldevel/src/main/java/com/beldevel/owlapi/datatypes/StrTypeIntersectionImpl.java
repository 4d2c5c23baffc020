/*
 * Models a closed family of string value spaces (plain string, whitespace-restricted forms,
 * language tags, name-like tokens and their combinations) as fifteen fixed instances that can be
 * intersected and asked whether a lexical value belongs to them. Each instance carries a short id,
 * and a static map keyed by an order-independent pair of ids gives the result of intersecting any
 * two non-empty members. intersect is therefore one map lookup after it handles null, non-string
 * and empty inputs. containsVal dispatches on the instance's id to a chain of static predicates in
 * which each stricter check first calls the looser one it builds on (token on normalizedString,
 * the name forms on token), and each combined type requires several predicates at once. Both maps
 * are filled in static initializers whose textual order matters, because the filling block reads
 * the constants declared above it.
 */
package com.beldevel.owlapi.datatypes;

import com.beldevel.bvr.thing.Language;

import java.util.HashMap;

public class StrTypeIntersectionImpl implements StrTypeIntersection
{
  /**
   * Characters rejected by isNormalizedString: carriage return, line feed and horizontal tab,
   * given by their code values.
   */
  private static char CR = (char)13;
  private static char NL = (char)10;
  private static char HT = (char)9;
  /**
   * Serves both as the key material for intersectionMatrix and as the dispatch value in
   * containsVal; every instance defined here has 0x02 as its high byte.
   */
  private final short id;
  private final String name;
  private final boolean isPrimitive;
  private final boolean isBuiltinDerived;
  /**
   * Stays -1 for instances built with the four-argument constructor.
   */
  private short parentId = -1;
  /**
   * Maps id to instance; the filling block registers only the eight single types from empty to
   * nmToken, not the combined ones.
   */
  private static HashMap<Short,StrTypeIntersection> datatypeId2datatype;
  /**
   * Intersection results keyed by compoundKey, which orders the two ids so one entry serves both
   * argument orders; the empty type has no entries because intersect handles it before looking
   * anything up.
   */
  private static HashMap<Integer,StrTypeIntersection> intersectionMatrix; 
  /**
   * Static initializers run in textual order, so this block creates both maps before the filling
   * block that follows the constant declarations.
   */
  static
  {
    datatypeId2datatype = new HashMap<Short,StrTypeIntersection>();
    intersectionMatrix = new HashMap<Integer,StrTypeIntersection>();
  }
  /**
   * Both constructors are private, so these fifteen constants are the only instances. Ids 0x200 to
   * 0x207 are the single types, and 0x214 to 0x21A are the combinations of language, name or
   * ncName with nmToken. On derived types the fifth constructor argument is the parent id.
   */
  public static final StrTypeIntersectionImpl emptyType = new StrTypeIntersectionImpl((short)0x200,"empty",false,false);  
  public static final StrTypeIntersectionImpl stringType = new StrTypeIntersectionImpl((short)0x201,"string",true,false);
  public static final StrTypeIntersectionImpl normalizedStringType = new StrTypeIntersectionImpl((short)0x202,"normalizedString",false,true,(short)0x201);
  public static final StrTypeIntersectionImpl tokenType = new StrTypeIntersectionImpl((short)0x203,"token",false,true,(short)0x202);
  public static final StrTypeIntersectionImpl languageType = new StrTypeIntersectionImpl((short)0x204,"language",false,true,(short)0x203);
  public static final StrTypeIntersectionImpl nameType = new StrTypeIntersectionImpl((short)0x205,"name",false,true,(short)0x205);
  public static final StrTypeIntersectionImpl ncNameType = new StrTypeIntersectionImpl((short)0x206,"ncName",false,true,(short)0x206); 
  public static final StrTypeIntersectionImpl nmTokenType = new StrTypeIntersectionImpl((short)0x207,"nmToken",false,true,(short)0x203);
  /**
   * Combined types get no parent and are neither primitive nor built-in derived; in containsVal
   * their membership requires every part's predicate to hold.
   */
  public static final StrTypeIntersectionImpl langAndNameType = new StrTypeIntersectionImpl((short)0x214,"langAndName",false,false);
  public static final StrTypeIntersectionImpl langAndNcNameType = new StrTypeIntersectionImpl((short)0x215,"langAndNcName",false,false); 
  public static final StrTypeIntersectionImpl langAndNmTokenType = new StrTypeIntersectionImpl((short)0x216,"langAndNmToken",false,false);
  public static final StrTypeIntersectionImpl nameAndNmTokenType = new StrTypeIntersectionImpl((short)0x217,"nameAndNmToken",false,false);
  public static final StrTypeIntersectionImpl ncNameAndNmTokenType = new StrTypeIntersectionImpl((short)0x218,"ncNameAndNmToken",false,false);  
  public static final StrTypeIntersectionImpl langAndNameAndNmTokenType = new StrTypeIntersectionImpl((short)0x219,"langAndNameAndNmToken",false,false);
  public static final StrTypeIntersectionImpl langAndNcNameAndNmTokenType = new StrTypeIntersectionImpl((short)0x21A,"langAndNcNameAndNmToken",false,false);
  /**
   * Must follow the constant declarations: if it ran earlier, the constant fields would still be
   * null and reading their id would throw. It covers every unordered pair of the fourteen
   * non-empty types, 105 entries in all, so intersect finds a result for any two of them.
   */
  static
  {
    datatypeId2datatype.put(emptyType.id,emptyType);
    datatypeId2datatype.put(stringType.id,stringType);
    datatypeId2datatype.put(normalizedStringType.id,normalizedStringType);
    datatypeId2datatype.put(tokenType.id,tokenType);
    datatypeId2datatype.put(languageType.id,languageType);
    datatypeId2datatype.put(nameType.id,nameType);
    datatypeId2datatype.put(ncNameType.id,ncNameType);
    datatypeId2datatype.put(nmTokenType.id,nmTokenType);
    // Rows are grouped by the first id and list only partners with an equal or later position; the
    // reverse order resolves to the same key through compoundKey. String intersected with any type
    // yields that type.
    intersectionMatrix.put(compoundKey(stringType.id,stringType.id),stringType);
    intersectionMatrix.put(compoundKey(stringType.id,normalizedStringType.id),normalizedStringType);
    intersectionMatrix.put(compoundKey(stringType.id,tokenType.id),tokenType);
    intersectionMatrix.put(compoundKey(stringType.id,languageType.id),languageType);
    intersectionMatrix.put(compoundKey(stringType.id,nameType.id),nameType);
    intersectionMatrix.put(compoundKey(stringType.id,ncNameType.id),ncNameType);
    intersectionMatrix.put(compoundKey(stringType.id,nmTokenType.id),nmTokenType);
    intersectionMatrix.put(compoundKey(stringType.id,langAndNameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(stringType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(stringType.id,langAndNmTokenType.id),langAndNmTokenType);
    intersectionMatrix.put(compoundKey(stringType.id,nameAndNmTokenType.id),nameAndNmTokenType);
    intersectionMatrix.put(compoundKey(stringType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(stringType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(stringType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    // Within the chain string, normalizedString, token, the narrower type absorbs the wider one,
    // so each row in this group returns the partner.
    intersectionMatrix.put(compoundKey(normalizedStringType.id,normalizedStringType.id),normalizedStringType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,tokenType.id),tokenType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,languageType.id),languageType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,nameType.id),nameType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,ncNameType.id),ncNameType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,nmTokenType.id),nmTokenType); 
    intersectionMatrix.put(compoundKey(normalizedStringType.id,langAndNameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,langAndNcNameType.id),langAndNcNameType); 
    intersectionMatrix.put(compoundKey(normalizedStringType.id,langAndNmTokenType.id),langAndNmTokenType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,nameAndNmTokenType.id),nameAndNmTokenType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(normalizedStringType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,tokenType.id),tokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,languageType.id),languageType);
    intersectionMatrix.put(compoundKey(tokenType.id,nameType.id),nameType);
    intersectionMatrix.put(compoundKey(tokenType.id,ncNameType.id),ncNameType);
    intersectionMatrix.put(compoundKey(tokenType.id,nmTokenType.id),nmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,langAndNameType.id),langAndNameType); 
    intersectionMatrix.put(compoundKey(tokenType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(tokenType.id,langAndNmTokenType.id),langAndNmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,nameAndNmTokenType.id),nameAndNmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(tokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    // Language with a single name-like type produces a combined type, e.g. language and ncName
    // give langAndNcName. Language with a combination that already includes language returns that
    // combination unchanged.
    intersectionMatrix.put(compoundKey(languageType.id,languageType.id),languageType);
    intersectionMatrix.put(compoundKey(languageType.id,nameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(languageType.id,ncNameType.id),langAndNcNameType); 
    intersectionMatrix.put(compoundKey(languageType.id,nmTokenType.id),langAndNmTokenType);   
    intersectionMatrix.put(compoundKey(languageType.id,langAndNameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(languageType.id,langAndNcNameType.id),langAndNcNameType); 
    intersectionMatrix.put(compoundKey(languageType.id,langAndNmTokenType.id),langAndNmTokenType);  
    intersectionMatrix.put(compoundKey(languageType.id,nameAndNmTokenType.id),langAndNameAndNmTokenType);   
    intersectionMatrix.put(compoundKey(languageType.id,ncNameAndNmTokenType.id),langAndNcNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(languageType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);  
    intersectionMatrix.put(compoundKey(languageType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);    
    // ncName counts as narrower than name, so name with ncName gives ncName and name with any
    // ncName combination gives that combination; name with nmToken gives nameAndNmToken.
    intersectionMatrix.put(compoundKey(nameType.id,nameType.id),nameType);
    intersectionMatrix.put(compoundKey(nameType.id,ncNameType.id),ncNameType);
    intersectionMatrix.put(compoundKey(nameType.id,nmTokenType.id),nameAndNmTokenType);  
    intersectionMatrix.put(compoundKey(nameType.id,langAndNameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(nameType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(nameType.id,langAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nameType.id,nameAndNmTokenType.id),nameAndNmTokenType);    
    intersectionMatrix.put(compoundKey(nameType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);    
    intersectionMatrix.put(compoundKey(nameType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(nameType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    // ncName meeting a combination that contains name swaps in the ncName form, e.g. ncName with
    // langAndName gives langAndNcName and with langAndNameAndNmToken gives
    // langAndNcNameAndNmToken.
    intersectionMatrix.put(compoundKey(ncNameType.id,ncNameType.id),ncNameType);
    intersectionMatrix.put(compoundKey(ncNameType.id,nmTokenType.id),ncNameAndNmTokenType);  
    intersectionMatrix.put(compoundKey(ncNameType.id,langAndNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(ncNameType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(ncNameType.id,langAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(ncNameType.id,nameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(ncNameType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);    
    intersectionMatrix.put(compoundKey(ncNameType.id,langAndNameAndNmTokenType.id),langAndNcNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(ncNameType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nmTokenType.id,nmTokenType.id),nmTokenType);
    intersectionMatrix.put(compoundKey(nmTokenType.id,langAndNameType.id),langAndNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(nmTokenType.id,langAndNcNameType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nmTokenType.id,langAndNmTokenType.id),langAndNmTokenType);
    intersectionMatrix.put(compoundKey(nmTokenType.id,nameAndNmTokenType.id),nameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nmTokenType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);    
    intersectionMatrix.put(compoundKey(nmTokenType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(nmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType); 
    // Between combinations, the parts are united and ncName then replaces name, e.g. langAndName
    // with ncNameAndNmToken gives langAndNcNameAndNmToken.
    intersectionMatrix.put(compoundKey(langAndNameType.id,langAndNameType.id),langAndNameType);
    intersectionMatrix.put(compoundKey(langAndNameType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(langAndNameType.id,langAndNmTokenType.id),langAndNameAndNmTokenType); 
    intersectionMatrix.put(compoundKey(langAndNameType.id,nameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNameType.id,ncNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNameType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNameType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);

    intersectionMatrix.put(compoundKey(langAndNcNameType.id,langAndNcNameType.id),langAndNcNameType);
    intersectionMatrix.put(compoundKey(langAndNcNameType.id,langAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNcNameType.id,nameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNcNameType.id,ncNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNcNameType.id,langAndNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNcNameType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);

    intersectionMatrix.put(compoundKey(langAndNmTokenType.id,langAndNmTokenType.id),langAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNmTokenType.id,nameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNmTokenType.id,ncNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNmTokenType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType); 

    intersectionMatrix.put(compoundKey(nameAndNmTokenType.id,nameAndNmTokenType.id),nameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nameAndNmTokenType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nameAndNmTokenType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(nameAndNmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);

    intersectionMatrix.put(compoundKey(ncNameAndNmTokenType.id,ncNameAndNmTokenType.id),ncNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(ncNameAndNmTokenType.id,langAndNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(ncNameAndNmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);

    intersectionMatrix.put(compoundKey(langAndNameAndNmTokenType.id,langAndNameAndNmTokenType.id),langAndNameAndNmTokenType);
    intersectionMatrix.put(compoundKey(langAndNameAndNmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);

    intersectionMatrix.put(compoundKey(langAndNcNameAndNmTokenType.id,langAndNcNameAndNmTokenType.id),langAndNcNameAndNmTokenType);
  }
  /**
   * Leaves parentId at -1; used for empty, string and the seven combined types.
   */
  private StrTypeIntersectionImpl(short id, String name,boolean isPrimitive,boolean isBuiltinDerived)
  {
    super();
    this.id = id;
    this.name = name;
    this.isPrimitive = isPrimitive;
    this.isBuiltinDerived = isBuiltinDerived;
  }
  
  /**
   * Used for the six derived single types and stores the given parent id.
   */
  private StrTypeIntersectionImpl(short id, String name,boolean isPrimitive,boolean isBuiltinDerived,short parentId)
  { 
    super();
    this.id = id;
    this.name = name;
    this.isPrimitive = isPrimitive;
    this.isBuiltinDerived = isBuiltinDerived;
    this.parentId = parentId;
  }
  
  /**
   * Returns null for a null argument. It returns the empty type when the argument is not a string
   * type or either side is empty, and otherwise the table entry for the id pair. Example:
   * languageType.intersect(nameType) looks up compoundKey(0x204, 0x205) and returns
   * langAndNameType. A string-typed argument whose id has no table entry also yields null, because
   * HashMap.get returns null for an absent key.
   */
  @Override
  public StrTypeIntersection intersect(StrTypeIntersection intersection)
  {
    if (intersection == null)
    {
      return null;
    }
    else if ((intersection.isString() == false) || (id == emptyType.id) || (intersection.getId() == emptyType.id))
    {
      // Empty meets anything as empty, and a non-string argument is treated as sharing no values
      // with these types.
      return emptyType;
    }
    return intersectionMatrix.get(compoundKey(id,intersection.getId()));
 }
  /**
   * Accepts a fixed set of single code points and three small ranges and returns false for
   * anything else. Case 0x2D0 falls through to 0x2D1 so both are accepted, and the empty default
   * simply leaves the switch for the range tests.
   */
  private static boolean isExtender(Character character)
  {
    // charValue is a single UTF-16 code unit, so only characters in the Basic Multilingual Plane
    // can match.
    int i = character.charValue();
    switch (i) {
      case 0xB7:    //middle dot.
        return true;
      case 0x2D0:   //modifier.
      case 0x2D1:
        return true;
      case 0x387:    //greek ano teleia (formerly middle dot).
        return true;
      case 0x640: //arabic tatweel.
        return true;
      case 0xE46: //thai character mai yamok.
        return true;
      case 0xEC6: //lao ko la.
        return true;
      case 0x3005:  //ideographic iteration mark
        return true;
        default:
    }
    if ((0x3031 <= i) && (i <= 0x3035))
    {
      return true;
    }
    if ((0x309D <= i) && (i <= 0x309E))
    {
      return true;
    }
    if ((0x30FC <= i) && (i <= 0x30FE))
    {
      return true;
    }
    return false;
  }
  /**
   * Whitelist of single code points followed by ranges tested in sequence; any branch returning
   * true ends the search, so their order does not change the result.
   */
  private static boolean isCombindingChar(Character character)
  {
    int i = character.charValue();
    // Every listed value and range lies between 0x300 and 0x309A, so anything outside, including
    // all ASCII, returns false without the remaining tests.
    if ((i < 0x300) || (i > 0x309A))
    {
      return false;
    }
    // single values
    switch (i) {
      case 0x3099:
      case 0x5BF:
      case 0xD57:
      case 0xE31:
      case 0xEB1:
      case 0xF35:
      case 0xF37:
      case 0xF39:
      case 0xF3E:
      case 0xF3F:
      case 0xF97:
      case 0xFB9:
      case 0x20E1:
      case 0x5C4:
      case 0x670:
      case 0x93C:
      case 0x94D:
      case 0x9BC:
      case 0x9BE:
      case 0x9BF:
      case 0x9D7:
      case 0xA02:
      case 0xA3C:
      case 0xA3E:
      case 0xA3F:
      case 0xABC:
      case 0xB3C:
      case 0xBD7:
      case 0x309A:
        return true;
      default:
    }
    // value ranges
    if ((0x300 <= i) && (i <= 0x345))
    {
      return true;
    }
    if ((0x360 <= i) && (i <= 0x361))
    {
      return true;
    }
    if ((0x483 <= i) && (i <= 0x486))
    {
      return true;
    }
    if ((0x591 <= i) && (i <= 0x5A1))
    {
      return true;
    }
    if ((0x5A3 <= i) && (i <= 0x5B9))
    {
      return true;
    }
    if ((0x5BB <= i) && (i <= 0x5BD))
    {
      return true;
    }
    if ((0x5C1 <= i) && (i <= 0x5C2))
    {
      return true;
    }
    if ((0x64B <= i) && (i <= 0x652))
    {
      return true;
    }
    if ((0x6D6 <= i) && (i <= 0x6DC))
    {
      return true;
    }
    if ((0x6DD <= i) && (i <= 0x6DF))
    {
      return true;
    }
    if ((0x6E0 <= i) && (i <= 0x6E4))
    {
      return true;
    }
    if ((0x6E7 <= i) && (i <= 0x6E8))
    {
      return true;
    }
    if ((0x6EA <= i) && (i <= 0x6ED))
    {
      return true;
    }
    if ((0x901 <= i) && (i <= 0x903))
    {
      return true;
    }
    if ((0x93E <= i) && (i <= 0x94C))
    {
      return true;
    }
    if ((0x951 <= i) && (i <= 0x954))
    {
      return true;
    }
    if ((0x962 <= i) && (i <= 0x963))
    {
      return true;
    }
    if ((0x981 <= i) && (i <= 0x983))
    {
      return true;    
    }
    if ((0x9C0 <= i) && (i <= 0x9C4))
    {
      return true;
    }
    if ((0x9C7 <= i) && (i <= 0x9C8))
    {
      return true;
    }
    if ((0x9CB <= i) && (i <= 0x9CD))
    {
      return true;
    }
    if ((0x9E2 <= i) && (i <= 0x9E3))
    {
      return true;
    }
    if ((0xA40 <= i) && (i <= 0xA42))
    {
      return true;
    }
    if ((0xA47 <= i) && (i <= 0xA48))
    {
      return true;
    }
    if ((0xA4B <= i) && (i <= 0xA4D))
    {
      return true;
    }
    if ((0xA70 <= i) && (i <= 0xA71))
    {
      return true;
    }
    if ((0xA81 <= i) && (i <= 0xA83))
    {
      return true;
    }
    if ((0xABE <= i) && (i <= 0xAC5))
    {
      return true;
    }
    if ((0xAC7 <= i) && (i <= 0xAC9))
    {
      return true;
    }
    if ((0xACB <= i) && (i <= 0xACD))
    {
      return true;
    }
    if ((0xB01 <= i) && (i <= 0xB03))
    {
      return true;
    }
    if ((0xB3E <= i) && (i <= 0xB43))
    {
      return true;
    }
    if ((0xB47 <= i) && (i <= 0xB48))
    {
      return true;
    }
    if ((0xB4B <= i) && (i <= 0xB4D))
    {
      return true;
    }
    if ((0xB56 <= i) && (i <= 0xB57))
    {
      return true;
    }
    if ((0xB82 <= i) && (i <= 0xB83))
    {
      return true;
    }
    if ((0xBBE <= i) && (i <= 0xBC2))
    {
      return true;
    }
    if ((0xBC6 <= i) && (i <= 0xBC8))
    {
      return true;
    }
    if ((0xBCA <= i) && (i <= 0xBCD))
    {
      return true;
    }
    if ((0xC01 <= i) && (i <= 0xC03))
    {
      return true;
    }
    if ((0xC3E <= i) && (i <= 0xC44))
    {
      return true;
    }
    if ((0xC46 <= i) && (i <= 0xC48))
    {
      return true;
    }
    if ((0xC4A <= i) && (i <= 0xC4D))
    {
      return true;
    }
    if ((0xC55 <= i) && (i <= 0xC56))
    {
      return true;
    }
    if ((0xC82 <= i) && (i <= 0xC83))
    {
      return true;
    }
    if ((0xCBE <= i) && (i <= 0xCC4))
    {
      return true;
    }
    if ((0xCC6 <= i) && (i <= 0xCC8))
    {
      return true;
    }
    if ((0xCCA <= i) && (i <= 0xCCD))
    {
      return true;
    }
    if ((0xCD5 <= i) && (i <= 0xCD6))
    {
      return true;
    }
    if ((0xD02 <= i) && (i <= 0xD03))
    {
      return true;
    }
    if ((0xD3E <= i) && (i <= 0xD43))
    {
      return true;
    }
    if ((0xD46 <= i) && (i <= 0xD48))
    {
      return true;
    }
    if ((0xD4A <= i) && (i <= 0xD4D))
    {
      return true;
    }
    if ((0xE34 <= i) && (i <= 0xE3A))
    {
      return true;
    }
    if ((0xE47 <= i) && (i <= 0xE4E))
    {
      return true;
    }
    if ((0xEB4 <= i) && (i <= 0xEB9))
    {
      return true;
    }
    if ((0xEBB <= i) && (i <= 0xEBC))
    {
      return true;
    }
    if ((0xEC8 <= i) && (i <= 0xECD))
    {
      return true;    
    }
    if ((0xF18 <= i) && (i <= 0xF19))
    {
      return true;
    }
    if ((0xF71 <= i) && (i <= 0xF84))
    {
      return true;
    }
    if ((0xF86 <= i) && (i <= 0xF8B))
    {
      return true;
    }
    if ((0xF90 <= i) && (i <= 0xF95))
    {
      return true;
    }
    if ((0xF99 <= i) && (i <= 0xFAD))
    {
      return true;
    }
    if ((0xFB1 <= i) && (i <= 0xFB7))
    {
      return true;
    }
    if ((0x20D0 <= i) && (i <= 0x20DC))
    {
      return true;
    }
    if ((0x302A <= i) && (i <= 0x302F))
    {
      return true;
    }
    return false;
  }
  /**
   * Letters and digits are judged by Character.isLetter and isDigit, which use Unicode categories,
   * and then come the four punctuation marks and the combining and extender lists. Example: 'a',
   * '7', '.' and ':' pass, while a space or '/' fails every test and returns false.
   */
  private static boolean isNameChar(Character character)
  {
    if (Character.isDigit(character))
    {
      return true;
    }
    if (Character.isLetter(character))
    {
      return true;
    }      
    if (character.equals('.'))
    {
      return true;
    }      
    if (character.equals('-'))
    {
      return true;
    }
    if (character.equals('_'))
    {
      return true;
    }      
    if (character.equals(':'))
    {
      return true;
    }      
    if (isCombindingChar(character))
    {
      return true;
    }      
    if (isExtender(character))
    {
      return true;
    } 
    return false;    
  }  
  /**
   * A name must pass isToken, be non-empty, start with a letter, ':' or '_', and continue with
   * name characters only. Example: "xml:lang" passes, "1st" fails on its first character and "a b"
   * fails on the space.
   */
  private static boolean isName(String s)
  {
    if (! isToken(s))
    {
      return false;
    }
    // Needed because isToken accepts the empty string, and chars[0] below would otherwise throw.
    if (s.length() == 0)
    {
      return false;
    }      
    // Works on UTF-16 code units, so a character outside the Basic Multilingual Plane appears as
    // two surrogate halves, neither a letter nor in either list, and the name fails.
    char [] chars = new char[s.length()];
    s.getChars(0,chars.length,chars,0);
    if (Character.isLetter(chars[0]) || (chars[0] == ':') || (chars[0] == '_'))
    {
      for (int i = 1; i < chars.length; i++)
      {
        if (isNameChar(chars[i]) == false)
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  /**
   * Like isName but with no first-character rule: every character just has to be a name character,
   * so "123" and "-x" pass. The empty string fails on the length test because isToken alone would
   * accept it.
   */
  private static boolean isNmToken(String s)
  {
    if (! isToken(s))
    {
      return false;
    }
    if (s.length() > 0)
    {
      char [] chars = new char[s.length()];
      s.getChars(0,chars.length,chars,0);
      for (char c : chars)
      {
        if (isNameChar(c) == false)
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  /**
   * Same shape as isName except that ':' is allowed neither first nor later; "a:b" fails at the
   * colon and "_a.b" passes.
   */
  private static boolean isNcName(String s)
  {
    if (! isToken(s))
    {
      return false;
    }
    if (s.length() == 0)
    {
      return false;
    }      
    char [] chars = new char[s.length()];
    s.getChars(0,chars.length,chars,0);
    if (Character.isLetter(chars[0]) || (chars[0] == '_'))
    {
      for (int i = 1; i < chars.length; i++)
      {
        // Checked before isNameChar, which would otherwise accept the colon.
        if (chars[i] == ':')
        {
          return false;
        }          
        if (isNameChar(chars[i]) == false)
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  /**
   * Rejects null and any string containing CR, LF or tab; spaces, other whitespace characters and
   * the empty string all pass.
   */
  private static boolean isNormalizedString(String s)
  {
    if (s == null)
    {
      return false;
    }
    else if ((s.indexOf(CR) < 0) &&
             (s.indexOf(NL) < 0) &&
             (s.indexOf(HT) < 0))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Builds on isNormalizedString, then rejects leading or trailing characters that String.trim
   * removes (code values up to U+0020) and any two whitespace characters in a row. Example: "a b"
   * passes, "a  b" fails at its first space and " a" fails the trim test. The empty string passes.
   */
  private static boolean isToken(String s)
  {
    if (! isNormalizedString(s))
    {
      return false;
    }
    if (s.trim().equals(s) == false)
    {
      return false;
    }
    char [] chars = new char[s.length()];
    s.getChars(0,chars.length,chars,0);    
    for (int i = 0; i < chars.length; i++)
    {
      if (Character.isWhitespace(chars[i]))
      {
        // The last character has no successor to compare with, so it is skipped; this bound keeps
        // chars[i + 1] inside the array.
        if (i > (chars.length - 2))
        {
          continue;
        }
        else if (Character.isWhitespace(chars[i + 1]))
        {
          return false;
        }
      }
    }
    return true;
  }    
  /**
   * Package-visible, and unlike the name checks it does not call isToken itself. Null and strings
   * shorter than two characters are rejected before delegating to Language.validLangString.
   * toLowerCase without a locale follows the JVM default locale, so uppercase letters are folded
   * under that locale's rules before the check.
   */
  static boolean isLanguage(String s)
  {
    if ((s == null) || (s.length() < 2))
    {
      return false;
    }
    boolean isLegal = Language.validLangString(s.toLowerCase());
    return isLegal;
  }
  /**
   * Each combined check calls its predicates in turn and stops at the first failure; in every
   * combination that includes language, the language test runs first.
   */
  private static boolean isLanguageAndName(String s)
  {
    if (isLanguage(s) == false)
    {
      return false;
    }
    if (isName(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isLanguageAndNcName(String s)
  {
    if (isLanguage(s) == false)
    {
      return false;
    }
    if (isNcName(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isLanguageAndNmToken(String s)
  {
    if (isLanguage(s) == false)
    {
      return false;
    }
    if (isNmToken(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isNameAndNmToken(String s)
  {
    if (isName(s) == false)
    {
      return false;
    }
    if (isNmToken(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isNcNameAndNmToken(String s)
  {
    if (isNcName(s) == false)
    {
      return false;
    }
    if (isNmToken(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isLangAndNameAndNmToken(String s)
  {
    if (isLanguage(s) == false)
    {
      return false;
    }
    if (isName(s) == false)
    {
      return false;
    }
    if (isNmToken(s) == false)
    {
      return false;
    }
    return true;
  }
  private static boolean isLangNcNameAndNmToken(String s)
  {
    if (isLanguage(s) == false)
    {
      return false;
    }
    if (isNcName(s) == false)
    {
      return false;
    }
    if (isNmToken(s) == false)
    {
      return false;
    }
    return true;
  }
  /**
   * Puts the smaller id in the upper 16 bits and the larger in the lower 16, so both argument
   * orders give the same key. Example: (0x206, 0x204) yields 0x204 << 16 | 0x206 = 0x02040206. The
   * key relies on non-negative ids, since a negative short is sign-extended when widened to int
   * and would fill the upper half.
   */
  private static int compoundKey(short sIdOne, short sIdTwo)
  {
    if (sIdOne <= sIdTwo)
    {
      return ((sIdOne << 16) | sIdTwo); 
    }
    return ((sIdTwo << 16) | sIdOne); 
  }  
  public short getId()
  {
    return id;
  }
  /**
   * Returns 2 for every instance, independent of id.
   */
  public short getBaseType()
  {
    return 2;
  }
  public String getName()
  {
    return name;
  }
  public boolean isBuiltInDerived()
  {
    return isBuiltinDerived;
  }
  public boolean isPrimitive()
  {
    return isPrimitive;
  }
  public boolean isAnyUri()
  {
    return false;
  }
  public boolean isBoolean()
  {
    return false;
  }
  public boolean isNumeric()
  {
    return false;
  }
  /**
   * intersect calls isString on its argument, so two instances of this class never take the empty
   * branch for that reason and reach the table lookup.
   */
  public boolean isString()
  {
    return true;
  }
  public boolean isTime()
  {
    return false;
  }
  public boolean isPlainLiteral()
  {
    return false;
  }
  /**
   * Membership is decided by this instance's id, not by datatypeId. datatypeId only has to share
   * its high byte with id, and that byte is 0x02 for every instance here, so any value from 0x200
   * to 0x2FF passes the gate. Example: nameType.containsVal("a b", (short)0x201) passes the gate
   * and returns isName("a b"), which is false.
   */
  public boolean containsVal(String value, short datatypeId)
  {
    if (value == null)
    {
      return false;
    }
    else if ((datatypeId&0xFF00) != (id&0xFF00))
    {
      return false;
    }
    ////////////////////////////Built-in types//////////////////////////
    switch(id) {
      // Every non-null value belongs to the plain string type.
      case 0x201: return true;
      case 0x202: return isNormalizedString(value);
      case 0x203: return isToken(value);
      case 0x204: return isLanguage(value);
      case 0x205: return isName(value);
      case 0x206: return isNcName(value);
      case 0x207: return isNmToken(value);
      //////////////////////////Intersections///////////////
      case 0x214: return isLanguageAndName(value);                 //Language&name
      case 0x215: return isLanguageAndNcName(value);               //Language&ncName
      case 0x216: return isLanguageAndNmToken(value);              //Language&nmToken
      case 0x217: return isNameAndNmToken(value);                  //name&nmToken
      case 0x218: return isNcNameAndNmToken(value);                //ncName&nmToken
      case 0x219: return isLangAndNameAndNmToken(value);           //Language&name&nmToken
      case 0x21A: return isLangNcNameAndNmToken(value);            //Language&ncName&nmToken
      // Among the instances, only the empty type, id 0x200, has no case and lands here, so it
      // contains no value.
      default:
        return false;
    }
  }    
  /**
   * Returns the short name such as "ncName", so printing a result of intersect shows which type
   * was chosen.
   */
  @Override
  public String toString()
  {
    return getName();
  }
}
