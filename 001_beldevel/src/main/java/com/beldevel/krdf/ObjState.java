package com.beldevel.krdf;

/**
 * Base class of the states that read an object element, that is an
 * element whose focus is the resource it describes: a container
 * (rdf:Bag, rdf:Seq, rdf:Alt), an rdf:Description or a typed element.
 */
public abstract class ObjState extends State
{
	/**
	 * Creates the state for an object element: a container state for
	 * the RDF container elements, otherwise a resource state.
	 */
	public static ObjState create(Namespace space, String name, Attrs attrs) {

		World world = space.world();
		if (space == world.rdf &&
				(name.equals("Bag") || name.equals("Seq") || name.equals("Alt"))) {
			return ConState.create(space, name, attrs);
		} else {
			return ResState.create(space, name, attrs);
		}
	}
}
