/*
 * Writes a BoxTurtle file, along with a BVR document whose include element points at it, into a
 * temporary folder. The document is then compiled with BaseCompiler and run through a Rete net.
 * Running a compiled document means building the net, asserting the factory's facts into it, and
 * then calling run, in that order. The tests check the fact the included rule infers, an include
 * by file: URL, how literals and prefixes are read, and the failure path for a BoxTurtle syntax
 * error.
 */
package com.beldevel.n3LikeRules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.compile.BaseCompiler;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.compile.TranslationUtilBt;
import com.beldevel.bvr.rete.ReteNet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A BVR document that includes a BoxTurtle file: its facts and rules are compiled and run.
 */
public class BoxTurtleIncludeTest {

	/**
	 * Recreated for each test and deleted afterwards, so the written files do not outlive a test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Two parentOf facts chain tom to ann to bob, so the rule can infer exactly one grandparentOf
	 * fact: tom to bob.
	 */
	private static final String FAMILY =
			"@prefix ex: <http://example.org/family#> .\n"
			+ "ex:tom ex:parentOf ex:ann .\n"
			+ "ex:ann ex:parentOf ex:bob .\n"
			+ "{ ?x ex:parentOf ?y . ?y ex:parentOf ?z } => { ?x ex:grandparentOf ?z } .\n";

	/** Write a BoxTurtle file and a BVR document that includes it; return the document's path */
	private String document(String boxTurtle) throws IOException {
		// nanoTime makes the names distinct, because newFile fails if the file already exists.
		File bt = folder.newFile("rules" + System.nanoTime() + ".bt");
		Files.write(bt.toPath(), boxTurtle.getBytes(StandardCharsets.UTF_8));
		File bvr = folder.newFile("doc" + System.nanoTime() + ".bvr");
		Files.write(bvr.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BaseVISor>\n"
				+ "  <include lang=\"boxTurtle\" path=\"" + bt.getPath() + "\"/>\n</BaseVISor>\n")
				.getBytes(StandardCharsets.UTF_8));
		return bvr.getPath();
	}

	/** Compile and run the document; assert that the included rule inferred its one fact */
	private static void assertGrandparentInferred(String document) throws Exception {
		// compile signals failure by returning a NullFactory, not by throwing.
		BaseFactory bf = new BaseCompiler(new Configuration()).compile(document);
		assertFalse(bf instanceof NullFactory);
		ReteNet rn = bf.constructReteNet(false, false);
		bf.assertFacts(rn);
		rn.run();

		int inferred = 0;
		// Every grandparentOf fact must run from tom to bob, and exactly one must exist. This
		// shows the rule fired once and only on the chained pair.
		for (Fact fact : rn.getFacts()) {
			if (fact.getPredicate().toString().contains("grandparentOf")) {
				assertTrue(fact.toString(), fact.getSubject().toString().contains("tom"));
				assertTrue(fact.toString(), fact.getObject().toString().contains("bob"));
				inferred++;
			}
		}
		assertEquals(1, inferred);
	}

	@Test
	public void includedRuleInfersFact() throws Exception {
		assertGrandparentInferred(document(FAMILY));
	}

	@Test
	public void includeByFileUrl() throws Exception {
		// A file: URL of a BoxTurtle file (content type unknown) is read like its path.
		File bvr = new File(document(FAMILY));
		String text = new String(Files.readAllBytes(bvr.toPath()), StandardCharsets.UTF_8);
		// (?s) lets .* span the document's newlines, so the whole text is replaced by the captured
		// path attribute value.
		String bt = text.replaceAll("(?s).*path=\"([^\"]*)\".*", "$1");
		// Swaps path="…" for url="file:…" that points at the same BoxTurtle file.
		Files.write(bvr.toPath(), text.replace("path=\"" + bt, "url=\"" + new File(bt).toURI())
				.getBytes(StandardCharsets.UTF_8));
		assertGrandparentInferred(bvr.getPath());
	}

	@Test
	public void literalsAndPrefixesKeepTheirMeaning() throws Exception {
		BaseFactory bf = new BaseCompiler(new Configuration()).compile(document(
				"@prefix ex: <http://example.org/ns#> .\n"
				+ "@prefix : <http://example.org/local#> .  # the empty prefix\n"
				+ ":ann ex:note \"a \\\"b\\\" & <c>\" .\n"
				+ "ex:ann ex:name \"Ann\"@en .\n"
				+ "ex:ann ex:age \"7\"^^<http://www.w3.org/2001/XMLSchema#int> .\n"
				+ "ex:ann ex:height 1.25 . ex:ann ex:rank -3 . ex:ann ex:weight 2e1 . ex:ann ex:ok true .\n"));
		ReteNet rn = bf.constructReteNet(false, false);
		bf.assertFacts(rn);
		rn.run();
		// the empty prefix, and escapes in a string
		String facts = rn.getFactBase().toExpanded(rn.getAbbreviations());
		assertTrue(facts, facts.contains("[ http://example.org/local#ann, http://example.org/ns#note, a \"b\" & <c> ]"));
		// each literal keeps its value and datatype
		TreeSet<String> objects = new TreeSet<String>();
		for (Fact fact : rn.getFacts())
			objects.add(fact.getObject() + "^" + fact.getObject().getType());
		assertEquals("[-3^integer, 1.25^decimal, 2.0E1^double, 7^int, Ann^string, a \"b\" & <c>^plain, true^boolean]",
				objects.toString());
	}

	@Test
	public void syntaxErrorFailsInclude() throws Exception {
		// The translator reports the error and gives no BVR text.
		final ArrayList<String> errors = new ArrayList<String>();
		// Only error messages are collected; every other level is ignored.
		LoggerInterface log = new LoggerInterface() {
			public void warn(String message) { }
			public void warn(String message, Exception exception) { }
			public void error(String message) { errors.add(message); }
			public void error(String message, Exception exception) { errors.add(message); }
			public void bug(String message) { }
			public void bug(String message, Exception exception) { }
			public void info(String message) { }
			public void debug(String message) { }
			public void debug(String message, Throwable exception) { }
		};
		String broken = FAMILY.replace("ex:ann ex:parentOf ex:bob .", "ex:ann ex:parentOf ex:bob");
		// On a syntax error the translator reports through the logger and returns null, not
		// partial BVR text.
		assertNull(TranslationUtilBt.boxTurtle2Bvr(broken, log));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("line 4:"));

		// The document that includes it fails to compile.
		BaseFactory bf = new BaseCompiler(new Configuration()).compile(document(broken));
		assertTrue(bf instanceof NullFactory);
	}
}
