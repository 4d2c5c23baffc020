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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A BVR document that includes a BoxTurtle file: its facts and rules are compiled and run.
 */
public class BoxTurtleIncludeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String FAMILY =
			"@prefix ex: <http://example.org/family#> .\n"
			+ "ex:tom ex:parentOf ex:ann .\n"
			+ "ex:ann ex:parentOf ex:bob .\n"
			+ "{ ?x ex:parentOf ?y . ?y ex:parentOf ?z } => { ?x ex:grandparentOf ?z } .\n";

	/** Write a BoxTurtle file and a BVR document that includes it; return the document's path */
	private String document(String boxTurtle) throws IOException {
		File bt = folder.newFile("rules" + System.nanoTime() + ".bt");
		Files.write(bt.toPath(), boxTurtle.getBytes(StandardCharsets.UTF_8));
		File bvr = folder.newFile("doc" + System.nanoTime() + ".bvr");
		Files.write(bvr.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BaseVISor>\n"
				+ "  <include lang=\"boxTurtle\" path=\"" + bt.getPath() + "\"/>\n</BaseVISor>\n")
				.getBytes(StandardCharsets.UTF_8));
		return bvr.getPath();
	}

	@Test
	public void includedRuleInfersFact() throws Exception {
		BaseFactory bf = new BaseCompiler(new Configuration()).compile(document(FAMILY));
		assertFalse(bf instanceof NullFactory);
		ReteNet rn = bf.constructReteNet(false, false);
		bf.assertFacts(rn);
		rn.run();

		int inferred = 0;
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
	public void includeByFileUrl() throws Exception {
		// A file: URL of a BoxTurtle file (content type unknown) is read like its path.
		File bvr = new File(document(FAMILY));
		String text = new String(Files.readAllBytes(bvr.toPath()), StandardCharsets.UTF_8);
		String bt = text.replaceAll("(?s).*path=\"([^\"]*)\".*", "$1");
		Files.write(bvr.toPath(), text.replace("path=\"" + bt, "url=\"" + new File(bt).toURI())
				.getBytes(StandardCharsets.UTF_8));
		assertFalse(new BaseCompiler(new Configuration()).compile(bvr.getPath()) instanceof NullFactory);
	}

	@Test
	public void syntaxErrorFailsInclude() throws Exception {
		// The translator reports the error and gives no BVR text.
		final ArrayList<String> errors = new ArrayList<String>();
		LoggerInterface log = new LoggerInterface() {
			public void warn(String message) { }
			public void warn(String message, Exception xxx) { }
			public void error(String message) { errors.add(message); }
			public void error(String message, Exception xxx) { errors.add(message); }
			public void bug(String message) { }
			public void bug(String message, Exception xxx) { }
			public void info(String message) { }
			public void debug(String message) { }
			public void debug(String message, Throwable exception) { }
		};
		String broken = FAMILY.replace("ex:ann ex:parentOf ex:bob .", "ex:ann ex:parentOf ex:bob");
		assertNull(TranslationUtilBt.boxTurtle2Bvr(broken, log));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).startsWith("line 4:"));

		// The document that includes it fails to compile.
		BaseFactory bf = new BaseCompiler(new Configuration()).compile(document(broken));
		assertTrue(bf instanceof NullFactory);
	}
}
