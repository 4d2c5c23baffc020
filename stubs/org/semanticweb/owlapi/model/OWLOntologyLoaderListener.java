/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

/**
 * Told by the manager when it starts and finishes loading an ontology.
 */
public interface OWLOntologyLoaderListener {

    void startedLoadingOntology(LoadingStartedEvent event);

    void finishedLoadingOntology(LoadingFinishedEvent event);

    /**
     * The ontology being loaded and the document it is read from.
     */
    public static abstract class LoadingEvent {

        private final OWLOntologyID ontologyID;
        private final IRI documentIRI;

        LoadingEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            this.ontologyID = ontologyID;
            this.documentIRI = documentIRI;
        }

        public OWLOntologyID getOntologyID() {
            return ontologyID;
        }

        public IRI getDocumentIRI() {
            return documentIRI;
        }
    }

    public static class LoadingStartedEvent extends LoadingEvent {

        public LoadingStartedEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            super(ontologyID, documentIRI);
        }
    }

    public static class LoadingFinishedEvent extends LoadingEvent {

        public LoadingFinishedEvent(OWLOntologyID ontologyID, IRI documentIRI) {
            super(ontologyID, documentIRI);
        }
    }
}
