/*
 * Tests that parse RDF/XML and XML Schema text from a StringReader into a World with
 * downloadOntology, then read back the statements the returned ontology holds. Most tests first
 * require that messages across every log category is empty. find picks a statement out by compact
 * predicate and subject, relying on a resource being one object wherever it is used. Other tests
 * check what a malformed document logs and how blank nodes under xml:base reach a ThingFactory.
 */
package com.beldevel.krdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;

import java.io.StringReader;

import org.junit.Test;

/**
 * Parsing RDF/XML into a krdf world.
 */
public class ParserTest {

    private static final String EX = "http://example.org/ex#";
    /**
     * Opens rdf:RDF with the rdf and ex prefixes but leaves it unclosed; each test appends its
     * body and the closing tag, and the xml:base test inserts an attribute by replacing the first
     * ">\n".
     */
    private static final String HEAD =
        "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
        + " xmlns:ex='" + EX + "'>\n";
    /**
     * Passing every category means an empty result shows nothing at all was logged.
     */
    private static final int[] ALL = {Log.UNKNOWN, Log.NOT_FOUND, Log.FATAL, Log.WARN, Log.ERROR, Log.DEBUG,
        Log.RDF, Log.DAML, Log.OWL, Log.XSD, Log.INTERNAL, Log.URI};

    /**
     * A linear scan that ignores imported ontologies, matches the predicate by its compact form
     * such as "ex:age" and the subject by identity, and returns the first match or null.
     */
    private static Statement find(Namespace ontology, String predicate, Resource subject) {
        for (Object o : ontology.getStatementsWithoutImports()) {
            Statement s = (Statement) o;
            if (s.predicate().compact().equals(predicate) && s.subject() == subject)
                return s;
        }
        return null;
    }

    @Test
    public void parsesLiteralsBlankNodesListsAndContainers() {
        World world = new World("test");
        // The namespace is mapped to ex before parsing, so predicates compact to "ex:..." and
        // ex.getResource finds the same resource objects the parser made.
        Namespace ex = world.constructAndMapNamespace("http://example.org/ex", "ex");
        String doc = HEAD
            + "<ex:Person rdf:about='" + EX + "john'>\n"
            + " <ex:age rdf:datatype='http://www.w3.org/2001/XMLSchema#int'>42</ex:age>\n"
            + " <ex:name xml:lang='en'>John</ex:name>\n"
            + " <ex:knows rdf:nodeID='b1'/>\n"
            + " <ex:likes rdf:parseType='Collection'>"
            + "<rdf:Description rdf:about='" + EX + "a'/><rdf:Description rdf:about='" + EX + "b'/></ex:likes>\n"
            + " <ex:owns><rdf:Bag><rdf:li>x</rdf:li><rdf:li rdf:resource='" + EX + "car'/></rdf:Bag></ex:owns>\n"
            + "</ex:Person>\n"
            + "<rdf:Description rdf:nodeID='b1'><ex:name>Anon</ex:name></rdf:Description>\n"
            + "</rdf:RDF>";
        Namespace ontology = world.downloadOntology(new StringReader(doc));
        assertEquals("", world.messages(ALL));

        Resource john = ex.getResource("john");
        assertNotNull(find(ontology, "rdf:type", john));
        // A typed node element (ex:Person) yields an rdf:type statement whose object is that very
        // resource.
        assertSame(ex.getResource("Person"), find(ontology, "rdf:type", john).object());

        // Typed literal: the datatype is xsd:int, instantiated by the schema.
        Resource age = find(ontology, "ex:age", john).object();
        // The datatype attribute resolves to the xsd:int resource itself, and the lexical text 42
        // is kept.
        assertSame(world.xsd.getResource("int"), age.getLiteral().getDatatype());
        assertEquals("42", age.getLiteral().toString());
        assertTrue(age.isInstanceOf((byte) 10));

        // Plain literal with a language.
        Literal name = find(ontology, "ex:name", john).object().getLiteral();
        assertEquals("John", name.getValue());
        assertEquals("en", name.getLanguage());
        // A plain literal with xml:lang has a language and no datatype.
        assertNull(name.getDatatype());

        // The blank node named b1 is one resource in both places.
        Resource blank = find(ontology, "ex:knows", john).object();
        // Both uses of nodeID b1 must give one resource, so the name stated in the second
        // description is found from john's ex:knows.
        assertEquals("Anon", find(ontology, "ex:name", blank).object().toString());

        // The collection is an rdf:List of ex:a and ex:b.
        Triples triples = ontology.getTriplesWithoutImports();
        // parseType Collection yields exactly one list, printed as its members' URIs separated by
        // spaces.
        assertEquals(1, triples.getLists().size());
        assertEquals(EX + "a " + EX + "b", triples.getLists().get(0).toString());

        // The container has a literal and a resource member, in order.
        Resource bag = find(ontology, "ex:owns", john).object();
        // Each rdf:li becomes rdf:_1, rdf:_2 and so on in document order, and a li may hold a
        // literal or a resource.
        assertSame(world.rdf.getResource("Bag"), find(ontology, "rdf:type", bag).object());
        assertEquals("x", find(ontology, "rdf:_1", bag).object().toString());
        assertSame(ex.getResource("car"), find(ontology, "rdf:_2", bag).object());
    }

