/*
 * Builds and registers every built-in datatype of a world when constructed, and keeps most of them
 * in final fields for direct use. Each type gets its xsd resource, a one-byte type code, a
 * whiteSpace mode and, for a derived type, the resource of its primitive. The codes match those
 * the value classes report, such as 4 for float, 17 for anyURI and 55 for int. register adds each
 * type to the world's xsd namespace, and xsdResource supplies the resources. Logging is passed
 * through to the world.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Logger;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Resource;
import com.beldevel.krdf.World;

/**
 * The built-in datatypes of XML Schema Part 2 for a world.  Each type is
 * registered with its resource in the world's xsd namespace, where the
 * parser finds it; the xsd8...Type fields give direct access.
 */
public class Schema implements Logger {

    protected World world = null;

    public final BuiltinType xsd8stringType;
    public final BooleanType xsd8booleanType;
    public final BuiltinType xsd8decimalType;
    public final BuiltinType xsd8floatType;
    public final BuiltinType xsd8doubleType;
    public final BuiltinType xsd8durationType;
    public final BuiltinType xsd8dateTimeType;
    public final BuiltinType xsd8timeType;
    public final BuiltinType xsd8dateType;
    public final BuiltinType xsd8gYearMonthType;
    public final BuiltinType xsd8gYearType;
    public final BuiltinType xsd8gMonthDayType;
    public final BuiltinType xsd8gDayType;
    public final BuiltinType xsd8gMonthType;
    public final BuiltinType xsd8hexBinaryType;
    public final BuiltinType xsd8base64BinaryType;
    public final BuiltinType xsd8anyURIType;
    public final BuiltinType xsd8QNameType;
    public final BuiltinType xsd8NOTATIONType;

    public final BuiltinType xsd8normalizedStringType;
    public final BuiltinType xsd8tokenType;
    public final BuiltinType xsd8languageType;
    public final BuiltinType xsd8NameType;
    public final BuiltinType xsd8NCNameType;
    public final BuiltinType xsd8NMTOKENType;

    public final BuiltinType xsd8integerType;
    public final BuiltinType xsd8nonPositiveIntegerType;
    public final BuiltinType xsd8negativeIntegerType;
    public final BuiltinType xsd8longType;
    public final BuiltinType xsd8intType;
    public final BuiltinType xsd8shortType;
    public final BuiltinType xsd8byteType;
    public final BuiltinType xsd8nonNegativeIntegerType;
    public final BuiltinType xsd8unsignedLongType;
    public final BuiltinType xsd8unsignedIntType;
    public final BuiltinType xsd8unsignedShortType;
    public final BuiltinType xsd8unsignedByteType;
    public final BuiltinType xsd8positiveIntegerType;

    public final BuiltinType xsd8dateTimeStampType;

