/*
 * Parses list lexical forms by splitting them on runs of XML white space and parsing each token
 * with the item type, giving a ListValue or an InvalidValue for the first bad token. The item type
 * is resolved lazily from its resource and cached, so instantiate, check and parse all reach it
 * through item(). check reports an unknown item type, a list of lists, or an item type whose final
 * set forbids use in a list.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Log;
import com.beldevel.krdf.Resource;

/**
 * A datatype derived by list: white space separated sequences of values
 * of the item type.
 */
public class ListType extends DataType {

    private Resource itemResource = null;
    private DataType item = null;

    // whether a list needs at least one item (as xsd:NMTOKENS)
    private boolean nonEmpty = false;

    public ListType(Schema schema,Resource resource,Resource itemResource,boolean[] finalSet) {

        super(schema,resource,finalSet);
        this.itemResource = itemResource;
    }

    ListType(Schema schema,Resource resource,Resource itemResource,boolean nonEmpty) {

        this(schema,resource,itemResource,null);
        this.nonEmpty = nonEmpty;
    }

    private DataType item() {

        // While typeOf gives null, the lookup is retried on each call.
        if ( this.item == null )
            this.item = typeOf(this.itemResource);

        return this.item;
    }

    public void instantiate() {

        if ( item() != null )
            this.item.instantiate();
    }

    public void check() {

        if ( item() == null )
            this.schema.log(Log.XSD,this.resource,"The item type " + this.itemResource + " of a list is not a known datatype.");
        else if ( this.item instanceof ListType )
            this.schema.log(Log.XSD,this.resource,"The item type " + this.item + " of a list is itself a list.");
        else if ( this.item.finalSet[LIST] )
            this.schema.log(Log.XSD,this.resource,"The item type " + this.item + " may not be used in a list.");
    }

    public Resource primitive() {

        return this.schema.xsdResource("list");
    }

    protected DataValue parse(Resource objectResource,String lexical) {

        if ( item() == null )
            return new InvalidValue("The item type of " + this + " is not known.");

        // split on "" would give one empty token, so an empty form means zero items; a leading
        // white space run would still give an empty first token.
        String[] tokens = lexical.length() == 0 ? new String[0] : WhiteSpaceFacet.white.split(lexical);

        if ( this.nonEmpty && tokens.length == 0 )
            return new InvalidValue("A value of " + this + " needs at least one item.");

        DataValue[] items = new DataValue[tokens.length];

        for ( int i = 0 ; i < tokens.length ; i++ ) {

            items[i] = this.item.create(objectResource,tokens[i]);

            // The first token that fails the item type ends the parse.
            if ( ! this.item.check(items[i],false) )
                return new InvalidValue("The item \"" + tokens[i] + "\" is not a value of " + this.item + ".");
        }

        return new ListValue(items);
    }
}
