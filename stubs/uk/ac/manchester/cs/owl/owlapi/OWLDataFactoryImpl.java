/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here, and those the
 * stand-in's manager needs.
 */
package uk.ac.manchester.cs.owl.owlapi;

import java.net.URI;
import java.util.HashMap;

import org.semanticweb.owlapi.model.OWLDataFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the URIs of the nodes that the manager hands to the triple handlers:
 * one URI object per IRI, and for each blank node a URI ending in
 * {@code #genid<n>}, the form in which the triple handlers recognise blank
 * nodes. It keeps them until purged, so that a blank node keeps its URI
 * over all the triples that name it.
 */
public class OWLDataFactoryImpl implements OWLDataFactory {

    /** The URIs of blank nodes are this prefix followed by a number. */
    public static final String ANONYMOUS_PREFIX = "urn:owlapi:anonymous#genid";

    private static final Logger logger = LoggerFactory.getLogger(OWLDataFactoryImpl.class);

    private HashMap<String, URI> namedNodes = new HashMap<String, URI>();
    private HashMap<String, URI> anonymousNodes = new HashMap<String, URI>();
    private long nextGenid = 0;

    /**
     * @param iri the IRI of a named node
     * @return the URI for the IRI, the same object each time until purged
     */
    public URI getURI(String iri) {
        URI uri = namedNodes.get(iri);
        if (uri == null) {
            uri = URI.create(iri);
            namedNodes.put(iri, uri);
        }
        return uri;
    }

    /**
     * @param label the label the parser gave a blank node
     * @return the {@code #genid<n>} URI for the blank node, the same each time until purged
     */
    public URI getAnonymousURI(String label) {
        URI uri = anonymousNodes.get(label);
        if (uri == null) {
            uri = URI.create(ANONYMOUS_PREFIX + (nextGenid++));
            anonymousNodes.put(label, uri);
        }
        return uri;
    }

    public void showSize() {
        logger.info("OWLDataFactory holds " + namedNodes.size() + " named and "
                + anonymousNodes.size() + " anonymous nodes");
    }

    public void purge() {
        namedNodes.clear();
        anonymousNodes.clear();
    }
}
