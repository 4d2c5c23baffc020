/*
 * Parses the lexical form of a built-in datatype by switching on its type code: string-like codes
 * are checked against name or language patterns, numeric, binary, duration and date-time codes
 * hand off to their value classes, and codes 18 and 19 resolve a prefixed name to a resource or a
 * notation. A type built without a primitive resource is its own primitive.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Literal;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Resource;

import java.util.regex.Pattern;

/**
 * A built-in atomic datatype of XML Schema, identified by the type code
 * of its values.
 */
public class BuiltinType extends DataType {

    private static final String nameStart = "A-Za-z_\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD";
    private static final String nameChar = nameStart + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040";

    /**
     * Package-visible; an NCName has no colon, while the name and NMTOKEN patterns below admit
     * colons and an NMTOKEN may begin with a digit or hyphen.
     */
    static final Pattern ncNamePattern = Pattern.compile("[" + nameStart + "][" + nameChar + "]*");
    private static final Pattern namePattern = Pattern.compile("[:" + nameStart + "][:" + nameChar + "]*");
    private static final Pattern nmtokenPattern = Pattern.compile("[:" + nameChar + "]+");
    /**
     * Letter groups of one to eight joined by hyphens, e.g. "en-US" matches but a first group of
     * nine letters fails.
     */
    private static final Pattern languagePattern = Pattern.compile("[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*");
    /**
     * An optional NCName prefix and colon before an NCName, so "a:b:c" fails.
     */
    private static final Pattern qNamePattern = Pattern.compile("([" + nameStart + "][" + nameChar + "]*:)?[" + nameStart + "][" + nameChar + "]*");

    protected byte code = 1;
    private int whiteSpace = WhiteSpaceFacet.COLLAPSE;
    private Resource primitive = null;

    BuiltinType(Schema schema,Resource resource,byte code,int whiteSpace,Resource primitive) {

        super(schema,resource,null);
        this.code = code;
        this.whiteSpace = whiteSpace;
        this.primitive = primitive == null ? resource : primitive;
    }

    public Resource primitive() {

        return this.primitive;
    }

    public int whiteSpace() {

        return this.whiteSpace;
    }

    private DataValue string(String lexical,Pattern pattern) {

        // A null pattern skips the check, as for codes 1, 65 and 66.
        if ( pattern != null && ! pattern.matcher(lexical).matches() )
            return new InvalidValue("\"" + lexical + "\" is not a valid " + this + ".");

        // the values of xsd:ID, xsd:IDREF and xsd:ENTITY are taken as strings
        return new StringValue(lexical,this.code > 70 ? 1 : this.code);
    }

    protected DataValue parse(Resource objectResource,String lexical) {

        switch ( this.code ) {

            case 1: case 65: case 66:
                return string(lexical,null);
            case 67:
                return string(lexical,languagePattern);
            case 68:
                return string(lexical,namePattern);
            case 69:
                return string(lexical,nmtokenPattern);
            case 70: case 71: case 72: case 73:
                return string(lexical,ncNamePattern);
            case 17:
                // Code 17 bypasses string(), so its value keeps code 17 and no pattern applies.
                return new StringValue(lexical,this.code);
            case 3:
                return DecimalValue.parse(lexical,this.code);
            case 4:
                return FloatValue.parse(lexical);
            case 5:
                return DoubleValue.parse(lexical);
            case 6:
                return DurationValue.parse(lexical);
            case 15:
                return BinaryValue.parseHex(lexical);
            case 16:
                return BinaryValue.parseBase64(lexical);
            case 18:
            case 19:
                return qualified(objectResource,lexical);
            default:
                // Any other code is taken as a decimal in 50 to 62 and as a date-time otherwise.
                if ( this.code >= 50 && this.code <= 62 )
                    return DecimalValue.parse(lexical,this.code);
                return DateTimeValue.parse(lexical,this.code);
        }
    }

    // a QName or NOTATION value, the prefix resolved by the bindings in effect
    // where the literal was read, or else by the prefixes of the world
    private DataValue qualified(Resource objectResource,String lexical) {

        InvalidValue invalid = new InvalidValue("\"" + lexical + "\" is not a known " + this + ".");

        if ( ! qNamePattern.matcher(lexical).matches() )
            return invalid;

        // Without a colon, indexOf gives -1 and the local part is the whole lexical form; e.g.
        // "p:x" gives colon 1, local "x", prefix "p".
        int colon = lexical.indexOf(':');
        String local = lexical.substring(colon + 1);
        Resource named = null;
        Namespace space = null;

        // A QName resource recorded on the literal where it was read takes priority over the
        // world's prefix table.
        if ( objectResource != null ) {

            Literal literal = objectResource.getLiteral();
            if ( literal != null )
                named = literal.getQNameResource();
        }

        // An unprefixed name with no recorded resource leaves space null and is invalid.
        if ( named != null )
            space = named.space();
        else if ( colon > 0 )
            space = this.schema.world().getNamespaceOfPrefix(lexical.substring(0,colon));

        if ( space == null )
            return invalid;

        // Code 18 reuses the recorded resource directly, else looks the local name up in the
        // namespace; code 19 needs a notation declared under that name.
        if ( this.code == 18 ) {

            if ( named == null )
                named = space.getResource(local);
            return named == null ? invalid : new QNameValue(named);
        }

        Namespace.Notation notation = space.getNotation(local);

        return notation == null ? invalid : new NOTATIONValue(space,local,notation.publicID,notation.systemID);
    }
}
