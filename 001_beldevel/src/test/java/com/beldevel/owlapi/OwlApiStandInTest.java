package com.beldevel.owlapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.TripleHandler;
import com.beldevel.TripleHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyLoaderListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import uk.ac.manchester.cs.owl.owlapi.OWLDataFactoryImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLOntologyIRIMapperImpl;

/**
 * The stand-in of the OWL API: loading a document hands its triples to a triple handler.
 */
public class OwlApiStandInTest {

    static final String ONTOLOGY = "<?xml version=\"1.0\"?>\n"
            + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n"
            + "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n"
            + "    xmlns:owl=\"http://www.w3.org/2002/07/owl#\"\n"
            + "    xml:base=\"http://example.org/onto\">\n"
            + "  <owl:Ontology rdf:about=\"http://example.org/onto\"/>\n"
            + "  <owl:Class rdf:about=\"#A\"/>\n"
            + "  <owl:Class rdf:about=\"#B\">\n"
            + "    <rdfs:subClassOf rdf:resource=\"#A\"/>\n"
            + "    <rdfs:subClassOf><owl:Restriction>\n"
            + "      <owl:onProperty rdf:resource=\"#p\"/>\n"
            + "      <owl:someValuesFrom rdf:resource=\"#A\"/>\n"
            + "    </owl:Restriction></rdfs:subClassOf>\n"
            + "  </owl:Class>\n"
            + "  <owl:ObjectProperty rdf:about=\"#p\"/>\n"
            + "  <owl:DatatypeProperty rdf:about=\"#age\"/>\n"
            + "  <rdf:Description rdf:about=\"#x\">\n"
            + "    <rdf:type rdf:resource=\"#B\"/>\n"
            + "    <age rdf:datatype=\"http://www.w3.org/2001/XMLSchema#integer\" xmlns=\"http://example.org/onto#\">42</age>\n"
            + "    <rdfs:label xml:lang=\"en\">x</rdfs:label>\n"
            + "  </rdf:Description>\n"
            + "</rdf:RDF>\n";

    static final String EX = "http://example.org/onto#";
    static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    static final String OWL = "http://www.w3.org/2002/07/owl#";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Records what the manager hands it, one line per call. */
    static class RecordingHandler implements TripleHandler {
        List<String> calls = new ArrayList<String>();
        OWLOntologyManager manager;

        public void handleLiteralTypeTriple(String pred, String type) {
            calls.add("literalType " + pred + " " + type);
        }
        public void handleTriple(URI s, URI p, URI o) {
            calls.add(s + " " + p + " " + o);
        }
        public void handleTriple(URI s, URI p, String datatype, String value) {
            calls.add(s + " " + p + " " + datatype + " " + value);
        }
        public void setOWLOntologyManager(OWLOntologyManager manager) {
            this.manager = manager;
        }
        public OWLOntologyManager getOWLOntologyManager() {
            return manager;
        }
        public void init() {
            calls.add("init");
        }
        public void parseCompleted() {
            calls.add("parseCompleted");
        }
    }

    static class RecordingFactory implements TripleHandlerFactory {
        List<RecordingHandler> handlers = new ArrayList<RecordingHandler>();
        OWLOntologyManager manager;

        public TripleHandler createTripleHandler() {
            RecordingHandler handler = new RecordingHandler();
            handler.setOWLOntologyManager(manager);
            handlers.add(handler);
            return handler;
        }
        public void setOWLOntologyManager(OWLOntologyManager manager) {
            this.manager = manager;
        }
    }

    @Test
    public void loadOntologyHandsTriplesToAHandler() throws Exception {
        File document = write("onto.owl", ONTOLOGY);
        RecordingFactory factory = new RecordingFactory();
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager(new OWLDataFactoryImpl(), factory,
                folder.getRoot().getPath());
        assertSame(manager, factory.manager);

        // the ontology IRI is mapped to the document, and the listeners are told
        OWLOntologyIRIMapperImpl mapper = new OWLOntologyIRIMapperImpl();
        mapper.addMapping(IRI.create("http://example.org/onto"), IRI.create(document.toURI()));
        manager.addIRIMapper(mapper);
        final List<String> events = new ArrayList<String>();
        manager.addOntologyLoaderListener(new OWLOntologyLoaderListener() {
            public void startedLoadingOntology(LoadingStartedEvent event) {
                events.add("started " + event.getOntologyID().getOntologyIRI() + " " + event.getDocumentIRI());
            }
            public void finishedLoadingOntology(LoadingFinishedEvent event) {
                events.add("finished " + event.getOntologyID().getOntologyIRI());
            }
        });
        manager.loadOntology(IRI.create("http://example.org/onto"));
        manager.postProcessOntology();

        assertEquals("[started http://example.org/onto " + document.toURI() + ", finished http://example.org/onto]",
                events.toString());
        assertEquals(1, factory.handlers.size());
        List<String> calls = factory.handlers.get(0).calls;
        assertEquals("init", calls.get(0));
        assertEquals("parseCompleted", calls.get(calls.size() - 1));
        assertTrue(calls.contains(EX + "B " + RDFS + "subClassOf " + EX + "A"));
        // literals: the datatype third, the value fourth; no datatype for plain literals
        assertTrue(calls.contains(EX + "x " + EX + "age http://www.w3.org/2001/XMLSchema#integer 42"));
        assertTrue(calls.contains(EX + "x " + RDFS + "label null x"));

        // the restriction is a blank node named ...#genid<n>, the same in all its triples
        String restriction = null;
        for (String call : calls) {
            if (call.startsWith(EX + "B " + RDFS + "subClassOf ") && !call.endsWith(EX + "A")) {
                restriction = call.substring((EX + "B " + RDFS + "subClassOf ").length());
            }
        }
        assertTrue(restriction, restriction.matches(".*#genid[0-9]+"));
        assertTrue(calls.contains(restriction + " " + OWL + "onProperty " + EX + "p"));
        assertTrue(calls.contains(restriction + " " + OWL + "someValuesFrom " + EX + "A"));

        // Turtle is read too, by the extension of the document
        File turtle = write("more.ttl", "<http://example.org/onto#C> <" + RDFS + "subClassOf> <http://example.org/onto#B> .\n");
        manager.loadOntology(IRI.create(turtle.toURI()));
        assertEquals("[init, " + EX + "C " + RDFS + "subClassOf " + EX + "B, parseCompleted]",
                factory.handlers.get(1).calls.toString());
    }

    @Test
    public void missingOrBrokenDocumentFailsToLoad() throws Exception {
        RecordingFactory factory = new RecordingFactory();
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager(new OWLDataFactoryImpl(), factory,
                folder.getRoot().getPath());
        for (File document : new File[] { new File(folder.getRoot(), "missing.owl"), write("broken.owl", "<rdf:RDF") }) {
            try {
                manager.loadOntology(IRI.create(document.toURI()));
                fail("loaded " + document);
            } catch (OWLOntologyCreationException e) {
                // expected
            }
        }
        assertFalse(factory.handlers.get(0).calls.contains("parseCompleted"));
    }

    @Test
    public void clearTmpDirDeletesTheFolder() throws Exception {
        File cache = folder.newFolder("_vis");
        new File(cache, "sub").mkdir();
        Files.write(new File(cache, "sub/tmp.txt").toPath(), new byte[] { 1 });
        OWLManager.clearTmpDir(cache.getPath(), false);
        assertEquals(0, cache.list().length);
        OWLManager.clearTmpDir(cache.getPath(), true);
        assertFalse(cache.exists());
    }
}
