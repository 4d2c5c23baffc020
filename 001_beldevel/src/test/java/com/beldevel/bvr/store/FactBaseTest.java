/*
 * Exercises the fact stores directly: PlainFactBase, QueryFactBase built on top of it, and
 * FactBase ordering and RDF/XML output. Things are made by a ThingFactory sharing one AbbrMap, and
 * every fact here uses ex-namespace assets, ints or plain literals. The last test feeds toRDFFast
 * output, wrapped in an rdf:RDF root declaring the map's prefixes, to Jena and compares the parsed
 * triples with the inserted facts.
 */
package com.beldevel.bvr.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.junit.Before;
import org.junit.Test;

public class FactBaseTest {

	private static final String EX = "http://example.org/test#";

	private AbbrMap names;
	private ThingFactory factory;

	@Before
	public void setUp() {
		// Both fields are rebuilt before each test, so prefixes and things never carry over
		// between tests.
		names = new AbbrMap();
		factory = new ThingFactory(names, null, null);
	}

	private Thing asset(String local) {
		return factory.constructAsset(EX + local);
	}

	private Fact fact(String s, String p, String o) {
		return new Fact(asset(s), asset(p), asset(o));
	}

	/** A fact is held once; insert and remove tell whether nothing changed. */
	@Test
	public void insertsEachFactOnce() {
		// Both implementations must behave alike; insert and remove return false when the base
		// changed and true when it already held, or lacked, that fact.
		for (PlainFactBase base : new PlainFactBase[] { new PlainFactBase(), new QueryFactBase(null, null) }) {
			assertFalse(base.insert(fact("a", "p", "b")));
			assertTrue(base.insert(fact("a", "p", "b")));
			assertFalse(base.insert(fact("a", "p", "c")));
			assertEquals(2, base.size());

			// Asynchronous inserts stay pending until synch: the size stays 2, and the duplicate a
			// p b adds nothing when applied, giving 3.
			base.asynchronousInsert(fact("c", "p", "a"));
			base.asynchronousInsert(fact("a", "p", "b"));
			assertEquals(2, base.size());
			base.synch();
			assertEquals(3, base.size());

			assertFalse(base.remove(fact("a", "p", "c")));
			// The fact is already gone, so this second removal changes nothing and returns true.
			assertTrue(base.remove(fact("a", "p", "c")));
			assertEquals(2, base.size());
		}
	}

	/** The query fact base finds facts by a bound slot and keeps its index on removal. */
	@Test
	public void queryFactBaseIndexesSlots() {
		PlainFactBase plain = new PlainFactBase();
		plain.insert(fact("a", "p", "b"));
		plain.insert(fact("a", "q", "c"));
		// The query base is built from a base already holding a p b and a q c, and its index must
		// cover those facts too.
		QueryFactBase base = new QueryFactBase(plain);
		base.insert(fact("b", "p", "c"));

		// Subject a matches a p b and a q c; object c matches a q c and b p c; an unused predicate
		// gives an empty result, not null.
		assertEquals(2, base.getMatches(SlotPosition.SUBJECT, asset("a")).size());
		assertEquals(2, base.getMatches(SlotPosition.OBJECT, asset("c")).size());
		assertEquals(0, base.getMatches(SlotPosition.PREDICATE, asset("r")).size());
		// A variable cannot be looked up in the index, so null is returned.
		assertNull(base.getMatches(SlotPosition.SUBJECT, new Var("x")));
		assertTrue(base.contains(asset("a"), asset("q"), asset("c")));
		assertFalse(base.contains(asset("a"), asset("p"), asset("c")));

		base.remove(fact("a", "q", "c"));
		assertEquals(1, base.getMatches(SlotPosition.SUBJECT, asset("a")).size());
		assertFalse(base.contains(asset("a"), asset("q"), asset("c")));
		int count = 0;
		// One token per remaining fact, so after the removal there are 2.
		for (java.util.Iterator<com.beldevel.bvr.Token> it = base.tokenIterator(); it.hasNext(); it.next())
			count++;
		assertEquals(2, count);
	}

