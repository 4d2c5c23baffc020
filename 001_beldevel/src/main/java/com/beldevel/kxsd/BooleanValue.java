/*
 * A boolean datatype value whose equality and hash depend only on the flag, so values read from
 * "1" and "true" compare equal.
 */
package com.beldevel.kxsd;

/**
 * A value of xsd:boolean.
 */
public class BooleanValue extends DataValue {

    private boolean value = false;

    BooleanValue(boolean value) {

        this.value = value;
    }

    public byte code() {

        // type code of xsd:boolean
        return 2;
    }

    public int hashCode() {

        // The same hash codes as java.lang.Boolean uses.
        return this.value ? 1231 : 1237;
    }

    public boolean equals(Object obj) {

        return obj != null && obj instanceof BooleanValue && ((BooleanValue)obj).value == this.value;
    }

    public String toString() {

        return this.value ? "true" : "false";
    }
}
