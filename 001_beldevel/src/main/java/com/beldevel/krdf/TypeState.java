/*
 * Handles an RDF/XML typed node element. create treats an element naming a standard non-class,
 * with no ID attribute and no bagID, as a plain description, and at language level 1 imports a
 * foreign element namespace into the current ontology. The constructor picks the focus resource
 * from the ID kind, asserts rdf:type statements and turns property attributes into statements.
 * Child elements become property states through transition. Text gathered by characters is judged
 * in completion as a literal value, a duplicate, or spurious content.
 */
package com.beldevel.krdf;

public class TypeState extends ResState
{
	/**
	 * Text gathered across characters calls; it stays null until text arrives, so completion
	 * ignores elements without text.
	 */
	protected StringBuffer buffer = null;
	
	/**
	 * Literal built from the value or language attribute or from the text; completion checks
	 * whether it already holds a value.
	 */
	protected Literal literal = null;
	
	public static ObjState create(Namespace namespace, String localName, Attrs attrs)
	{
		World world = namespace.world();
		Namespace ontology = world.getCurrentOntology();

		if (attrs.idType() == 0
		   && world.isStandardNonClass(namespace, localName)
		   && attrs.getBagID() == null  )
		{
			// The element name itself becomes the described resource, identified as
			// namespace#localName with ID kind 2.
			attrs.setIdentifier(namespace + "#" + localName, 2);

			// Levels 0, 2, 3 and 4 log a warning; any other level accepts the form silently.
			switch (world.getLanguageLevel())
			{
				case 0:
				case 2:
				case 3:
				case 4:
					world.log(4, null, "A non-class resource was referenced in a non-standard manner.");
					break;

				default:
					break;
			}
			
			return DescState.create(world, attrs, false);
		}
			
		if (namespace != ontology)
		{
			switch (world.getLanguageLevel())
			{
				case 1:
					ontology.importOntology(namespace.self(), false);
					break;
					
				default:
					break;
			}
		}
		
		return new TypeState(namespace, localName, attrs);
	}

	private TypeState(Namespace namespace, String localName, Attrs attrs)
	{
		World world = namespace.world();
		Namespace ontology = world.getCurrentOntology();
		
		if (attrs.parseType() != 0)
		{
			// A parseType is logged, and parsing continues as if it were absent.
			world.log(6, null, "An RDF element that doesn't allow a parseType has one.");
		}
		
		int idType = attrs.idType();

		// ID kind 5 is rejected, but an anonymous focus is still built so child elements have a
		// subject.
		if (idType == 5)
		{
			world.log(6, null, "An RDF element that doesn't allow a resource attribute has one.");

			focus = ontology.constructAnonymousResource();
			focus.declare();
			
			return;
		}
		
		Resource type = namespace.constructResource(localName);
		
		if (type.compatible((byte) 3))
		{
			// Kind 0 gives a new anonymous node, 1 a declared named node, 2 a resolved reference,
			// 3 an AboutEach over a resolved container, 4 an EachPrefix, and 6 a named anonymous
			// node declared again; any other kind logs and returns early, skipping every type
			// assertion and attribute property.
			switch(idType)
			{
				case 0:
					focus = ontology.constructAnonymousResource();
					focus.declare();
					break;
					
				case 1:
					focus = ontology.constructResource(attrs.getID());
					focus.declare();
					break;
					
				case 2:
					focus = ontology.resolve(attrs.getID(), false);
					focus.use((byte) 1);
					break;
					
				case 3:
					Resource container = ontology.resolve(attrs.getID(), true);
					container.use((byte) 7);
					focus = new AboutEach(container);
					focus.use((byte) 6);
					break;
					
				case 4:
					focus = new EachPrefix(namespace, attrs.getID());
					focus.use((byte) 6);
					break;
					
				case 6:
					focus = ontology.constructAnonymousResource(attrs.getID());
					focus.declareAgain((byte) 1);
					break;
					
				default:
					world.log(6, null, "Unrecognized RDF resource element.");

					focus = ontology.constructAnonymousResource();
					focus.declare();

					return;
			}
			
			// Fallback when a constructor or resolve produced no resource.
			if (focus == null)
			{
				focus = ontology.constructAnonymousResource();
				focus.declare();
			}

			// The element type's resource type decides how the focus is used and whether a literal
			// is built; kinds 1 to 3 inspect the focus, kind 8 always builds a literal, kind 9
			// does not, and any other kind asserts no rdf:type from the element name.
			switch (type.resourceType())
 			{
 				case 1:
 				case 2:
 				case 3:
				if (focus.resourceType() == 1)
				{	
					String val = attrs.getValue();
					
					// A literal is built only when a value or language attribute is present.
					if (val != null || attrs.getLang() != null)
					{
						focus.use((byte) 5);
						
						literal = focus.constructLiteral(type, val, attrs.getLang());
					}
					
					type.use((byte) 3);
				}
				else if (focus.compatible((byte) 5))
				{
					focus.use((byte) 5);
					
					literal = focus.constructLiteral(type, attrs.getValue(), attrs.getLang());
					
					type.use((byte) 8);
				}
				else
				{
					focus.use((byte) 2);
					
					type.use((byte) 9);
				}
				
				focus.assertStatement(world.rdf8type, type, attrs.getBagID());
 				break;
 				
 				case 8:
					focus.use((byte) 5);
					
					literal = focus.constructLiteral(type, attrs.getValue(), attrs.getLang());
					
					focus.assertStatement(world.rdf8type, type, attrs.getBagID());

				break;
 				
 				case 9:
					focus.use((byte) 2);
					
					focus.assertStatement(world.rdf8type, type, attrs.getBagID());
				break;

				default:
				break;
 			}
			
			// A type attribute adds a second rdf:type under the same bagID.
			Resource secondType = attrs.resourceType();
			
			if (secondType != null)
			{
				secondType.use((byte) 3);
				
				focus.assertStatement(world.rdf8type, secondType, attrs.getBagID());
			}
		}
		else
		{
			// A type of kind 4 is marked used and gets an anonymous focus, with no statements
			// asserted.
			if (type.resourceType() == 4)
			{
				type.use((byte) 3);
				
				if (focus == null)
				{
					focus = ontology.constructAnonymousResource();
					focus.declare();
				}

				return;
			}
			
			// The element resource is taken as the focus only with no ID, no type attribute and
			// language level 1; attribute properties are then asserted on that resource itself.
			if (idType != 0 || attrs.resourceType() != null || world.getLanguageLevel() != 1)
			{
				world.log(6, type, "A non-class was used as if it was a class.");

				if (focus == null)
				{
					focus = ontology.constructAnonymousResource();
					focus.declare();
				}

				return;
			}
			
			focus = type;
		}
		
		if (focus == null)
		{
			focus = ontology.constructAnonymousResource();
			focus.declare();
		}
		
		// Attribute values are checked for URIs only when the world enables it and the
		// AttributeURI parameter is set; "accept", in any case, resolves such values, and any
		// other setting logs them.
		boolean uriAction = world.attributeURI();
		boolean uriAccept = false;
		
		if (uriAction)
		{
			String attributeURIAction = world.parameter("AttributeURI");
			
			if (attributeURIAction == null)
			{
				uriAction = false;
			}
			else
			{
				uriAccept = attributeURIAction.equalsIgnoreCase("accept");
			}
		}
		
		PropValue[] propValues = attrs.properties();
		
		for (int i = 0; i < propValues.length; i++)
		{
			PropValue propValue = propValues[i];
			
			String value = propValue.value();
			
			Resource propValueResource = null;
			
			if (uriAction == false)
			{
				propValueResource = ontology.constructAnonymousLiteral(value);
			}
			else
			{
				// Values without a colon skip the URI test and always become literals.
				if (value.indexOf(':') >= 0 && Namespace.testForURI(value))
				{
					if (uriAccept)
					{
						propValueResource = ontology.resolve(value, false);
					}
					else
					{
						world.log(6, type, "An XML attribute is the URI " + value);
					}
				}
				else
				{
					propValueResource = ontology.constructAnonymousLiteral(value);
				}
			}
			
			focus.assertStatement(propValue.property(), propValueResource, attrs.getBagID());
		}
	}
	
