/*
 * Builds typed data values for RDF literals from an xsd type name and lexical text, and formats
 * messages about them. extractTypeName reduces a full or prefixed type name to its local name.
 * constructDataValueUsingTypeName maps that name to a ThingType through a static table, may swap
 * in a datatype found in the world's xsd namespace, and hands off to constructDataValueUsingType.
 * That method creates and checks the value. While it runs, currentDataType and currentDataValue
 * hold the datatype and value being built, and any message that log writes in that window includes
 * them.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Resource;
import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.Schema;

import java.util.HashMap;
import java.util.Map;

/**
 * BaseSchema
 * Implements a classification system for RDF Literals
 * Supports the xsd types.
 */
public class BaseSchema extends Schema {

    private static final BaseLogger log = new BaseLogger(BaseSchema.class);


    private DataType currentDataType = null;
    private DataValue currentDataValue = null;


    private Namespace xsd = null;


        /************************************************
         Constructors
         ************************************************/
         
    
    /**
     * World constructor
     * @param w world whose xsd namespace is used for constraint checks
     */
    public BaseSchema(BaseWorld w) {
        super(w);
        // Resolved once at construction. It may be null, and constructDataValueUsingTypeName then
        // skips the namespace lookup and uses the base datatype.
        xsd = w.getNamespaceOfURI(Abbr.xsdName);
    }

    

    /************************************************
     Convert schema datatype local names to base ThingType
     ************************************************/

    private static Map<String,ThingType> typeNameToThingType;
    static {
        // The static blocks run in textual order, so this map exists before the next block fills
        // it; reordering them would cause a NullPointerException during class initialization.
        typeNameToThingType = new HashMap<String,ThingType>(46);
    }

    static {
        // Built-in types for rapid retrieval

        typeNameToThingType.put("string",ThingType.STRING);

        typeNameToThingType.put("boolean",ThingType.BOOLEAN);

        typeNameToThingType.put("decimal",ThingType.DECIMAL);
        typeNameToThingType.put("float",ThingType.FLOAT);
        typeNameToThingType.put("double",ThingType.DOUBLE);

        typeNameToThingType.put("duration",ThingType.DURATION);
        typeNameToThingType.put("dateTime",ThingType.DATETIME);
        typeNameToThingType.put("dateTimeStamp",ThingType.DATETIMESTAMP);
        typeNameToThingType.put("time",ThingType.TIME);
        typeNameToThingType.put("date",ThingType.DATE);
        typeNameToThingType.put("gYearMonth",ThingType.GYEARMONTH);
        typeNameToThingType.put("gYear",ThingType.GYEAR);
        typeNameToThingType.put("gMonthDay",ThingType.GMONTHDAY);
        typeNameToThingType.put("gDay",ThingType.GDAY);
        typeNameToThingType.put("gMonth",ThingType.GMONTH);


        typeNameToThingType.put("hexBinary",ThingType.HEXBINARY);
        typeNameToThingType.put("base64Binary",ThingType.BASE64BINARY);
        typeNameToThingType.put("base64",ThingType.BASE64BINARY);         // support unofficial xsd:base64
        typeNameToThingType.put("anyURI",ThingType.ANYURI);
        typeNameToThingType.put("QName",ThingType.QNAME);
        typeNameToThingType.put("NOTATION",ThingType.NOTATION);

        typeNameToThingType.put("normalizedString",ThingType.NORMALIZEDSTRING);
        typeNameToThingType.put("token",ThingType.TOKEN);
        typeNameToThingType.put("language",ThingType.LANGUAGE);
        typeNameToThingType.put("NMTOKEN",ThingType.NMTOKEN);
        // The list-valued names (NMTOKENS, IDREFS, ENTITIES) share ThingType.LIST, while ID, IDREF
        // and ENTITY fall back to STRING, so later code cannot tell those apart from a plain
        // string by ThingType alone.
        typeNameToThingType.put("NMTOKENS",ThingType.LIST);
        typeNameToThingType.put("Name",ThingType.NAME);
        typeNameToThingType.put("NCName",ThingType.NCNAME);
        typeNameToThingType.put("ID",ThingType.STRING);     // for now!
        typeNameToThingType.put("IDREF",ThingType.STRING);  // for now!
        typeNameToThingType.put("IDREFS",ThingType.LIST);
        typeNameToThingType.put("ENTITY",ThingType.STRING);  // for now!
        typeNameToThingType.put("ENTITIES",ThingType.LIST);


        typeNameToThingType.put("integer",ThingType.INTEGER);
        typeNameToThingType.put("nonPositiveInteger",ThingType.NONPOSITIVEINTEGER);
        typeNameToThingType.put("negativeInteger",ThingType.NEGATIVEINTEGER);
        typeNameToThingType.put("long",ThingType.LONG);
        typeNameToThingType.put("int",ThingType.INT);
        typeNameToThingType.put("short",ThingType.SHORT);
        typeNameToThingType.put("byte",ThingType.BYTE);
        typeNameToThingType.put("nonNegativeInteger",ThingType.NONNEGATIVEINTEGER);
        typeNameToThingType.put("unsignedLong",ThingType.UNSIGNEDLONG);
        typeNameToThingType.put("unsignedInt",ThingType.UNSIGNEDINT);
        typeNameToThingType.put("unsignedShort",ThingType.UNSIGNEDSHORT);
        typeNameToThingType.put("unsignedByte",ThingType.UNSIGNEDBYTE);
        typeNameToThingType.put("positiveInteger",ThingType.POSITIVEINTEGER);

    }

