package com.beldevel.kxsd;

import com.beldevel.krdf.Log;
import com.beldevel.krdf.Resource;

/**
 * An XML Schema simple datatype: it maps lexical forms to values of its
 * value space and checks whether values belong to it.
 */
public abstract class DataType {

    protected Schema schema = null;
    protected Resource resource = null;

    // derivations the type forbids, indexed by RESTRICTION, LIST and UNION (as krdf.SimpleState)
    protected boolean[] finalSet = new boolean[3];

    static final int RESTRICTION = 0;
    static final int LIST = 1;
    static final int UNION = 2;

    protected DataType(Schema schema,Resource resource,boolean[] finalSet) {

        this.schema = schema;
        this.resource = resource;
        if ( finalSet != null )
            this.finalSet = finalSet;
    }

    // the resource that names the type
    public Resource resource() {

        return this.resource;
    }

    // the resource of the primitive type the type is derived from
    public abstract Resource primitive();

    // the whiteSpace normalization applied to a lexical form before parsing
    public int whiteSpace() {

        return WhiteSpaceFacet.COLLAPSE;
    }

    // parses a lexical form whose white space is already normalized;
    // returns an InvalidValue when the form is not in the lexical space
    protected abstract DataValue parse(Resource objectResource,String lexical);

    // the value of a lexical form; objectResource is the resource of the literal, or null
    public DataValue create(Resource objectResource,String lexical) {

        return create(objectResource,lexical,0,0,false);
    }

    // the value of a lexical form found at the given line and column (0 when unknown);
    // with log, an invalid lexical form is logged
    public DataValue create(Resource objectResource,String lexical,int line,int column,boolean log) {

        DataValue value;

        if ( lexical == null )
            value = new InvalidValue("There is no lexical form.");
        else
            value = parse(objectResource,WhiteSpaceFacet.apply(whiteSpace(),lexical));

        if ( log && value instanceof InvalidValue ) {

            String where = line > 0 ? " (line " + line + ", column " + column + ")" : "";
            this.schema.log(Log.XSD,objectResource,((InvalidValue)value).reason() + where);
        }

        return value;
    }

    // whether the value belongs to the value space of the type; with log, a failure is logged
    public boolean check(DataValue value,boolean log) {

        if ( value == null || value instanceof InvalidValue ) {

            if ( log )
                this.schema.log(Log.XSD,this.resource,value == null ? "There is no value." : ((InvalidValue)value).reason());
            return false;
        }

        return true;
    }

    // resolves the types and facets the type is defined by
    public void instantiate() {

    }

    // checks the definition of the type, logging its faults
    public void check() {

    }

    // the type of a resource, or null when it names no type
    static DataType typeOf(Resource resource) {

        return resource == null || resource.space() == null ? null : resource.space().getDataType(resource);
    }

    // an XML description of the type
    public String definition(String indent) {

        Resource p = primitive();

        return indent + "<datatype name=\"" + this + "\" primitive=\"" + ( p == null ? "" : p.space().prefix() + ":" + p.id() ) + "\"/>\n";
    }

    public String toString() {

        if ( this.resource == null )
            return "";

        String prefix = this.resource.space().prefix();

        if ( prefix == null || prefix.length() == 0 )
            return this.resource.space().toString() + "#" + this.resource.id();

        return prefix + ":" + this.resource.id();
    }
}
