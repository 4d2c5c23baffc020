/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Identifies an ontology by its IRI.
 */
public class OWLOntologyID {

    private final IRI ontologyIRI;

    public OWLOntologyID(IRI ontologyIRI) {
        this.ontologyIRI = ontologyIRI;
    }

    public IRI getOntologyIRI() {
        return ontologyIRI;
    }
}
