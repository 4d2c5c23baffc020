package com.beldevel.kxsd;

import com.beldevel.krdf.Resource;

/**
 * A datatype whose definition is faulty: it has no values.
 */
public class InvalidType extends DataType {

    public InvalidType(Schema schema,Resource resource) {

        super(schema,resource,null);
    }

    public Resource primitive() {

        return this.schema.xsdResource("invalid");
    }

    protected DataValue parse(Resource objectResource,String lexical) {

        return new InvalidValue("The datatype " + this + " is not validly defined.");
    }
}