    public Schema(World world) {

        this.world = world;

        final int preserve = WhiteSpaceFacet.PRESERVE;
        final int replace = WhiteSpaceFacet.REPLACE;
        final int collapse = WhiteSpaceFacet.COLLAPSE;

        // anySimpleType shares code 1 with string and gets no field. A union names this resource
        // as its primitive.
        builtin("anySimpleType",1,preserve,null);

        xsd8stringType = builtin("string",1,preserve,null);
        // boolean has its own class, so it is registered directly rather than through builtin.
        xsd8booleanType = (BooleanType)register(new BooleanType(this,xsdResource("boolean")));
        xsd8decimalType = builtin("decimal",3,collapse,null);
        xsd8floatType = builtin("float",4,collapse,null);
        xsd8doubleType = builtin("double",5,collapse,null);
        xsd8durationType = builtin("duration",6,collapse,null);
        xsd8dateTimeType = builtin("dateTime",7,collapse,null);
        xsd8timeType = builtin("time",8,collapse,null);
        xsd8dateType = builtin("date",9,collapse,null);
        xsd8gYearMonthType = builtin("gYearMonth",10,collapse,null);
        xsd8gYearType = builtin("gYear",11,collapse,null);
        xsd8gMonthDayType = builtin("gMonthDay",12,collapse,null);
        xsd8gDayType = builtin("gDay",13,collapse,null);
        xsd8gMonthType = builtin("gMonth",14,collapse,null);
        xsd8hexBinaryType = builtin("hexBinary",15,collapse,null);
        xsd8base64BinaryType = builtin("base64Binary",16,collapse,null);
        xsd8anyURIType = builtin("anyURI",17,collapse,null);
        xsd8QNameType = builtin("QName",18,collapse,null);
        xsd8NOTATIONType = builtin("NOTATION",19,collapse,null);

        // Among the string types only normalizedString replaces white space; string preserves it,
        // and all the others collapse it.
        xsd8normalizedStringType = builtin("normalizedString",65,replace,"string");
        xsd8tokenType = builtin("token",66,collapse,"string");
        xsd8languageType = builtin("language",67,collapse,"string");
        xsd8NameType = builtin("Name",68,collapse,"string");
        xsd8NMTOKENType = builtin("NMTOKEN",69,collapse,"string");
        xsd8NCNameType = builtin("NCName",70,collapse,"string");
        // ID, IDREF and ENTITY get no fields, but IDREF and ENTITY serve as item types of the list
        // types below.
        builtin("ID",71,collapse,"string");
        builtin("IDREF",72,collapse,"string");
        builtin("ENTITY",73,collapse,"string");
        // The three list types are not BuiltinType instances, so they go straight to register with
        // the resource of their item type.
        register(new ListType(this,xsdResource("NMTOKENS"),xsdResource("NMTOKEN"),true));
        register(new ListType(this,xsdResource("IDREFS"),xsdResource("IDREF"),true));
        register(new ListType(this,xsdResource("ENTITIES"),xsdResource("ENTITY"),true));

        // The integer types, codes 50 to 62, all take decimal as their primitive.
        xsd8integerType = builtin("integer",50,collapse,"decimal");
        xsd8nonPositiveIntegerType = builtin("nonPositiveInteger",51,collapse,"decimal");
        xsd8nonNegativeIntegerType = builtin("nonNegativeInteger",52,collapse,"decimal");
        xsd8longType = builtin("long",53,collapse,"decimal");
        xsd8negativeIntegerType = builtin("negativeInteger",54,collapse,"decimal");
        xsd8intType = builtin("int",55,collapse,"decimal");
        xsd8shortType = builtin("short",56,collapse,"decimal");
        xsd8byteType = builtin("byte",57,collapse,"decimal");
        xsd8unsignedLongType = builtin("unsignedLong",58,collapse,"decimal");
        xsd8positiveIntegerType = builtin("positiveInteger",59,collapse,"decimal");
        xsd8unsignedIntType = builtin("unsignedInt",60,collapse,"decimal");
        xsd8unsignedShortType = builtin("unsignedShort",61,collapse,"decimal");
        xsd8unsignedByteType = builtin("unsignedByte",62,collapse,"decimal");

        // dateTimeStamp is the only type that takes dateTime as its primitive.
        xsd8dateTimeStampType = builtin("dateTimeStamp",85,collapse,"dateTime");

        // invalid is registered last. InvalidType and a restriction with an unknown base both
        // report its resource as their primitive.
        register(new InvalidType(this,xsdResource("invalid")));
    }

    private BuiltinType builtin(String name,int code,int whiteSpace,String primitiveName) {

        // A null primitive name marks a primitive type. The cast holds because register returns
        // the very object it was given.
        return (BuiltinType)register(new BuiltinType(this,xsdResource(name),(byte)code,whiteSpace,
                                                     primitiveName == null ? null : xsdResource(primitiveName)));
    }

    private DataType register(DataType type) {

        this.world.xsd.addDataType(type);

        return type;
    }

    // the resource of a name in the xsd namespace
    Resource xsdResource(String name) {

        Namespace xsd = this.world.xsd;
        Resource resource = xsd.getResource(name);

        // Reuses an existing resource, so asking twice for the same name yields the same resource.
        // Only a missing resource is constructed.
        return resource == null ? xsd.constructResource(name) : resource;
    }

    public World world() {

        return this.world;
    }

    public void log(int severity,Object instance,Object msg) {

        this.world.log(severity,instance,msg);
    }
}
