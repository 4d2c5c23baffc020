package com.beldevel.bvr.util;

/**
 * The name of an entity. Each EntityName is either a name explicitly
 * specified as text or a unique number generated for it.
 * 
 */
public class EntityName implements Comparable<EntityName> {
    /** the name given to the entity in a module. */
	private String text = null;
	
    /** the internal generated number of an entity. */
	private int generated = 0;
	
    /**
     * Static generator of entity numbers. These are only ever incremented,
     * starting from one.
     */
	private static int nextGenerated = 1;
	
	/**
	 * Construct with specified name or generate unique name
	 * 
	 * @param name String or null, if internally generated
	 */
	public EntityName(String name) {
	    // A null or empty name gets a generated number instead of text. Text names keep generated
	    // at 0, and generated names start at 1.
	    if (name == null || name.length() <= 0) {
			synchronized (EntityName.class) {
			    // Reading and incrementing under the class lock keeps names constructed
			    // concurrently from sharing a number.
			    generated = nextGenerated;
			    ++nextGenerated;
			}
	    } else {
		    text = name;
	    }
	}

    /**
     * Construct a name that is to be generated
     */
    public EntityName() {
        this((String)null);
    }

	
	/**
	 * Construct from specified text; null or zero length text gives no name.
	 * 
	 * @param text specified name
	 * @return EntityName, or null if text is null or empty
	 */
	public static EntityName newInstance(String text) {
		// Unlike the constructor, empty text gives null here rather than a generated name.
		if (text != null && text.length() > 0) 
			return new EntityName(text);
		return null;
	}

	/**
	 * @return the internal generated name or zero if one was not generated.
	 */
	public int getGeneratedName() {
		return generated;
	}

	/**
	 * @return the name specified in a module or null if none specified.
	 */
	public String getSpecifiedName() {
		return text;
	}

	/**
	 * @return Returns the specified text name, or internally generated number
	 */
	public String toString() {
	    return text!=null ? text : ("<" + generated + ">"); 
	}

	/**
	 * @return true if the object is an Entity Name and the names equal
	 */
	public boolean equals(Object other) {
		if (other == null) return false;
        if (other instanceof EntityName) {
    		EntityName on = (EntityName)other;
			// A text name never equals a generated one: either the texts differ or the generated
			// numbers are 0 and at least 1.
			return text != null ? text.equals(on.text) : (generated == on.generated);
        }
		return false;
	}
    
    /**
     * @return the hashcode of this entity name.
     */
    public int hashCode() {
        return text!=null ? text.hashCode() : (generated * 1499531078);
    }
	
	/**
	 * Compare the entity name to another. If they have text names then compare those strings,
	 * otherwise if they have generated numeric names then compare those, otherwise a specified
	 * text name is less than a generated number.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(EntityName on) {
		// The else binds to the inner if. A name without text therefore sorts after any text name,
		// and two generated names compare by number.
		if (text == null) 
			if (on.text == null) 
				return generated < on.generated ? -1 : generated > on.generated ? 1 : 0;
		else return 1;
		if (on.text == null) return -1;
		return text.compareTo(on.text);
	}

	
}
