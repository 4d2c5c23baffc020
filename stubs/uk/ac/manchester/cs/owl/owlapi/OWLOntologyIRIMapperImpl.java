/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package uk.ac.manchester.cs.owl.owlapi;

import java.util.HashMap;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;

/**
 * Maps ontology IRIs to document IRIs from a table of mappings.
 */
public class OWLOntologyIRIMapperImpl implements OWLOntologyIRIMapper {

    private HashMap<IRI, IRI> ontologyIRI2DocumentIRI = new HashMap<IRI, IRI>();

    /**
     * @param ontologyIRI the IRI of an ontology
     * @param documentIRI the IRI of the document to read it from
     */
    public void addMapping(IRI ontologyIRI, IRI documentIRI) {
        ontologyIRI2DocumentIRI.put(ontologyIRI, documentIRI);
    }

    public IRI getDocumentIRI(IRI ontologyIRI) {
        return ontologyIRI2DocumentIRI.get(ontologyIRI);
    }
}
