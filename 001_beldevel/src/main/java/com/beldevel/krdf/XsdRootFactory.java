/*
 * Creates the XML Schema root state for a document, ignoring the world argument.
 */
package com.beldevel.krdf;

public class XsdRootFactory implements StateFactory
{
	public State create(String namespace, String localName, Attrs attrs, World world)
	{
		return XsdRootState.create(namespace, localName, attrs);
	}
}
