package com.beldevel.n3LikeRules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.n3LikeRules.ruleGen.BvrUtil;
import com.beldevel.n3LikeRules.ruleGen.RuleDoc;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.junit.Test;

/**
 * The BoxTurtle grammar and the BVR text of its prefixes, facts and rules.
 */
public class N3LikeActTest {

	private N3LikeActLexer lexer;
	private N3LikeActParser parser;

	private RuleDoc parse(String text) throws Exception {
		lexer = new N3LikeActLexer(new ANTLRStringStream(text));
		parser = new N3LikeActParser(new CommonTokenStream(lexer));
		return parser.ruleDoc().doc;
	}

	@Test
	public void translatesPrefixesFactsAndRules() throws Exception {
		RuleDoc doc = parse(
				"@prefix ex: <http://example.org/ns#> .\n"
				+ "@prefix : <http://example.org/local#> .  # the empty prefix\n"
				+ "ex:tom ex:parentOf <http://example.org/ns#ann> .\n"
				+ ":ann ex:note \"a \\\"b\\\" & <c>\" .\n"
				+ "ex:ann ex:name \"Ann\"@en .\n"
				+ "ex:ann ex:age \"7\"^^<http://www.w3.org/2001/XMLSchema#int> .\n"
				+ "ex:ann ex:height 1.25 . ex:ann ex:rank -3 . ex:ann ex:weight 2e1 . ex:ann ex:ok true .\n"
				+ "{ ?x ex:parentOf ?y . ?y ex:parentOf ?z } => { ?x ex:grandparentOf ?z . } .\n");
		assertTrue(parser.getErrors().isEmpty());
		assertTrue(lexer.getErrors().isEmpty());

		assertEquals("  xmlns:ex=\"http://example.org/ns#\"\n  xmlns=\"http://example.org/local#\"\n",
				BvrUtil.prefixToBVR(doc.getPrefixMap()));
		assertEquals(8, doc.getTriples().size());
		assertEquals("<triple>\n"
				+ "  <subject resource=\"ex:tom\"/>\n"
				+ "  <predicate resource=\"ex:parentOf\"/>\n"
				+ "  <object resource=\"http://example.org/ns#ann\"/>\n"
				+ "</triple>\n", doc.getTriples().get(0).toBVR(""));
		String objects = "";
		for (int i = 1; i < 8; i++) {
			String bvr = doc.getTriples().get(i).toBVR("");
			objects += bvr.substring(bvr.indexOf("<object")).replace("</triple>\n", "");
		}
		assertEquals("<object>a &quot;b&quot; &amp; &lt;c&gt;</object>\n"
				+ "<object xml:lang=\"en\">Ann</object>\n"
				+ "<object datatype=\"http://www.w3.org/2001/XMLSchema#int\">7</object>\n"
				+ "<object datatype=\"xsd:decimal\">1.25</object>\n"
				+ "<object datatype=\"xsd:integer\">-3</object>\n"
				+ "<object datatype=\"xsd:double\">2e1</object>\n"
				+ "<object datatype=\"xsd:boolean\">true</object>\n", objects);

		assertEquals(1, doc.getRules().size());
		assertEquals("<rule>\n"
				+ "  <body>\n"
				+ "    <triple>\n"
				+ "      <subject variable=\"x\"/>\n"
				+ "      <predicate resource=\"ex:parentOf\"/>\n"
				+ "      <object variable=\"y\"/>\n"
				+ "    </triple>\n"
				+ "    <triple>\n"
				+ "      <subject variable=\"y\"/>\n"
				+ "      <predicate resource=\"ex:parentOf\"/>\n"
				+ "      <object variable=\"z\"/>\n"
				+ "    </triple>\n"
				+ "  </body>\n"
				+ "  <head>\n"
				+ "    <assert>\n"
				+ "      <subject variable=\"x\"/>\n"
				+ "      <predicate resource=\"ex:grandparentOf\"/>\n"
				+ "      <object variable=\"z\"/>\n"
				+ "    </assert>\n"
				+ "  </head>\n"
				+ "</rule>\n", doc.getRules().get(0).toBVR());

		// The pieces make a namespace-well-formed BaseVISor document.
		String bvr = "<BaseVISor\n" + BvrUtil.prefixToBVR(doc.getPrefixMap()) + ">\n"
				+ doc.getTriples().get(1).toBVR("") + doc.getRules().get(0).toBVR() + "</BaseVISor>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newDocumentBuilder().parse(new ByteArrayInputStream(bvr.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void collectsSyntaxErrors() throws Exception {
		// A fact without its closing dot, a rule without "=>", a character outside the language.
		String[] bad = {
				"@prefix ex: <http://example.org/ns#> .\nex:a ex:p ex:b\n",
				"{ ?x ex:p ?y } { ?y ex:p ?x } .",
				"ex:a ex:p $ex:b ." };
		for (String text : bad) {
			parse(text);
			ArrayList<String> errors = parser.getErrors();
			errors.addAll(lexer.getErrors());
			assertFalse(text, errors.isEmpty());
		}
		parse("ex:a ex:p ex:b");
		assertTrue(parser.getErrors().get(0).startsWith("line 1:"));
	}
}
