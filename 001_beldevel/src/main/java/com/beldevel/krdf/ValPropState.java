/*
 * Handles a property element whose value comes from its content. Text runs and child object states
 * are kept in order in children, with text flushed before each child element. completion then
 * asserts the property from the subject to one of three things: a new object built from the
 * attributes when there is no content, the focus of each child object, or a literal built from the
 * text.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Iterator;

public class ValPropState extends PropState
{
	/**
	 * Holds StringBuffer text runs and State children in document order.
	 */
	protected ArrayList children = null;
	protected StringBuffer buffer = null;

	public static PropState create(Resource subject, Namespace namespace, String localName, Attrs attrs)
	{
		return new ValPropState(subject, namespace, localName, attrs);
	}
	
	private ValPropState(Resource subject, Namespace namespace, String localName, Attrs attrs)
	{
			super(subject, namespace, localName, attrs);
			
			// The subject is the focus, so every statement made here starts from it.
			focus = subject;
	}

	@Override
	public State transition(Namespace namespace, String localName, Attrs attrs)
	{
		if (children == null)
		{
			children = new ArrayList();
		}

		if (buffer != null)
		{
			children.add(buffer);
			
			buffer = null;
		}
		
		State child = ObjState.create(namespace, localName, attrs);
		
		children.add(child);
		
		return child;
	}
	
	@Override
	public void completion()
	{
		World world = property.space().world();
		Namespace ontology = world.getCurrentOntology();
		
		if (buffer != null)
		{
			if (children == null)
			{
				children = new ArrayList();
			}
			
			children.add(buffer);
			
			buffer = null;
		}
		
		// No content: ID kind 1 gives a named object, 6 a named anonymous one, and any other kind
		// a new anonymous one; the type attribute and property attributes are asserted on that
		// object, with each property value as a literal.
		if (children == null || children.size() == 0)
		{ // Check for an empty object element.
			Resource object = null;
			
			if (attrs.idType() == 1)
			{
				object = ontology.constructResource(attrs.getID());
			}
			else if (attrs.idType() == 6)
			{
				object = ontology.constructAnonymousResource(attrs.getID());
			}
			else
			{
				object = ontology.constructAnonymousResource();
			}
			
			object.declare();

			focus.assertStatement(property, object);

			if (attrs.resourceType() != null)
			{
				object.assertStatement(world.rdf8type, attrs.resourceType(), attrs.getBagID());
			}

			PropValue[] propValues = attrs.properties();
			
			for (int i = 0; i < propValues.length; i++)
			{
				PropValue propValue = propValues[i];
				
				Resource propValueResource = ontology.constructAnonymousLiteral(propValue.value());
				
				object.assertStatement(propValue.property(), propValueResource, attrs.getBagID());
			}
		}
		else
		{ // Check for object elements.
			// With content only the ID attribute is allowed; others are logged and ignored.
			if (attrs.getBagID() != null || attrs.resourceType() != null || attrs.hasProperties())
			{
				world.log(6, null, "A property element with content is incompatible with any attribute except ID.");
			}
				
			boolean isObject = false;
			
			Iterator iter = children.iterator();
			
			// Each child state yields its own statement; a second one is logged but kept.
			while (iter.hasNext())
			{
				Object obj = iter.next();
				
				if (obj instanceof State)
				{
					State state = (State)obj;
					
					focus.assertStatement(property, state.getFocus());
					
					if (isObject == true)
					{
						world.log(6, property, "Extra object in property specification.  Allowing it anyway.");
					}
					
					isObject = true;
				}
			}
			
			// Once any object child exists, text around it is dropped.
			if (isObject)
				return;
				
			// Check for data elements, a.k.a. not object elements.
			this.buffer = (StringBuffer)children.get(0);
			
			// With no State child every entry is a StringBuffer; they are joined in order, so runs
			// "a" and "b" give "ab".
			int i;
			for (i = 1; i < children.size(); i++)
			{
				this.buffer.append((StringBuffer)children.get(i));
			}
			
			Resource literalResource = ontology.constructAnonymousResource();
			Resource typeResource = null;
			
			// An empty or "#" datatype is logged and treated as a plain literal, with kind 11 and
			// rdfs:Literal; any other datatype is resolved and gives kind 10 with that type; no
			// datatype also gives a plain literal.
			String datatypeName = attrs.getDatatype();
			if (datatypeName != null)
			{
				if (datatypeName.length() == 0 || datatypeName.equals("#"))
				{
					world.log(6, focus, "A datatype URI cannot be an empty string.");
					
					literalResource.declare((byte) 11);
					literalResource.assertStatement(world.rdf8type, world.rdfs8Literal, null);
				}
				else
				{
					typeResource = ontology.resolve(datatypeName, true);
					typeResource.use((byte) 8);
					literalResource.declare((byte) 10);
					literalResource.assertStatement(world.rdf8type, typeResource, null);
				}
			}
			else
			{
				literalResource.declare((byte) 11);
				literalResource.assertStatement(world.rdf8type, world.rdfs8Literal, null);
			}
			
			literalResource.constructLiteral(typeResource, buffer.toString(), attrs.getLang());
			
			focus.assertStatement(property, literalResource);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (buffer == null)
			buffer = new StringBuffer(length);
			
		buffer.append(ch, start, length);
	}
}