    public static String extractTypeName(String rdfType) {
        if (rdfType == null || rdfType.length() == 0) {
            return "string";
        }
        String name;
        int index = rdfType.lastIndexOf('#');
        if (index >= 0) {
            name = rdfType.substring(index+1);
        } else {
            name = rdfType;
        }
        index = name.lastIndexOf(':');
        if (index >= 0) {
            name = name.substring(index+1);
        }
        return name;
    }

    /** 
     * Convert a datatype name to base knowledge ThingType
     * @param typeName xsd local type name
     * @return the ThingType, or null if unknown
     */
    public ThingType findType(String typeName) {

        // Unlike extractTypeName and constructDataValueUsingTypeName, a null or empty name here
        // yields null instead of defaulting to "string".
        if (typeName == null || typeName.length() == 0) {
            return null;
        }

        // lookup base types -- subtypes are not supported
        ThingType t = typeNameToThingType.get(typeName);
        return t;
    }


    /**
     * Lookup a base type by name and then create the datavalue.
     * @param typeName from RDF
     * @param dataText string representation of the value
     * @return DataValue without further knowledge details
     */
    public DataValue constructDataValueUsingTypeName(String typeName, String dataText) {

        // Only null takes the default; an empty name reaches the lookup, misses, and goes down the
        // unsupported-type path below.
        if (typeName == null) {
            typeName = "string";    // rdf default
        }
        if (dataText == null) {
	        log.error("Null data value of type xsd:"+typeName);
	        return null;
        }

        ThingType t = typeNameToThingType.get(typeName);
        DataType  type;
        // An unknown name is logged as an error but still produces a value, built with the
        // inherited xsd8stringType, so callers get a result rather than an exception.
        if (t == null) {
            log.error("The type xsd:"+typeName+" is not supported.");
            type = xsd8stringType;   // to save exception check
        } else {
            type = t.getDataType(this);
            // When the requested name is not the ThingType's own string form, a more specific
            // datatype is sought from the resource of that name in the xsd namespace. Each step
            // that finds nothing logs at info and leaves the base datatype from
            // t.getDataType(this) in place.
            if (!typeName.equals(t.toString())) {   // differs, poss. needs check
                if (xsd == null) {
                    log.info("Unable to check the constraints of xsd:"+typeName);     // can happen on test
                } else {
                    Resource res = xsd.getResource(typeName);
                    if (res == null) {
                        log.info("Unable to check the constraints of xsd:"+typeName);     // can happen on test
                    } else {
                        type = res.getDataType();
                        if (type == null) {
                            log.info("Unable to check the constraints of xsd:"+typeName);     // can happen on test
                            // res.getDataType() may have returned null, so the base datatype is
                            // restored before use.
                            type = t.getDataType(this);
                        }
                    }
                }
            }
        }

        return constructDataValueUsingType(type, dataText);
    }

    public DataValue constructDataValueUsingType(DataType type, String dataText) {

            // set up error logging data value reporting
	    currentDataType = type;
        // A null type skips creation checks entirely and builds the value with xsd8stringType.
        if (type == null) {
            return xsd8stringType.create(null, dataText);
        }

        // construct and check the value
        currentDataValue = currentDataType.create(null, dataText);

        // A missing value or a code() of 0 is treated as a failed construction.
        if (currentDataValue == null || currentDataValue.code() == 0) {
            log.error("Unable to construct a data value of type "+type+" and string representation "+dataText);
            currentDataValue = null;
            currentDataType = null;
            return null;
        }

        // A value that fails the datatype's check is dropped; the check is expected to report its
        // reasons through log while both fields are still set.
        if (!currentDataType.check(currentDataValue, true)) {
            currentDataValue = null;
            currentDataType = null;
            return null;
        }
        // The result is kept in a local so both fields can be cleared on success too; every exit
        // clears them, so a later log call outside construction reports no stale value or type.
        DataValue returned =  currentDataValue;
            currentDataValue = null;
            currentDataType = null;
        return returned;
    }



    
    

    /************************************************
     Logger
     ************************************************/
     
     
    /**
     * Log a message: either info, warn, error, or bug
     * @param severity severity code
     * @param instance associated with
     * @param msg String or LocalException
     */
    public void log(int severity, Object instance, Object msg) {
        // Severity 10 gets the "Failure during processing" lead, and every other code gets
        // "Invalid data value"; the value and datatype are added only while a construction is in
        // progress.
        StringBuilder builder = new StringBuilder();
        if (severity == 10) {
            builder.append("Failure during processing of a data value");
        } else {
            builder.append("Invalid data value");
        }
        if (currentDataValue != null) {
            builder.append(' ').append(currentDataValue.toString());
        }
        if (currentDataType != null) {
            builder.append(" of datatype ").append(currentDataType.toString());
        }
        builder.append(": ").append(msg.toString());
        String message = builder.toString();

        // For example, severity 3 while a value of some datatype T is being built logs at warn as
        // "Invalid data value <value> of datatype T: <msg>". Codes 1, 2, 4, 6–9 and 11 log as
        // errors, 5 as info, and anything else, including 10, goes to log.bug.
        switch(severity) {
        case 1:
        case 2:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
            log.error(message);
            break;
        case 3:
            log.warn(message);
            break;
        case 5:
            log.info(message);
            break;
        default:        // programming bug
            log.bug(message);
            break;
        }
    }



}
