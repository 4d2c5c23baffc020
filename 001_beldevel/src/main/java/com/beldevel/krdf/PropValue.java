package com.beldevel.krdf;

/**
 * A property's name and value.
 */
public interface PropValue
{
	/**
	 * Returns the property of this property value
	 */
    public Resource property();

	/**
	 * Returns the namespace of the property
	 */
    public Namespace space();

	/**
	 * Returns the name of the property
	 */
    public String name();

	/**
	 * Returns the value of this property
	 */
    public String value();

    /**
    * Compares this property value with the specified object.
    */
    public int compareTo(Object obj);

}