    @Test
    public void slashUriIsATypeOfAResource() {
        // a URI without a fragment (the resource of its own namespace) may name a class
        World world = new World("test");
        world.downloadOntology(new StringReader(HEAD
            + "<rdf:Description rdf:about='" + EX + "s'><rdf:type rdf:resource='http://example.org/ns/C'/></rdf:Description>\n"
            + "</rdf:RDF>"));
        assertEquals("", world.messages(ALL));
    }

    @Test
    public void blankNodesUnderXmlBaseReachBaseVISorAsBlankNodes() throws Exception {
        ThingFactory factory = new ThingFactory();
        factory.getWorld().downloadOntology(new StringReader(HEAD.replace(">\n", " xml:base='http://example.org/doc'>")
            + "<rdf:Description rdf:about='#s'><ex:knows rdf:nodeID='b'/></rdf:Description></rdf:RDF>"));
        Namespace base = factory.getWorld().getNamespaceOfURI("http://example.org/doc");
        Statement knows = (Statement) base.getStatementsWithoutImports().iterator().next();
        // The document holds a single statement, so the first one is the knows fact; its nodeID
        // object must become a blank asset, not a named one.
        assertEquals(ThingType.BLANK_ASSET, factory.constructFact(knows, null).getObject().getType());
    }

    @Test
    public void malformedDocumentIsLogged() {
        World world = new World("test");
        // The unclosed Description makes the XML parse fail, which is logged as FATAL; the HTML
        // form escapes the tag's angle brackets.
        world.downloadOntology(new StringReader(HEAD + "<rdf:Description></rdf:RDF>"));
        String fatal = world.messages(new int[] {Log.FATAL});
        assertTrue(fatal, fatal.contains("must be terminated"));
        assertTrue(world.fatalHtmlMessages().contains("&lt;/rdf:Description&gt;"));
    }
    @Test
    public void xmlBaseOnANestedElementEndsWithItsParent() {
        World world = new World("test");
        // The inner xml:base must apply only inside its own element; the later ex:t description
        // must still resolve against ex, with nothing logged.
        Namespace ontology = world.downloadOntology(new StringReader(HEAD
            + "<rdf:Description rdf:about='" + EX + "s'><ex:p>"
            + "<rdf:Description xml:base='http://other.org/doc' rdf:about='#o'/></ex:p></rdf:Description>\n"
            + "<rdf:Description rdf:about='" + EX + "t'><ex:q>v</ex:q></rdf:Description>\n"
            + "</rdf:RDF>"));
        assertEquals("", world.messages(ALL));
        Namespace ex = world.getNamespaceOfURI("http://example.org/ex");
        assertEquals("v", find(ontology, "ex:q", ex.getResource("t")).object().toString());
    }

    @Test
    public void anonymousSimpleTypesWithoutAttributesAreUnionMembers() {
        World world = new World("test");
        // A union of two anonymous simpleTypes, one restricting xsd:integer by a maxInclusive
        // facet and one an empty restriction of xsd:string, must parse without any message.
        world.downloadOntology(new StringReader("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
            + "<xsd:simpleType name='small'><xsd:union>"
            + "<xsd:simpleType><xsd:restriction base='xsd:integer'><xsd:maxInclusive value='5'/></xsd:restriction>"
            + "</xsd:simpleType><xsd:simpleType><xsd:restriction base='xsd:string'/></xsd:simpleType>"
            + "</xsd:union></xsd:simpleType></xsd:schema>"));
        assertEquals("", world.messages(ALL));
    }
}
