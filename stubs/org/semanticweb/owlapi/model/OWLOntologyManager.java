/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Loads ontologies, handing their triples to the triple handlers made by the
 * TripleHandlerFactory it was created with.
 */
public interface OWLOntologyManager {

    void addIRIMapper(OWLOntologyIRIMapper mapper);

    void addOntologyLoaderListener(OWLOntologyLoaderListener listener);

    /**
     * Maps the IRI to its document through the IRI mappers, tells the loader
     * listeners, and parses the document, handing each triple to a new triple
     * handler.
     *
     * @param ontologyIRI the IRI of the ontology
     * @throws OWLOntologyCreationException if the document cannot be read or parsed
     */
    void loadOntology(IRI ontologyIRI) throws OWLOntologyCreationException;

    /**
     * Called once the ontology and its imports are loaded; logs what was
     * loaded since the previous call.
     */
    void postProcessOntology();

    OWLDataFactory getOWLDataFactory();
}
