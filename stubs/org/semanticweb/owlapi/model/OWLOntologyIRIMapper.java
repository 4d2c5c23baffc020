/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Maps the IRI of an ontology to the IRI of the document it is read from.
 */
public interface OWLOntologyIRIMapper {

    /**
     * @param ontologyIRI the IRI of the ontology
     * @return the IRI of its document, or null if this mapper does not know it
     */
    IRI getDocumentIRI(IRI ontologyIRI);
}
