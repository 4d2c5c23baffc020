package com.beldevel.krdf;

/**
 * State representing a resource reference.
 */
public class RefPropState extends PropState
{
	//
	// Public interface
	//

	/**
	 * Creates a state for a property whose object is a resource reference.
	 */
	public static PropState create(Resource subject, Namespace space, String className, Attrs attrs) {
	    return new RefPropState(subject, space, className, attrs);
	}

	/**
	 * Constructs the state
	 */
	public RefPropState(Resource subject, Namespace space, String className, Attrs attrs) {

		super(subject, space, className, attrs);
		World world = space.world();
		Namespace ontology = world.getCurrentOntology();

        focus = subject;
		Resource object = null;
        int idType = attrs.idType();
		// ID type 6 builds an anonymous resource from the ID. Any other type resolves the ID as a
		// reference in the current ontology.
		if (idType == 6) {
            object = ontology.constructAnonymousResource(attrs.getID());
		} else {
            object = ontology.resolve(attrs.getID(), false);
		}
		// The returned resource stands for the asserted statement and is the subject of the
		// property statements below.
		Resource statement = ontology.assertStatement(focus, property, object,
		    null, attrs.getBagID(), attrs.hasProperties());

		// Add property values as statements about the asserted statement
		PropValue[] propValues = attrs.properties();
		// Each extra property attribute becomes a literal-valued statement about the asserted
		// statement.
		for (int i=0; i < propValues.length; i++) {
			PropValue propValue = propValues[i];
        	Resource propValueResource =
        	    ontology.constructAnonymousLiteral(propValue.value());
			statement.assertStatement(propValue.property(), propValueResource);
		}

	}

	/**
	 * Disallow child elements for this state
	 */
	public State transition(Namespace space, String name, Attrs attrs) {
		// A child element is logged and consumed by AnyState, so parsing continues.
		space.log(6, focus, "A property construct that does not allow child elements, has one.");
		return AnyState.create(space, name, attrs);
	}
}
