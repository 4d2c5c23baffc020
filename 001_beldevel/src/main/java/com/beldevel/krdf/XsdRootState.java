/*
 * Root state for an XML Schema document: each top-level simpleType gets a SimpleState, and
 * anything else is logged and parsed by AnyState.
 */
package com.beldevel.krdf;

/*
 * Provide the state used at the root for an XML Schema.
 */
public class XsdRootState extends RdfRootState
{
	protected XsdRootState()
	{
	}
	
	/**
	 * All three arguments are ignored.
	 */
	public static State create(String namespace, String localName, Attrs attrs)
	{
		return new XsdRootState();
	}

	@Override
	public State transition(Namespace namespace, String localName, Attrs attrs)
	{
		World world = namespace.world();
		
		if (namespace == world.xsd && localName.equals("simpleType"))
		{
			return SimpleState.create(attrs, world);
		}
		
		world.log(9, this, "Only XML Schema simple types are currently recognized");

		return AnyState.create(namespace, localName, attrs);
	}
}