	/**
	 * Create a property state for fields of the type constructed by this state.
	 */
	@Override
	public State transition(Namespace namespace, String localName, Attrs attrs)
	{
		World world = namespace.world();
		
		// Without a focus, or with a focus of resource type 11, the child is parsed as an AnyState
		// and logged.
		if (focus == null)
		{
			world.log(6, focus, "Invalid child element.");

			return AnyState.create(namespace, localName, attrs);
		}

		if (focus.resourceType() == 11)
		{
			world.log(9, focus, "A plain literal cannot have a child element.");
			
			return AnyState.create(namespace, localName, attrs);
		}

		return PropState.create(focus, namespace, localName, attrs);
	}

	@Override
	public void completion()
	{
		String value;
		
		// Nothing to judge without text or a focus.
		if (buffer == null || focus == null)
			return;
			
		value = buffer.toString();
		
		// For an instance of kind 5, the text fills a missing literal, or a literal lacking a
		// value, keeping its datatype and language; kind 10 marks a typed literal and 11 a plain
		// one, while nonblank text next to an existing value is logged as a double value.
		if (focus.isInstanceOf((byte) 5))
		{
			if (literal == null)
			{
				focus.use((byte) 11);
				
				literal = focus.constructLiteral(null, value, null);
			}
			else if (literal.getValue() == null)
			{
				if (literal.getDatatype() != null)
				{
					focus.use((byte) 10);
				}
				else
				{
					focus.use((byte) 11);
				}
				
				literal = focus.constructLiteral(literal.getDatatype(), value, literal.getLanguage());
				
			}
			else
			{
				if (value.trim().length() > 0)
				{
					focus.log(6, focus, "Double data value.");
				}
			}
		}
		else
		{
			// Otherwise nonblank text fills or duplicates the literal, creates a plain literal if
			// the focus allows kind 5, or is logged as spurious; whitespace-only text removes an
			// existing literal from the space.
			if (value.trim().length() > 0)
			{
				if (literal != null)
				{
					if (literal.getValue() != null)
					{
						focus.log(6, focus, "Double data value.");
					}
					else
					{
						literal = focus.constructLiteral(literal.getDatatype(), value, literal.getLanguage());
					}
				}
				else
				{
					if (focus.compatible((byte) 5))
					{
						focus.use((byte) 11);
						
						literal = focus.constructLiteral(null, value, null);
					}
					else
					{
						focus.log(6, focus, "Spurious text content in an element.");
					}
				}
			}
			else
			{
				if (literal != null)
				{
					focus.space().removeLiteral(focus);
					
					literal = null;
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// The buffer is first sized to the first chunk and grows as later chunks arrive.
		if (buffer == null)
			buffer = new StringBuffer(length);
			
		buffer.append(ch, start, length);
	}
}
