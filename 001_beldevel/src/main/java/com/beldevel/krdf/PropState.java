package com.beldevel.krdf;

/**
 * Abstract base class for property states
 */
public abstract class PropState extends State
{
	//
	// Private data
	//

	/**
	 * The property modified by this state
	 */
	protected Resource property = null;

	/**
	 * The property's attributes
	 */
	protected Attrs attrs = null;

	//
	// Constructors
	//

	/**
	 * Static factory method that creates the appropriate property state
	 * for an element.
	 */
	public static PropState create(Resource subject, Namespace space,
	    String name, Attrs attrs) {
	    // Parse types 2, 3 and 1 each get a dedicated state. Any other value falls through to the
	    // reference and datatype checks.
	    int parseType = attrs.parseType();

	    // If the rdf:parseType attribute is present, return a PropState that
	    // does not represent a statement's object as a string.
	    switch (parseType)
	    {
	    	case 2:
	    		return DescPropState.create(subject, space, name, attrs);
		    case 3:
		    	return CollPropState.create(subject, space, name, attrs);
    	    case 1:
    	    	return AnyPropState.create(subject, space, name, attrs);
	    }

	    World world = space.world();
		Namespace ontology = world.getCurrentOntology();

		// A resource reference
		int idType = attrs.idType();
		// ID types 5 and 6 make a resource reference. A datatype alongside one is logged, but the
		// reference still wins.
		if (idType == 5 || idType == 6) {
		    String datatypeName = attrs.getDatatype();
		    if (datatypeName != null) {
				// Generate a syntax violation
				world.log(6, subject,
				    "A resource reference cannot have a datatype.");
			}
			return RefPropState.create(subject, space, name, attrs);
		}

	    // If it has a rdf:datatype attribute and that type is Literal XML,
	    // the contents are handled as XML.
	    String datatypeName = attrs.getDatatype();

	    if (datatypeName != null) {
	        // An empty or "#" datatype is logged and falls through to ValPropState.
	        if (datatypeName.length() == 0 ||
	            datatypeName.equals("#")) {
				// Generate a syntax violation
				world.log(6, subject,
				    "A datatype URI cannot be an empty string.");
			} else {
			    Resource typeResource = ontology.resolve(datatypeName, true);
			    typeResource.use((byte) 8);
			    // Only the XML literal datatype is handled as XML; every other datatype gets a
			    // value state.
			    if (typeResource == world.rdf8XMLLiteral)
					return AnyPropState.create(subject, space, name, attrs);
			}
	    }

		return ValPropState.create(subject, space, name, attrs);
	}

	/**
	 * Constructs the state
	 */
	protected PropState(Resource subject, Namespace space, String name, Attrs attrs) {

	    space.world();
	    focus = subject;
	    // The property is created in the element's own namespace.
	    property = space.constructResource(name);
	    property.use((byte) 4);
	    this.attrs = attrs;

	}

}
