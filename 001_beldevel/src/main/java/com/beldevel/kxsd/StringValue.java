/*
 * Holds a string under a type code, 1 by default, so derived string types and anyURI can share
 * this class. Values with code 17, anyURI, stay apart: they neither equal nor order with other
 * strings. All other codes compare by text alone.
 */
package com.beldevel.kxsd;

/**
 * A value of xsd:string or of a type derived from it, or of xsd:anyURI.
 */
public class StringValue extends DataValue {

    private String value = null;
    private byte code = 1;

    public StringValue(String value) {

        this.value = value == null ? "" : value;
    }

    public StringValue(String value,byte code) {

        this(value);
        this.code = code;
    }

    public byte code() {

        return this.code;
    }

    // the number of characters of the string
    public int length() {

        // Counts code points, not chars. Example: "a" followed by one character outside the Basic
        // Multilingual Plane has Java length 3 but length 2 here.
        return this.value.codePointCount(0,this.value.length());
    }

    private boolean isURI() {

        return this.code == 17;
    }

    public int hashCode() {

        return this.value.hashCode();
    }

    public boolean equals(Object obj) {

        if ( obj != null && obj instanceof StringValue ) {

            StringValue o = (StringValue)obj;

            return this.isURI() == o.isURI() && this.value.equals(o.value);
        }
        else
            return false;
    }

    public int compareTo(DataValue value) {

        if ( value instanceof StringValue && this.isURI() == ((StringValue)value).isURI() ) {

            // Reduces the difference returned by String.compareTo to -1, 0 or 1.
            int t = this.value.compareTo(((StringValue)value).value);

            return t < 0 ? -1 : ( t > 0 ? 1 : 0 );
        }
        else
            return super.compareTo(value);
    }

    public String toString() {

        return this.value;
    }
}
