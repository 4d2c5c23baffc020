/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Thrown when an ontology cannot be loaded: its document is missing, cannot
 * be read or cannot be parsed.
 */
public class OWLOntologyCreationException extends Exception {

    public OWLOntologyCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