	/** Facts come out in insertion order, or sorted ascending or descending. */
	@Test
	public void handsOutFactsInFactOrder() {
		// Inserted out of order (b, c, a) so that insertion order and sorted order differ.
		Fact[] inserted = { fact("b", "p", "x"), fact("c", "p", "x"), fact("a", "p", "x") };
		FactBase base = new PlainFactBase();
		for (Fact f : inserted)
			base.insert(f);
		assertArrayEquals(inserted, base.getFacts());

		// Ascending order sorts by the facts' string form, as the loop below checks.
		base.setFactOrder(SortOrder.ASCENDING);
		Fact[] ascending = base.getFacts();
		for (int i = 1; i < ascending.length; i++)
			assertTrue(ascending[i - 1].toString().compareTo(ascending[i].toString()) < 0);
		List<Fact> iterated = new ArrayList<Fact>();
		// Iterating the base follows the same order as getFacts.
		for (Fact f : base)
			iterated.add(f);
		assertArrayEquals(ascending, iterated.toArray());

		FactBase descending = new PlainFactBase(SortOrder.DESCENDING);
		for (Fact f : inserted)
			descending.insert(f);
		Fact[] down = descending.getFacts();
		// Descending order, given at construction, is the exact reverse of ascending.
		for (int i = 0; i < down.length; i++)
			assertEquals(ascending[down.length - 1 - i], down[i]);
	}

	/** toRDFFast (DeVISor's triple exchange) writes RDF/XML that Jena reads back as the same triples. */
	@Test
	public void writesRdfXmlThatParsesBack() {
		// Passing null makes a blank node, used below as both object and subject.
		Thing blank = factory.constructAsset(null);
		FactBase base = new PlainFactBase();
		base.insert(fact("a", "p", "b"));
		base.insert(new Fact(asset("a"), asset("count"), factory.constructInt(5)));
		base.insert(new Fact(asset("a"), factory.constructAsset("http://other.org/ns/label"),
				factory.constructPlain("hello@en")));
		base.insert(new Fact(asset("b"), asset("note"), factory.constructPlain("a < b & \"c\"")));
		base.insert(new Fact(asset("b"), asset("p"), blank));
		base.insert(new Fact(blank, asset("p"), asset("a")));
		base.insert(new Fact(factory.constructInt(5), asset("p"), asset("a"))); // literal subject: left out

		// toRDFFast writes only the triples, so the test adds the rdf:RDF root and the prefix
		// declarations from names.
		StringBuilder doc = new StringBuilder("<rdf:RDF\n");
		names.displayGlobalDeclarations(doc, "  ");
		doc.append(">\n");
		doc.append(base.toRDFFast(names, factory));
		doc.append("</rdf:RDF>\n");
		Model model = ModelFactory.createDefaultModel();
		model.read(new StringReader(doc.toString()), null, "RDF/XML");

		// Seven facts were inserted; the one with a literal subject is not written, leaving 6.
		assertEquals(doc.toString(), 6, model.size());
		Resource a = model.getResource(EX + "a");
		Resource b = model.getResource(EX + "b");
		assertTrue(model.contains(a, model.getProperty(EX + "p"), b));
		Literal count = a.getProperty(model.getProperty(EX + "count")).getLiteral();
		assertEquals(5, count.getInt());
		// constructInt makes an xsd:int literal, not an xsd:integer.
		assertEquals("http://www.w3.org/2001/XMLSchema#int", count.getDatatypeURI());
		Literal label = a.getProperty(model.getProperty("http://other.org/ns/label")).getLiteral();
		// The plain literal "hello@en" is written as the text hello with language tag en.
		assertEquals("hello", label.getLexicalForm());
		assertEquals("en", label.getLanguage());
		// Quotes, < and & in literal text must be escaped on output and restored by parsing.
		assertEquals("a < b & \"c\"", b.getProperty(model.getProperty(EX + "note")).getString());
		Statement toBlank = b.getProperty(model.getProperty(EX + "p"));
		RDFNode node = toBlank.getObject();
		assertTrue(node.isAnon());
		// The blank node must keep its identity in the output: the node b points to is the same
		// one that points back to a.
		assertTrue(model.contains(node.asResource(), model.getProperty(EX + "p"), a));
	}
}
