package com.beldevel.rulebases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.compile.BaseCompiler;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.rete.ReteNet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The named rule bases of conf/bvrconfig.xml (owl2rl, R-Entailment and
 * ConsistencyChecker), compiled and run as Batch does. Runs in the
 * working folder 001_beldevel, like the programs.
 */
public class RuleBasesTest {

  private static final String EX = "http://example.org/t#";

  private static final String PREFIXES = "@prefix : <" + EX + "> .\n"
      + "@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
      + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n";

  private static final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
  private static final String SUB_CLASS = "http://www.w3.org/2000/01/rdf-schema#subClassOf";
  private static final String SUB_PROPERTY = "http://www.w3.org/2000/01/rdf-schema#subPropertyOf";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Unlike newFile this overwrites an existing file, so document() may be called more than once in
   * a test.
   */
  private String write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  /** A BVR document including the ontology text (Turtle) and the given other elements. */
  private String document(String ontology, String includes) throws IOException {
    // PREFIXES come first so that ":" names EX in the ontology text.
    String ont = write("ont.ttl", PREFIXES + ontology);
    // The given includes, such as a rule base by name, come before the ontology include.
    return write("doc.bvr", "<?xml version=\"1.0\"?>\n<BaseVISor>\n" + includes
        + "<include lang=\"owl2\" path=\"" + ont + "\"/>\n</BaseVISor>\n");
  }

  /** Compile and run a document through DocumentCompiler and its ReteNet, as Batch does. */
  private static ReteNet run(DocumentCompiler compiler, String path) throws Exception {
    ReteNet net = compiler.compile(path).getRete();
    assertNotNull(net);
    net.run();
    return net;
  }

  /** The facts of a network, one "[ s, p, o ]" line each with full names. */
  private static String facts(ReteNet net) {
    // Expanded with the net's abbreviations, so facts read as full IRIs and match the EX-based
    // strings below.
    return net.getFactBase().toExpanded(net.getAbbreviations());
  }

  /**
   * Must match the expanded line format exactly, spaces and commas included, or contains() never
   * matches.
   */
  private static String fact(String s, String p, String o) {
    return "[ " + s + ", " + p + ", " + o + " ]";
  }

  @Test
  public void owl2rlInfersFromAnOntology() throws Exception {
    // A relative path: it resolves only when the working folder is 001_beldevel.
    Configuration config = new Configuration("conf/bvrconfig.xml");
    String path = document(
        ":Parent rdfs:subClassOf :Person .\n"
        + ":hasChild a owl:ObjectProperty ; rdfs:domain :Parent ; rdfs:range :Child ;"
        + " owl:inverseOf :hasParent .\n"
        + ":hasAncestor a owl:TransitiveProperty .\n"
        + ":AB owl:intersectionOf ( :A :B ) .\n"
        + ":ann :hasChild :bob .\n"
        + ":bob :hasAncestor :carl . :carl :hasAncestor :dora .\n"
        + ":dora owl:sameAs :dot .\n"
        + ":x a :A , :B .\n",
        "<include name=\"owl2rl\"/>\n");
    String facts = facts(run(new DocumentCompiler(config, null, null, 0, null), path));

    // domain, range and subclass typing
    assertTrue(facts.contains(fact(EX + "ann", TYPE, EX + "Parent")));
    // Two steps: ann is a Parent through the domain of hasChild, then a Person through subClassOf.
    assertTrue(facts.contains(fact(EX + "ann", TYPE, EX + "Person")));
    assertTrue(facts.contains(fact(EX + "bob", TYPE, EX + "Child")));
    // inverse and transitive properties
    assertTrue(facts.contains(fact(EX + "bob", EX + "hasParent", EX + "ann")));
    assertTrue(facts.contains(fact(EX + "bob", EX + "hasAncestor", EX + "dora")));
    // sameAs: symmetric, and replacing the object
    assertTrue(facts.contains(fact(EX + "dot", "http://www.w3.org/2002/07/owl#sameAs", EX + "dora")));
    // bob reaches dora only through transitivity, and then dot through dora's sameAs.
    assertTrue(facts.contains(fact(EX + "bob", EX + "hasAncestor", EX + "dot")));
    // a list rule (cls-int1): a member of A and of B is a member of their intersection
    assertTrue(facts.contains(fact(EX + "x", TYPE, EX + "AB")));
    // ann is not in both A and B, so the list rule must not type it.
    assertFalse(facts.contains(fact(EX + "ann", TYPE, EX + "AB")));
  }

  @Test
  public void rEntailmentInfersRdfsConsequences() throws Exception {
    Configuration config = new Configuration("conf/bvrconfig.xml");
    String path = write("rdfs.bvr", "<?xml version=\"1.0\"?>\n"
        + "<BaseVISor xmlns:ex=\"" + EX + "\" xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\">\n"
        + "<triple><subject resource=\"ex:Dog\"/><predicate resource=\"rdfs:subClassOf\"/><object resource=\"ex:Animal\"/></triple>\n"
        + "<triple><subject resource=\"ex:owns\"/><predicate resource=\"rdfs:range\"/><object resource=\"ex:Dog\"/></triple>\n"
        + "<triple><subject resource=\"ex:owns\"/><predicate resource=\"rdfs:subPropertyOf\"/><object resource=\"ex:knows\"/></triple>\n"
        + "<triple><subject resource=\"ex:ann\"/><predicate resource=\"ex:owns\"/><object resource=\"ex:rex\"/></triple>\n"
        + "</BaseVISor>\n");

    // compiling with entailment includes R-Entailment without its group BlankNodes,
    // whose rules would not compile while ConstructLiteralBlanks is false
    BaseFactory factory = new BaseCompiler(config).compile(path, true, null, null);
    assertNotNull(factory);
    // This path yields only a factory: the net is built, given the facts, and only then run.
    ReteNet net = factory.constructReteNet(false, false);
    factory.assertFacts(net);
    net.run();
    String facts = facts(net);

    assertTrue(facts.contains(fact(EX + "rex", TYPE, EX + "Dog")));          // rdfs3
    assertTrue(facts.contains(fact(EX + "rex", TYPE, EX + "Animal")));       // rdfs9
    assertTrue(facts.contains(fact(EX + "ann", EX + "knows", EX + "rex")));  // rdfs7
    assertTrue(facts.contains(fact(EX + "owns", TYPE, "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property"))); // rdf1
    // Dog becomes a class from the axiomatic domain of subClassOf, and rdfs10 then makes it a
    // subclass of itself.
    assertTrue(facts.contains(fact(EX + "Dog", SUB_CLASS, EX + "Dog")));     // rdfs10 through the axioms
    assertTrue(facts.contains(fact(EX + "knows", SUB_PROPERTY, EX + "knows"))); // rdfs6
  }

  @Test
  public void owl2rlReportsAnIllTypedLiteralAndGoesOn() throws Exception {
    Configuration config = new Configuration("conf/bvrconfig.xml");
    StringWriter report = new StringWriter();
    // The run's reports go to this writer, so the test can read them afterwards.
    config.setReporter(new PrintWriter(report, true));
    String path = document(":a :age \"abc\"^^<http://www.w3.org/2001/XMLSchema#integer> .\n",
        "<include name=\"owl2rl\"/>\n");
    // The run must return normally: the ill-typed literal is reported and the run goes on.
    run(new DocumentCompiler(config, null, null, 0, null), path);
    assertTrue(report.toString(), report.toString().contains("Inconsistency (dt-not-type)"));
  }
}
