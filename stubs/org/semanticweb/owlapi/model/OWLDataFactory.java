/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Makes the nodes of the triples that the manager hands to its triple
 * handlers, and keeps them until purged.
 */
public interface OWLDataFactory {

    /**
     * Logs how many nodes the factory keeps.
     */
    void showSize();

    /**
     * Drops the nodes the factory keeps.
     */
    void purge();
}
