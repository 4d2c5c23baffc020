/*
 * Maps the four accepted lexical forms of xsd:boolean onto two shared values, under type code 2
 * with collapsed white space.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Resource;

/**
 * The datatype xsd:boolean.
 */
public class BooleanType extends BuiltinType {

    public static final DataValue TRUE_VALUE = new BooleanValue(true);
    public static final DataValue FALSE_VALUE = new BooleanValue(false);

    BooleanType(Schema schema,Resource resource) {

        super(schema,resource,(byte)2,WhiteSpaceFacet.COLLAPSE,null);
    }

    protected DataValue parse(Resource objectResource,String lexical) {

        // Matching is exact and case-sensitive, so "True" or "yes" yields an InvalidValue.
        if ( lexical.equals("true") || lexical.equals("1") )
            return TRUE_VALUE;
        else if ( lexical.equals("false") || lexical.equals("0") )
            return FALSE_VALUE;
        else
            return new InvalidValue("\"" + lexical + "\" is not a boolean.");
    }
}
