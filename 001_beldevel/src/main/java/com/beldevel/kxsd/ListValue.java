package com.beldevel.kxsd;

import java.util.Arrays;

/**
 * A value of a list type: a finite sequence of values of the item type.
 */
public class ListValue extends DataValue {

    private DataValue[] items = null;

    ListValue(DataValue[] items) {

        this.items = items;
    }

    public byte code() {

        // type code of a list
        return 20;
    }

    // the number of items
    public int length() {

        return this.items.length;
    }

    public int hashCode() {

        return Arrays.hashCode(this.items);
    }

    public boolean equals(Object obj) {

        return obj != null && obj instanceof ListValue && Arrays.equals(this.items,((ListValue)obj).items);
    }

    public String toString() {

        StringBuilder buffer = new StringBuilder();

        for ( int i = 0 ; i < this.items.length ; i++ ) {

            if ( i > 0 )
                buffer . append(' ') ;
            buffer . append(this.items[i].toString()) ;
        }

        return buffer.toString();
    }
}
