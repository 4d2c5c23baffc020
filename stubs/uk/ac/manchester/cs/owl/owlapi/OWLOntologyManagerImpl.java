/*
 * Stand-in for the modified OWL API that BaseVISor was built on; no registry
 * serves it. Only the members that BaseVISor calls are here.
 */
package uk.ac.manchester.cs.owl.owlapi;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.riot.RiotException;
import org.apache.jena.riot.system.ErrorHandlerFactory;
import org.apache.jena.riot.system.StreamRDFBase;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyIRIMapper;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads ontologies by parsing their documents with Jena RIOT, which reads
 * RDF/XML, Turtle and N-Triples (the syntax is told by the file extension or
 * the content type, RDF/XML otherwise; a document that fails is read as
 * Turtle); OWL/XML and the functional syntax
 * are out of its reach. Each triple goes to a triple handler made by the
 * TripleHandlerFactory: blank nodes as {@code #genid<n>} URIs; literals with
 * their datatype IRI third and their lexical form fourth, a null datatype
 * for plain literals (RDF 1.1 parsers give simple literals the datatype
 * xsd:string, so those count as plain too; a language tag follows the
 * lexical form after an "@", as BaseVISor writes plain literals).
 */
public class OWLOntologyManagerImpl implements OWLOntologyManager {

    private static final Logger logger = LoggerFactory.getLogger(OWLOntologyManagerImpl.class);
    private static final String XSD_STRING = XSDDatatype.XSDstring.getURI();

    private OWLDataFactoryImpl dataFactory;
    private TripleHandlerFactory tripleHandlerFactory;
    private ArrayList<OWLOntologyIRIMapper> mappers = new ArrayList<OWLOntologyIRIMapper>();
    private ArrayList<OWLOntologyLoaderListener> listeners = new ArrayList<OWLOntologyLoaderListener>();
    // documents loaded since the last post processing, with their number of triples
    private LinkedHashMap<IRI, Integer> loadedDocuments = new LinkedHashMap<IRI, Integer>();

    public OWLOntologyManagerImpl(OWLDataFactoryImpl dataFactory, TripleHandlerFactory tripleHandlerFactory) {
        this.dataFactory = dataFactory;
        this.tripleHandlerFactory = tripleHandlerFactory;
    }

    public void addIRIMapper(OWLOntologyIRIMapper mapper) {
        mappers.add(mapper);
    }

    public void addOntologyLoaderListener(OWLOntologyLoaderListener listener) {
        listeners.add(listener);
    }

    /**
     * This stub keeps no record of loaded ontologies, so loading the same IRI twice parses its
     * document again and hands every triple to the handler a second time, unlike the OWL API
     * manager, which returns the ontology it already holds.
     */
    public void loadOntology(IRI ontologyIRI) throws OWLOntologyCreationException {
        IRI documentIRI = getDocumentIRI(ontologyIRI);
        OWLOntologyID ontologyID = new OWLOntologyID(ontologyIRI);
        for (OWLOntologyLoaderListener listener : listeners) {
            listener.startedLoadingOntology(new OWLOntologyLoaderListener.LoadingStartedEvent(ontologyID, documentIRI));
        }

        TripleHandler handler = tripleHandlerFactory.createTripleHandler();
        TripleSink sink = new TripleSink(handler);
        handler.init();
        try {
            // RIOT does not log: a failure is reported by the exception, in the syntax the name tells
            try {
                RDFParser.create().source(documentIRI.toString()).lang(Lang.RDFXML)
                        .errorHandler(ErrorHandlerFactory.errorHandlerNoLogging).parse(sink);
            } catch (RiotException e) {
                // the name may not tell the syntax (Turtle in x.owl): Turtle, which reads N-Triples too
                try {
                    RDFParser.create().source(documentIRI.toString()).forceLang(Lang.TURTLE)
                            .errorHandler(ErrorHandlerFactory.errorHandlerNoLogging).parse(sink);
                } catch (RiotException notTurtle) {
                    throw e;
                }
            }
        } catch (RiotException | HttpException e) {
            throw new OWLOntologyCreationException("Failed to load " + ontologyIRI + " from " + documentIRI + ": " + e.getMessage(), e);
        } finally {
            for (OWLOntologyLoaderListener listener : listeners) {
                listener.finishedLoadingOntology(new OWLOntologyLoaderListener.LoadingFinishedEvent(ontologyID, documentIRI));
            }
        }
        handler.parseCompleted();
        loadedDocuments.put(documentIRI, sink.count);
    }

    public void postProcessOntology() {
        for (IRI documentIRI : loadedDocuments.keySet()) {
            logger.info("Loaded " + loadedDocuments.get(documentIRI) + " triples from " + documentIRI);
        }
        loadedDocuments.clear();
    }

    public OWLDataFactory getOWLDataFactory() {
        return dataFactory;
    }

    // The document of the ontology: from the first mapper that knows it, else the ontology IRI itself
    private IRI getDocumentIRI(IRI ontologyIRI) {
        for (OWLOntologyIRIMapper mapper : mappers) {
            IRI documentIRI = mapper.getDocumentIRI(ontologyIRI);
            if (documentIRI != null) {
                return documentIRI;
            }
        }
        return ontologyIRI;
    }

    private URI toURI(Node node) {
        if (node.isBlank()) {
            return dataFactory.getAnonymousURI(node.getBlankNodeLabel());
        }
        return dataFactory.getURI(node.getURI());
    }

    /**
     * Hands the parsed triples to a triple handler.
     */
    private class TripleSink extends StreamRDFBase {

        private TripleHandler handler;
        int count = 0;

        TripleSink(TripleHandler handler) {
            this.handler = handler;
        }

        @Override
        public void triple(Triple triple) {
            count++;
            Node object = triple.getObject();
            if (object.isLiteral()) {
                String datatype = object.getLiteralDatatypeURI();
                String lexical = object.getLiteralLexicalForm();
                if (!object.getLiteralLanguage().isEmpty() || XSD_STRING.equals(datatype)) {
                    datatype = null;
                }
                if (!object.getLiteralLanguage().isEmpty()) {
                    lexical = lexical + "@" + object.getLiteralLanguage();
                }
                handler.handleTriple(toURI(triple.getSubject()), toURI(triple.getPredicate()),
                        datatype, lexical);
            } else {
                handler.handleTriple(toURI(triple.getSubject()), toURI(triple.getPredicate()), toURI(object));
            }
        }
    }
}
