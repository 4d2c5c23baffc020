/*
 * Writes each ontology text to a temporary file, compiles a document whose only element is an owl2
 * include of that file, and inspects the facts of the resulting Rete net with a linear search. The
 * tests check four things: triples become facts, including one shared blank node; the data
 * property range check counts out-of-range literals; a missing document fails with a
 * BaseException; and Turtle content is read even under an .owl name.
 */
package com.beldevel.owlapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OWL includes through the DocumentCompiler: the ontology's triples become
 * facts of the Rete net, and the data property range check finds the literals
 * out of range.
 */
public class OwlIncludeTest {

    /**
     * Class B is a subclass of A and of an anonymous someValuesFrom restriction on p, and
     * individual x has type B, an integer age of 42 and an English label; the age element sets its
     * default namespace inline so that it resolves to EX + "age".
     */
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
    /**
     * The facts are matched against full IRIs built from these namespaces plus local names, for
     * example EX + "B".
     */
    static final String EX = "http://example.org/onto#";
    static final String RDFS = "http://www.w3.org/2000/01/rdf-schema#";
    static final String OWL = "http://www.w3.org/2002/07/owl#";
    static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /**
     * Each test gets a fresh folder that is deleted afterwards, so files of the same name in
     * different tests do not clash.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * newFile fails if the name already exists in this test's folder, so each test writes a given
     * name only once.
     */
    private String write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private DocumentCompiler.CompilationResult compile(Configuration config, String owlPath) throws BaseException {
        // The lambda discards every event the net raises.
        DocumentCompiler compiler = new DocumentCompiler(config, null, (ReteEvent event) -> { }, 0, null);
        // The path is placed into the attribute as it is.
        return compiler.compileString("<BaseVISor><include lang=\"owl2\" path=\"" + owlPath + "\"/></BaseVISor>");
    }

    /**
     * Null subject or object acts as a wildcard, while the predicate must always match; the first
     * matching fact is returned, or null. Matching relies on Thing.equals, so the Things built
     * here must equal those the compiler made for the same IRI or literal.
     */
    private static Fact find(ReteNet rete, Thing s, Thing p, Thing o) {
        for (Fact fact : rete.getFacts()) {
            if ((s == null || fact.getSubject().equals(s)) && fact.getPredicate().equals(p)
                    && (o == null || fact.getObject().equals(o))) {
                return fact;
            }
        }
        return null;
    }

    @Test
    public void ontologyTriplesBecomeFacts() throws Exception {
        ReteNet rete = compile(new Configuration(), write("onto.owl", ONTOLOGY)).getRete();
        ThingFactory tf = rete.getThingFactory();
        Thing subClassOf = tf.constructAsset(RDFS + "subClassOf");

        assertNotNull(find(rete, tf.constructAsset(EX + "B"), subClassOf, tf.constructAsset(EX + "A")));
        // A typed literal is matched through constructData with its datatype IRI and lexical form.
        assertNotNull(find(rete, tf.constructAsset(EX + "x"), tf.constructAsset(EX + "age"),
                tf.constructData(XSD + "integer", "42")));
        // the language tag stays with the plain literal
        assertNotNull(find(rete, tf.constructAsset(EX + "x"), tf.constructAsset(RDFS + "label"),
                tf.constructData(null, "x@en")));

        // the restriction is one anonymous node in all its facts
        Fact onProperty = find(rete, null, tf.constructAsset(OWL + "onProperty"), tf.constructAsset(EX + "p"));
        // The blank node has no name known in advance, so it is taken from the subject of the
        // onProperty fact; if that fact were missing, find would return null and getSubject would
        // throw.
        Thing restriction = onProperty.getSubject();
        // Finding this same Thing as the object of B's subClassOf and as the subject of
        // someValuesFrom shows that all three triples share one node.
        assertNotNull(find(rete, tf.constructAsset(EX + "B"), subClassOf, restriction));
        assertNotNull(find(rete, restriction, tf.constructAsset(OWL + "someValuesFrom"), tf.constructAsset(EX + "A")));
    }

    @Test
    public void rangeCheckFindsTheLiteralOutOfRange() throws Exception {
        Configuration config = new Configuration();
        config.setValue(Configuration.Parameter.DataPropertyRangeCheck, "true");
        // The replace only takes effect if the text matches ONTOLOGY exactly. It gives age the
        // range nonNegativeInteger and adds individual y with age -5.
        String ontology = ONTOLOGY.replace("<owl:DatatypeProperty rdf:about=\"#age\"/>",
                "<owl:DatatypeProperty rdf:about=\"#age\">"
                + "<rdfs:range rdf:resource=\"" + XSD + "nonNegativeInteger\"/></owl:DatatypeProperty>\n"
                + "  <rdf:Description rdf:about=\"#y\"><age xmlns=\"" + EX + "\" rdf:datatype=\"" + XSD + "integer\">-5</age>"
                + "</rdf:Description>");
        DocumentCompiler.CompilationResult result = compile(config, write("range.owl", ontology));
        // x's 42 is within the range and y's -5 is not, so exactly one literal is counted.
        assertEquals(1, result.getDtHandler().checkReteDataLiteral(result.getRete(), false));
    }

    @Test
    public void missingOntologyFailsCompilation() throws Exception {
        try {
            // The file is never created in the folder.
            compile(new Configuration(), new File(folder.getRoot(), "missing.owl").getPath());
            fail("compiled a missing ontology");
        } catch (BaseException e) {
            // The message is passed as the assertion text, so a failure shows what was reported.
            assertTrue(e.getMessage(), e.getMessage().contains("parse"));
        }
    }

    @Test
    public void turtleOntologyNamedOwlIsRead() throws Exception {
        // Turtle content under an .owl name is still read into facts, as the subClassOf lookup
        // confirms.
        ReteNet rete = compile(new Configuration(), write("turtle.owl",
                "@prefix : <" + EX + "> .\n:B <" + RDFS + "subClassOf> :A .\n")).getRete();
        ThingFactory tf = rete.getThingFactory();
        assertNotNull(find(rete, tf.constructAsset(EX + "B"), tf.constructAsset(RDFS + "subClassOf"),
                tf.constructAsset(EX + "A")));
    }
}
