package com.beldevel.krdf;

/**
 * Root state for newly parsed elements.  This state determines if the
 * root node of the document is an RDF element and sets the state
 * accordingly.
 */
public class RdfRootState extends State
{
    //
    // Constructors
    //

    /**
     * Constructs the state
     */
    protected RdfRootState() {
    }

    /**
     * Static factory method that returns an RDF state if this is a root
     * node and it is an RDF element.  If the element is not valid or is
     * an unknown document type, return null.
     */
    public static State create(String nsName, String name, Attrs attrs, World world) {

    	if (world.getNamespaceOfURI(nsName) == world.rdf && name.equals("RDF")) {

            State root = new RdfRootState();

            if (attrs.size() > 0) {
                // The RDF root node does not allow any attributes
                world.log(6, root,
                    "The RDF tag should not have any attributes.  They are being ignored.");
            }

            return root;

    	} else if (world.getNamespaceOfURI(nsName) == world.xsd &&
    	    name.equalsIgnoreCase("schema")) {

    		// An XML schema document
    		return XsdRootState.create(nsName, name, attrs);

        } else if (world.getCurrentOntology().toString().equals(world.rdf.toString())) {

    		// This is the rdf ontology
    		return new RdfRootState();
		}

		world.log(6, null, "Unrecognized root element");

        return null;
    }

    /**
     * Returns a typed state
     */
    public State transition(Namespace space, String name, Attrs attrs) {
		World world = space.world();
		if (space == world.xsd && name.equals("simpleType")) {
			return SimpleState.create(attrs, world);
    	} else if ((space == world.daml || space == world.owl) &&
		    name.equals("Disjoint")) {
			return DisjointState.create(attrs, world);
    	} else {
    		return ObjState.create(space, name, attrs);
    	}
    }
}
