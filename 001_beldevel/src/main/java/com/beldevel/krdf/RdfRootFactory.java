package com.beldevel.krdf;

/**
 * Factory class that creates an RDF root state.
 */
public class RdfRootFactory implements StateFactory
{
    /**
     * Creates and returns an RDF root state
     */
    public State create(String namespace, String localName, Attrs attrs, World world) {
        // Returns null for an unaccepted root, which makes Parser stop handling elements.
        return RdfRootState.create(namespace, localName, attrs, world);
    }
}
