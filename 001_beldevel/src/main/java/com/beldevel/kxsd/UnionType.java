/*
 * Resolves the member types lazily from the resource list and caches them once all resolve. parse
 * tries the members in their declared order. It builds a value with each member and keeps the
 * first one that the member's own check accepts without logging. check accepts a value when any
 * member does. If any member resource names no datatype, parse and check fail, and check() logs
 * the problem.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Log;
import com.beldevel.krdf.Resource;

import java.util.ArrayList;

/**
 * A datatype derived by union: a lexical form means the value given by the
 * first member type that accepts it.
 */
public class UnionType extends DataType {

    private ArrayList memberResources = null;
    private DataType[] members = null;

    public UnionType(Schema schema,Resource resource,ArrayList memberResources,boolean[] finalSet) {

        super(schema,resource,finalSet);
        this.memberResources = memberResources;
    }

    // the member types, null when one of them is unknown
    private DataType[] members() {

        if ( this.members == null ) {

            // Nothing is cached while a member is unknown, so every call resolves the list again.
            DataType[] types = new DataType[this.memberResources.size()];

            for ( int i = 0 ; i < types.length ; i++ ) {

                types[i] = typeOf((Resource)this.memberResources.get(i));
                if ( types[i] == null )
                    return null;
            }

            this.members = types;
        }

        return this.members;
    }

    public void instantiate() {

        if ( members() != null )
            for ( DataType member : this.members )
                member.instantiate();
    }

    public void check() {

        if ( members() == null ) {

            this.schema.log(Log.XSD,this.resource,"A member type of a union is not a known datatype.");
            return;
        }

        // A member whose final set forbids unions is logged but still used.
        for ( DataType member : this.members )
            if ( member.finalSet[UNION] )
                this.schema.log(Log.XSD,this.resource,"The member type " + member + " may not be used in a union.");
    }

    public Resource primitive() {

        return this.schema.xsdResource("anySimpleType");
    }

    // each member normalizes the white space itself
    public int whiteSpace() {

        return WhiteSpaceFacet.PRESERVE;
    }

    protected DataValue parse(Resource objectResource,String lexical) {

        if ( members() == null )
            return new InvalidValue("A member type of " + this + " is not known.");

        for ( DataType member : this.members ) {

            // A member whose create or check rejects the form is skipped. So order decides: a form
            // that two members accept takes the first member's value.
            DataValue value = member.create(objectResource,lexical);

            if ( member.check(value,false) )
                return value;
        }

        return new InvalidValue("\"" + lexical + "\" is not a value of any member type of " + this + ".");
    }

    // the value must be a value of a member type
    public boolean check(DataValue value,boolean log) {

        if ( ! super.check(value,log) )
            return false;

        // Members are checked without logging so that single failures stay quiet; only the overall
        // failure is logged.
        if ( members() != null )
            for ( DataType member : this.members )
                if ( member.check(value,false) )
                    return true;

        if ( log )
            this.schema.log(Log.XSD,this.resource,"The value " + value + " is not a value of any member type of " + this + ".");
        return false;
    }
}
