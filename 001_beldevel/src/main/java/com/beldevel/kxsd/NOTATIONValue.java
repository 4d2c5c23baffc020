/*
 * Holds an xsd:NOTATION value as a namespace, a local name and public and system identifiers, and
 * defines equality, hashing and a tagged string form over them.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Namespace;

public class NOTATIONValue extends DataValue {

    Namespace space = null;
    String name = null;
    String publicID = null;
    String systemID = null;

    public NOTATIONValue(Namespace sp,String nm,String publicId,String systemId) {

        this.space = sp;
        // Null name and identifiers become empty strings so hashCode and equals can call methods
        // on them without checks; the namespace is stored as given.
        this.name = nm == null ? "" : nm;
        this.publicID = publicId == null ? "" : publicId;
        this.systemID = systemId == null ? "" : systemId;
    }

    public byte code() {

        // type code of xsd:NOTATION
        return 19;
    }

    public  int hashCode()  {

        return this.space.hashCode() ^ this.name.hashCode() ^ this.publicID.hashCode() ^ this.systemID.hashCode();
    }

    public boolean equals(Object obj)   {

        if ( obj != null && obj instanceof NOTATIONValue ) {

            NOTATIONValue o = (NOTATIONValue)obj;

            // The namespace is matched by reference, while the three strings are matched by
            // content.
            if ( this.space == o.space && this.name.equals(o.name) && this.publicID.equals(o.publicID) && this.systemID.equals(o.systemID) )
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public String toString()    {

        // Only prefix and name are printed, so values that differ just in their identifiers print
        // the same.
        return new StringBuilder("<xsd:NOTATION>") . append(this.space.prefix()) . append(":") . append(this.name) . append("</xsd:NOTATION>") . toString();
    }
}
