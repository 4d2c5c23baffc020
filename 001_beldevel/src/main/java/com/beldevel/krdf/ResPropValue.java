package com.beldevel.krdf;

/**
 * Implementation of PropValue whose property is a resource.
 */
public class ResPropValue implements PropValue
{
	/**
	 * The property
	 */
	private Resource property;

	/**
	 * The value
	 */
	private String value;

	/**
	 * Constructs the property value
	 */
	public ResPropValue(String namespace, String name, String value, World world) {
		// A property attribute without a namespace is created in world.special.
		if (namespace == null || namespace.length() == 0) {
		    property = world.special.constructResource(name);
		    property.use((byte) 4);
		} else {
            Namespace space = world.getCurrentOntology();
            if (space != null)
    			space = space.constructAndMapNamespace(namespace, null);
    		else
    			space = world.constructAndMapNamespace(namespace, null);
		    property = space.constructResource(name);
		    property.use((byte) 4);
		}
		this.value = value;
	}

	/**
	 * Returns the property of this property value
	 */
	public Resource property() {
		return property;
	}

	/**
	 * Returns the namespace of the property
	 */
	public Namespace space() {
		return property.space();
	}

	/**
	 * Returns the name of the property
	 */
	public String name() {
		return property.id();
	}

	/**
	 * Returns the value of this property
	 */
	public String value() {
		return value;
	}

	/**
	 * Compares by property first, then by value.  Returns 1 if the
	 * specified object is not a ResPropValue.
	 */
    public int compareTo(Object obj) {

    	if (obj != null && obj instanceof ResPropValue) {
    		ResPropValue pv = (ResPropValue)obj;
    		// Properties are compared by reference first; only the same property goes on to
    		// compare values.
    		if (property != pv.property) {
    			if (property == null)
    				return -1;
    			else
    				return property.compareTo(pv.property);
    		}
    		// A null value sorts before a non-null one.
    		if (value == null) {
    			if (pv.value == null)
    				return 0;
    			else
    				return -1;
    		} else {
    			return value.compareTo(pv.value);
    		}
    	}
    	// Anything that is not a ResPropValue, including null, ranks below this one.
    	return 1;
    }
}
