/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package org.semanticweb.owlapi.model;

import java.net.URI;

/**
 * An IRI naming an ontology or the document that holds it.
 */
public class IRI {

    private final URI uri;

    private IRI(URI uri) {
        this.uri = uri;
    }

    public static IRI create(URI uri) {
        return new IRI(uri);
    }

    public static IRI create(String str) {
        return new IRI(URI.create(str));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IRI && uri.equals(((IRI) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
