/*
 * Wraps an RDF resource as an xsd:QName data value, passing equality and the string form on to
 * that resource.
 */
package com.beldevel.kxsd;

import com.beldevel.krdf.Resource;

public class QNameValue extends DataValue {

	private Resource resource = null;
	
    public QNameValue(Resource resource) {
    	
    	this.resource = resource;
    }
    
    public byte code() {
    	
    	// type code of xsd:QName
    	return 18;
    }

    public  int hashCode()  {
    	
        // The hash is the resource's sequence number, not its hashCode.
        return this.resource.getSequenceNumber();
    }

    public boolean equals(Object obj)   {
        
        if ( obj != null && obj instanceof QNameValue ) {

        	QNameValue o = (QNameValue)obj;
            
            return this.resource.equals(o.resource);
        }
        else
            return false;
    }

    public String toString()    {

        return this.resource.toString();
    }
}
