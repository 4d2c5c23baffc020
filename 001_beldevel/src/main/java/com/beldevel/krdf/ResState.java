package com.beldevel.krdf;

/**
 * State representing a resource.  An element is typed in the namespace
 * of the element.
 */
public abstract class ResState extends ObjState
{
	/**
	 * Creates the particular object state
	 * surrounding an RDF element
	 */
	public static ObjState create(Namespace space, String name, Attrs attrs) {

		// This version will accept everything and ignore whatever it can't use.
	    World world = space.world();
		// Only rdf:Description gets a DescState; any other element becomes a typed node in its
		// namespace.
		if (space == world.rdf && name.equals("Description")) {
			return DescState.create(world, attrs, true);
		} else {
			return TypeState.create(space, name, attrs);
		}
	}
}
