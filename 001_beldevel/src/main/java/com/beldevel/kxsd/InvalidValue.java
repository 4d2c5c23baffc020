package com.beldevel.kxsd;

/**
 * The value of a lexical form that is not in the lexical space of its datatype,
 * or of a value that fails the facets of its datatype.
 */
public class InvalidValue extends DataValue {

    private String reason = null;

    public InvalidValue() {

        this.reason = "The value is not valid.";
    }

    public InvalidValue(String reason) {

        this.reason = reason;
    }

    public byte code() {

        return 0;
    }

    // why the value is invalid
    public String reason() {

        return this.reason;
    }

    public String toString() {

        return "invalid";
    }
}
