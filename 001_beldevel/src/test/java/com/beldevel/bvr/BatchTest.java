/*
 * End-to-end tests that run Batch.main as a user would, on small BaseVISor documents written into
 * a temporary folder, then read the report file back as text and look for expected lines. doc
 * wraps a body in a root element that declares the ex, rdf, owl and xsd prefixes, and triple
 * builds one fact from it. batch adds the report option, runs the program and returns the report.
 * Tests that change JVM-wide state (default time zone, System.err, a log4j appender) undo it in a
 * finally block so later tests are unaffected.
 */
package com.beldevel.bvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.compile.BaseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the batch program as a user does (Batch.main, from 001_beldevel, where
 * conf/ is) on small documents, and reads its report file back.
 */
public class BatchTest {

  /**
   * The ex prefix in doc maps to this namespace, so facts written as ex:a appear in reports as the
   * full URI EX + "a", which the assertions build from it.
   */
  private static final String EX = "http://example.org/t#";

  /**
   * Each test gets a fresh root directory, removed afterwards, so files and report names from one
   * test never meet another's.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Parent directories are created first so names with folders, such as src/demo/Twice.java, can
   * be written; the returned path is passed to batch, javac or an include element.
   */
  private String write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  /**
   * The body must be complete elements; its compact names such as ex:a, rdf:type or xsd:integer
   * rely on the four prefixes declared here.
   */
  private static String doc(String body) {
    return "<?xml version=\"1.0\"?>\n<BaseVISor xmlns:ex=\"" + EX + "\" xmlns:rdf="
        + "\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:owl=\"http://www.w3.org/2002/07/owl#\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema#\">\n" + body + "</BaseVISor>\n";
  }

  /**
   * o holds the rest of the object start tag plus its content, e.g. "datatype=\"xsd:integer\">42"
   * gives <object datatype="xsd:integer">42</object>, and "resource=\"ex:b\">" gives an empty
   * resource object.
   */
  private static String triple(String s, String p, String o) {
    return "<triple><subject resource=\"" + s + "\"/><predicate resource=\"" + p
        + "\"/><object " + o + "</object></triple>\n";
  }

  /** Runs Batch.main with the options and a report file; returns the report. */
  private String batch(String... args) throws IOException {
    // The pre-increment names the files report1.txt, report2.txt and so on, so a test that calls
    // batch more than once reads each run's own report rather than an older one.
    String report = new File(folder.getRoot(), "report" + (++runs) + ".txt").getPath();
    List<String> all = new ArrayList<>(Arrays.asList(args));
    // The report option goes in front so it precedes the input path and any other options passed
    // in.
    all.add(0, "-report_file=" + report);
    Batch.main(all.toArray(new String[0]));
    // If a run wrote no report file, readAllBytes throws and the test fails, so even runs that
    // report errors must still produce the file.
    return new String(Files.readAllBytes(new File(report).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * An instance field; JUnit makes a new instance per test, and the temporary folder is new as
   * well, so restarting the count at zero cannot clash.
   */
  private int runs = 0;

  @Test
  public void inferredFactsAndQueryOfTheExample() throws Exception {
    // The example path is relative to the working directory.
    String report = batch("-inferred_facts", "-query", "examples/family.bvr");
    // Only the text from the inferred facts header up to the query result line is checked, so the
    // asserted parentOf facts, which the report also lists elsewhere, cannot satisfy the checks
    // below; if either marker is missing, substring throws.
    String inferred = report.substring(report.indexOf("Inferred Facts:"), report.indexOf("grandparents found"));
    assertTrue(inferred.contains("[ http://example.org/family#alice, http://example.org/family#grandparentOf,"
        + " http://example.org/family#carol ]"));
    assertFalse(inferred.contains("#parentOf, "));  // the two asserted facts are not inferred
    assertTrue(report.contains("grandparents found one result."));
    // Query rows print under a header naming the variables, one row per line, each value preceded
    // by a space in compact form.
    assertTrue(report.contains("Variables ( c g )\n ex:carol ex:alice\n"));
  }

  @Test
  public void rdfOutputParsesBack() throws Exception {
    // Two asserted facts, plus a rule that for each ex:age fact asserts x knows b and b years n; b
    // is bound by no condition, so the run must create a new node for it. The name literal carries
    // escaped & and < that the RDF output must escape again.
    String path = write("lit.bvr", doc(
        triple("ex:a", "ex:age", "datatype=\"xsd:integer\">42")
        + triple("ex:a", "ex:name", ">Al &amp; &lt;B&gt;")
        + "<rule name=\"r\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:age\"/>"
        + "<object variable=\"n\"/></triple></condition><action><assert><subject variable=\"x\"/>"
        + "<predicate resource=\"ex:knows\"/><object variable=\"b\"/></assert><assert><subject variable=\"b\"/>"
        + "<predicate resource=\"ex:years\"/><object variable=\"n\"/></assert></action></rule>\n"));
    // With -final_facts and -rdf_output the whole report is RDF/XML, which is why it can be parsed
    // directly below.
    String report = batch("-final_facts", "-rdf_output", path);
    Model model = ModelFactory.createDefaultModel();
    // The report is written out as a file and parsed with Jena; invalid RDF/XML throws and fails
    // the test. The expected size 4 is the 2 asserted facts plus the 2 inferred ones.
    RDFDataMgr.read(model, write("out.rdf", report), Lang.RDFXML);
    assertEquals(4, model.size());
    // Jena maps an xsd:integer literal to a BigInteger value, so the typed literal 42 must match
    // exactly.
    assertTrue(model.contains(model.createResource(EX + "a"), model.createProperty(EX + "age"),
        model.createTypedLiteral(java.math.BigInteger.valueOf(42))));
    assertTrue(model.contains(model.createResource(EX + "a"), model.createProperty(EX + "name"), "Al & <B>"));
    // The subject of ex:years is the node made for the unbound variable b, and it must come back
    // as a blank node.
    assertTrue(model.listSubjectsWithProperty(model.createProperty(EX + "years")).next().isAnon());
  }

  @Test
  public void proceduralAttachmentCalledFromRule() throws Exception {
    // A user function compiled during the test: it returns a URI unchanged, returns a dateTime as
    // a calendar set to the same instant in the Asia/Tokyo zone, doubles anything else as an int,
    // and takes exactly one parameter.
    String src = write("src/demo/Twice.java", "package demo;\n"
        + "import com.beldevel.api.procAtt.*;\n"
        + "public class Twice implements UserFunctionGroup, UserFunction {\n"
        + "  public java.util.Map<String, UserFunction> getUserFunctionMap() {\n"
        + "    return java.util.Collections.singletonMap(\"twice\", (UserFunction) this); }\n"
        + "  public String getName() { return \"twice\"; }\n"
        + "  public boolean hasReturnValue() { return true; }\n"
        + "  public UserFunctionParam call(UserFunctionParam... p) throws UserFunctionException {\n"
        + "    try { if (p[0].getDataType() == ProcAttDataType.URI) return new com.beldevel.api.procAtt.returnValues.ReturnValueURI(p[0].toURIValue());\n"
        + "      if (p[0].getDataType() == ProcAttDataType.DATETIME) { java.util.GregorianCalendar c = new java.util.GregorianCalendar(\n"
        + "        java.util.TimeZone.getTimeZone(\"Asia/Tokyo\")); c.setTimeInMillis(p[0].toDatetime().getTimeInMillis());\n"
        + "        return new com.beldevel.api.procAtt.returnValues.ReturnValueDatetime(c); }\n"
        + "      return new com.beldevel.api.procAtt.returnValues.ReturnValueInt(2 * p[0].toIntValue()); }\n"
        + "    catch (Exception e) { throw new UserFunctionException(e); } }\n"
        + "  public int exactNumParams() { return 1; }\n"
        + "  public int leastNumParams() { return -1; }\n"
        + "  public boolean check() { return true; }\n}\n");
    File classes = folder.newFolder("classes");
    // getSystemJavaCompiler returns null when the JVM ships no compiler, so this test needs a full
    // JDK.
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // The source is compiled against target/classes, so the main classes must already be built
    // there; run returns 0 only when compilation succeeds.
    assertEquals(0, javac.run(null, null, null, "-cp", new File("target/classes").getAbsolutePath(),
        "-d", classes.getPath(), src));
    File jar = new File(folder.getRoot(), "twice.jar");
    // The jar holds just the one class, under the path that matches its package, demo/Twice.class.
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("demo/Twice.class"));
      out.write(Files.readAllBytes(new File(classes, "demo/Twice.class").toPath()));
      out.closeEntry();
    }
    // The description names a function group demo; the indented lines under it give its type,
    // implementing class and jar.
    String desc = write("procAtt.txt", "# a user function group, lines indented\nname=demo\n  type=api\n  class=demo.Twice\n  jar="
        + jar.getPath() + "\n");
    // a URI no prefix abbreviates, and an xsd:dateTimeStamp (same instant, whatever the zones), pass through
    String path = write("pa.bvr", doc(triple("ex:a", "ex:n", "datatype=\"xsd:int\">21")
        + triple("ex:b", "ex:n", "resource=\"urn:isbn:1\">")
        + triple("ex:c", "ex:n", "datatype=\"xsd:dateTimeStamp\">2020-03-04T05:06:07Z")
        + "<rule name=\"r\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:n\"/>"
        + "<object variable=\"n\"/></triple><bind variable=\"m\"><twice><param variable=\"n\"/></twice></bind>"
        + "</condition><action><assert><subject variable=\"x\"/><predicate resource=\"ex:twice\"/>"
        + "<object variable=\"m\"/></assert></action></rule>\n"));
    // The default zone is moved to one that is neither UTC nor Tokyo, so the dateTime check below
    // shows the printed value keeps its UTC form whatever zone the JVM or the returned calendar
    // uses; the old zone is restored even if the run throws.
    java.util.TimeZone zone = java.util.TimeZone.getDefault();
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
    String report;
    try {
      report = batch("-inferred_facts", "-procAtt_file=" + desc, path);
    } finally {
      java.util.TimeZone.setDefault(zone);
    }
    // The report is the failure message so a mismatch shows everything printed; 21 doubled gives
    // 42.
    assertTrue(report, report.contains("[ " + EX + "a, " + EX + "twice, 42 ]"));
    // The URI has no matching prefix, so it is printed in full.
    assertTrue(report, report.contains("[ " + EX + "b, " + EX + "twice, urn:isbn:1 ]"));
    // The Tokyo calendar returned by the function prints back as the same UTC instant it was
    // given.
    assertTrue(report, report.contains("[ " + EX + "c, " + EX + "twice, 2020-03-04T05:06:07Z ]"));
    // a call with more parameters than the function takes is an error
    String extra = write("pa2.bvr", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)
        .replace("<param variable=\"n\"/></twice>", "<param variable=\"n\"/><param variable=\"n\"/></twice>"));
    // Log messages from BaseParser are collected here; the appender is attached only around the
    // second run and removed in finally so it cannot collect messages from other tests.
    final List<String> errors = new ArrayList<>();
    AppenderSkeleton appender = new AppenderSkeleton() {
      protected void append(LoggingEvent event) { errors.add(event.getRenderedMessage()); }
      public void close() { }
      public boolean requiresLayout() { return false; }
    };
    Logger.getLogger(BaseParser.class).addAppender(appender);
    try {
      // Two params where exactNumParams is 1 makes the whole document fail, which the report shows
      // as "Unable to process" followed by its path.
      assertTrue(batch("-inferred_facts", "-procAtt_file=" + desc, extra).contains("Unable to process " + extra));
    } finally {
      Logger.getLogger(BaseParser.class).removeAppender(appender);
    }
    // The collected list is both the message and the text searched, so a failure shows every
    // logged message.
    assertTrue(errors.toString(), errors.toString().contains("The twice function must have 1 parameters."));
  }

  @Test
  public void consistencyCheckingReports() throws Exception {
    // Cat and Dog are disjoint and tom is asserted a Cat; the rule below adds tom as a Dog only
    // once it fires on the barks fact.
    String disjoint = triple("ex:Cat", "owl:disjointWith", "resource=\"ex:Dog\">")
        + triple("ex:tom", "rdf:type", "resource=\"ex:Cat\">");
    // the rule makes tom a dog: only the check on completion sees it
    String path = write("cc.bvr", doc(disjoint + triple("ex:tom", "ex:barks", ">loud")
        + "<rule name=\"barkers\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:barks\"/>"
        + "<object variable=\"v\"/></triple></condition><action><assert><subject variable=\"x\"/>"
        + "<predicate resource=\"rdf:type\"/><object resource=\"ex:Dog\"/></assert></action></rule>\n"));
    String line = "Inconsistency (cax-dw): ex:tom is a member of the disjoint classes ex:Cat and ex:Dog";
    // A check on load sees only the asserted facts, where tom is just a Cat, so no line appears; a
    // check on completion runs after the rule and finds both types.
    assertFalse(batch("-checkConsistency=load", path).contains(line));
    assertTrue(batch("-checkConsistency=completion", path).contains(line));
    // on load, with the facts coming from an OWL 2 ontology
    String owl = write("pets.ttl", "@prefix ex: <" + EX + "> .\n@prefix owl: <http://www.w3.org/2002/07/owl#> .\n"
        + "ex:Cat owl:disjointWith ex:Dog .\nex:tom a ex:Cat , ex:Dog .\n");
    String withOwl = write("owl.bvr", doc("<include lang=\"owl2\" path=\"" + owl + "\"/>\n"));
    assertTrue(batch("-checkConsistency=load", withOwl).contains("Inconsistency (cax-dw): "));
  }

  @Test
  public void argsFileWithGlobal() throws Exception {
    // The global limit is 50, so the age 30 fails greaterThan and the rule stays silent in the
    // first run.
    String path = write("gl.bvr", doc("<global variable=\"limit\" datatype=\"xsd:integer\">50</global>\n"
        + triple("ex:a", "ex:age", "datatype=\"xsd:integer\">30")
        + "<rule name=\"old\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:age\"/>"
        + "<object variable=\"n\"/></triple><greaterThan><param variable=\"n\"/><param variable=\"limit\"/>"
        + "</greaterThan></condition><action><assert><subject variable=\"x\"/><predicate resource=\"ex:is\"/>"
        + "<object resource=\"ex:old\"/></assert></action></rule>\n"));
    String old = "[ " + EX + "a, " + EX + "is, " + EX + "old ]";
    assertFalse(batch("-inferred_facts", path).contains(old));
    // The args file supplies both the output option and a new value for the global, in the form
    // name^datatype=value; lines starting with # are comments. With limit 20, 30 > 20, so the fact
    // ex:a is ex:old is inferred.
    String args = write("args.txt", "# options\n-inferred_facts\n-global:limit^xsd:integer=20\n");
    assertTrue(batch("-args_file=" + args, path).contains(old));
  }

  @Test
  public void builtinFunctionsInRules() throws Exception {
    // The expected output shows index 1 selects "World", the text matched by (W\w+). round 2.5
    // gives 3.0, mod of -7 by -2 gives -1 (the dividend's sign, as Java's % does), and two
    // xsd:short values sum to 5.
    String path = write("fn.bvr", doc(triple("ex:a", "ex:s", ">Hello World")
        + "<rule name=\"r\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:s\"/>"
        + "<object variable=\"s\"/></triple><bind variable=\"g\" index=\"1\"><regex><param variable=\"s\"/>"
        + "<param>(H\\w+) (W\\w+)</param></regex></bind></condition><action><println>group=<param variable=\"g\"/>"
        + " round=<round><param datatype=\"xsd:decimal\">2.5</param></round> mod=<mod><param datatype=\"xsd:integer\">"
        + "-7</param><param datatype=\"xsd:integer\">-2</param></mod> sum=<sum><param datatype=\"xsd:short\">2</param>"
        + "<param datatype=\"xsd:short\">3</param></sum></println></action></rule>\n"));
    // With no output option the report still holds what println prints while the rule fires.
    assertTrue(batch(path).contains("group=World round=3.0 mod=-1 sum=5\n"));
  }

  @Test
  public void highReteValidationOnlyFlagsRetractedFacts() throws Exception {
    // The configuration turns Rete validation up to HIGH for this run only.
    String config = write("cfg.xml", "<configuration><parameter name=\"ReteValidationLevel\" value=\"HIGH\"/>"
        + "</configuration>\n");
    // one rule retracts a fact that the other joins on; validation then finds it in no token
    String path = write("rv.bvr", doc(triple("ex:a", "ex:p", "resource=\"ex:b\">")
        + triple("ex:a", "ex:q", "resource=\"ex:c\">")
        + "<rule name=\"join\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:p\"/>"
        + "<object variable=\"y\"/></triple><triple><subject variable=\"x\"/><predicate resource=\"ex:q\"/>"
        + "<object variable=\"z\"/></triple></condition><action><assert><subject variable=\"y\"/>"
        + "<predicate resource=\"ex:r\"/><object variable=\"z\"/></assert></action></rule>\n"
        + "<rule name=\"drop\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:p\"/>"
        + "<object variable=\"y\"/></triple></condition><action><retract><subject variable=\"x\"/>"
        + "<predicate resource=\"ex:q\"/><object resource=\"ex:c\"/></retract></action></rule>\n"));
    // The drop rule retracts ex:a ex:q ex:c, so the final facts keep only the p fact and show
    // neither ex:q nor any ex:r fact; the check for "Error: The fact" shows high validation
    // reports no error for the retracted fact.
    String report = batch("-config=" + config, "-final_facts", path);
    assertTrue(report, report.contains("[ " + EX + "a, " + EX + "p, " + EX + "b ]"));
    assertFalse(report, report.contains(EX + "q"));
    assertFalse(report, report.contains(EX + "r"));
    assertFalse(report, report.contains("Error: The fact"));
  }

  @Test
  public void errorsAreReportedNotThrown() throws Exception {
    // The unknown option is reported on System.err, so the stream is swapped for a buffer during
    // the run and restored in finally.
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setErr(new PrintStream(captured, true, "UTF-8"));
    try {
      // The bad option does not stop batch from finding a report file afterwards.
      batch("-no_such_option", "examples/family.bvr");
    }
    finally {
      System.setErr(err);
    }
    assertTrue(captured.toString("UTF-8").contains("Unrecognized option: -no_such_option"));
    String missing = new File(folder.getRoot(), "missing.bvr").getPath();
    // A missing file and a subject with an unknown attribute are both reported in the report as
    // errors rather than thrown from main.
    assertTrue(batch("-final_facts", missing).contains("Unable to process " + missing + " due to errors"));
    String bad = write("bad.bvr", doc("<triple><subject bogus=\"x\"/></triple>\n"));
    assertTrue(batch("-final_facts", bad).contains("Unable to process " + bad + " due to errors"));
  }

  @Test
  public void ruleMLTranslatedByItsScript() throws Exception {
    // In the format, the plain %s take arguments 1, 2, 3 and 4 in turn while %2$s repeats the
    // element name, so ("parent", "Var", "x", "y") gives
    // <Atom><Rel>ex:parent</Rel><Var>x</Var><Var>y</Var></Atom>.
    String atom = "<Atom><Rel>ex:%s</Rel><%s>%s</%2$s><%2$s>%s</%2$s></Atom>";
    // alice is given by an iri attribute and bob by a prefixed name; both forms must resolve to
    // the same URIs for the rule to chain alice to bob to carol.
    String path = write("ruleml.bvr", doc("<RuleML><Assert>"
        + "<Atom><Rel>ex:parent</Rel><Ind iri=\"" + EX + "alice\"/><Ind>ex:bob</Ind></Atom>"
        + String.format(atom, "parent", "Ind", "ex:bob", "ex:carol")
        + "<Implies><if><And>" + String.format(atom, "parent", "Var", "x", "y")
        + String.format(atom, "parent", "Var", "y", "z") + "</And></if>"
        + "<then>" + String.format(atom, "grandparent", "Var", "x", "z") + "</then></Implies>"
        + "</Assert></RuleML>\n"));
    String report = batch("-inferred_facts", path);
    assertTrue(report, report.contains("[ " + EX + "alice, " + EX + "grandparent, " + EX + "carol ]"));
  }

  @Test
  public void xmlOutputKeepsAccentsAndDurationHoursCountDays() throws Exception {
    // The xsd:string literal holds é with escaped & and <, and the XML output must keep é as it is
    // while escaping the other two again.
    String path = write("xml.bvr", doc(triple("ex:a", "ex:name", "datatype=\"xsd:string\">\u00e9 &amp; &lt;")
        + triple("ex:a", "ex:length", "datatype=\"xsd:duration\">P1DT2H30M")
        + "<rule name=\"r\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:length\"/>"
        + "<object variable=\"d\"/></triple><bind variable=\"h\"><durationTimeToDouble><param variable=\"d\"/>"
        + "<param>h</param></durationTimeToDouble></bind></condition><action><assert><subject variable=\"x\"/>"
        + "<predicate resource=\"ex:hours\"/><object variable=\"h\"/></assert></action></rule>\n"));
    String report = batch("-final_facts", "-xml_output", path);
    assertTrue(report, report.contains("<object datatype='xsd:string'>\u00e9 &amp; &lt;</object>"));
    // P1DT2H30M in hours is 24 + 2 + 0.5 = 26.5, printed as the xsd:double 2.65E1, so the day part
    // must be counted.
    assertTrue(report, report.contains("<object datatype='xsd:double'>2.65E1</object>"));
  }

  @Test
  public void callsInsideNegationFilterItsMatches() throws Exception {
    // Facts: a p b, b p c, c p "Hello". In rule first, y = b makes neq false, so the negated block
    // fails and a r b is asserted; y = c passes neq and c p "Hello" exists, so the block matches
    // and b r c is not asserted.
    String x = "<triple><subject variable=\"x\"/><predicate resource=\"ex:p\"/><object variable=\"y\"/></triple>";
    String path = write("notcall.bvr", doc(triple("ex:a", "ex:p", "resource=\"ex:b\">")
        + triple("ex:b", "ex:p", "resource=\"ex:c\">") + triple("ex:c", "ex:p", ">Hello")
        // a call before the block's first triple: not (?y != b and ?y p ?z)
        + "<rule name=\"first\"><condition>" + x + "<not><neq><param variable=\"y\"/><param resource=\"ex:b\"/>"
        + "</neq><triple><subject variable=\"y\"/><predicate resource=\"ex:p\"/><object variable=\"z\"/></triple>"
        + "</not></condition><action><assert><subject variable=\"x\"/><predicate resource=\"ex:r\"/>"
        + "<object variable=\"y\"/></assert></action></rule>\n"
        // a bind after it filters as a condition bind does
        + "<rule name=\"after\"><condition>" + x + "<not>" + x + "<bind variable=\"e\"><equals><param variable=\"y\"/>"
        + "<param>Hello</param></equals></bind></not></condition><action><assert><subject variable=\"x\"/>"
        + "<predicate resource=\"ex:notHello\"/><object variable=\"y\"/></assert></action></rule>\n"));
    // In rule after, for (b, c) equals gives false, so the bind rejects the inner match and the
    // negation holds: b notHello c is asserted. For (c, "Hello") equals is true, the block
    // matches, and no c notHello fact is made.
    String report = batch("-inferred_facts", path);
    assertTrue(report, report.contains("[ " + EX + "a, " + EX + "r, " + EX + "b ]"));
    assertFalse(report, report.contains(EX + "b, " + EX + "r"));
    assertTrue(report, report.contains("[ " + EX + "b, " + EX + "notHello, " + EX + "c ]"));
    assertFalse(report, report.contains(EX + "c, " + EX + "notHello"));
  }

  @Test
  public void invalidIntegerDoesNotRejectValidOnes() throws Exception {
    // One xsd:integer with the text abc comes before twenty valid ones; the run must not reject
    // the document, and the valid values, up to 20, must still be in the facts.
    StringBuilder body = new StringBuilder(triple("ex:a", "ex:n", "datatype=\"xsd:integer\">abc"));
    for (int i = 1; i <= 20; i++)
      body.append(triple("ex:a", "ex:n", "datatype=\"xsd:integer\">" + i));
    String report = batch("-final_facts", write("ints.bvr", doc(body.toString())));
    assertFalse(report, report.contains("Unable to process"));
    assertTrue(report, report.contains("[ " + EX + "a, " + EX + "n, 20 ]"));
  }

  @Test
  public void sortedSingleAtomQueryKeepsAllRowsInOrder() throws Exception {
    // The predicate is the variable _, so all six facts of ex:a match. The xsd:int 1 and the
    // xsd:integer 1 stay as two rows even though they print alike, and ascending order puts them
    // before the strings.
    String path = write("sq.bvr", doc(triple("ex:a", "ex:p", ">m") + triple("ex:a", "ex:q", ">z")
        + triple("ex:a", "ex:r", ">b") + triple("ex:a", "ex:s", "datatype=\"xsd:int\">1")
        + triple("ex:a", "ex:t", "datatype=\"xsd:integer\">1") + triple("ex:a", "ex:u", ">k")
        + "<query name=\"vals\" order=\"ascending\"><triple><subject resource=\"ex:a\"/>"
        + "<predicate variable=\"_\"/><object variable=\"o\"/></triple></query>\n"));
    String report = batch("-query", path);
    assertTrue(report, report.contains("vals found 6 results."));
    assertTrue(report, report.contains("Variables ( o )\n 1\n 1\n b\n k\n m\n z\n"));
  }

  @Test
  public void functionsTakeMixedIntegersNullArgumentsAndListsWithRepeatsOrGaps() throws Exception {
    // List ex:l is a, a, b, with a repeat; ex:m starts with a, then a node ex:m1 with no
    // rdf:first, then joins ex:l2, whose first is b.
    String list = triple("ex:l", "rdf:first", "resource=\"ex:a\">") + triple("ex:l", "rdf:rest", "resource=\"ex:l1\">")
        + triple("ex:l1", "rdf:first", "resource=\"ex:a\">") + triple("ex:l1", "rdf:rest", "resource=\"ex:l2\">")
        + triple("ex:l2", "rdf:first", "resource=\"ex:b\">") + triple("ex:l2", "rdf:rest", "resource=\"rdf:nil\">")
        // a node without rdf:first
        + triple("ex:m", "rdf:first", "resource=\"ex:a\">") + triple("ex:m", "rdf:rest", "resource=\"ex:m1\">")
        + triple("ex:m1", "rdf:rest", "resource=\"ex:l2\">");
    // 1 divided by 3, both xsd:integer, must give a long decimal rather than a truncated 0; max
    // and min mix xsd:int and xsd:integer; listContains must find b past the repeat in ex:l and
    // past the gap in ex:m.
    String path = write("fn2.bvr", doc(list + triple("ex:x", "ex:s", ">go")
        + "<rule name=\"r\"><condition><triple><subject variable=\"x\"/><predicate resource=\"ex:s\"/>"
        + "<object variable=\"s\"/></triple></condition><action><println>div=<divide><param datatype=\"xsd:integer\">"
        + "1</param><param datatype=\"xsd:integer\">3</param></divide> max=<max><param datatype=\"xsd:int\">7</param>"
        + "<param datatype=\"xsd:integer\">5</param><param datatype=\"xsd:int\">9</param></max> min=<min><param "
        + "datatype=\"xsd:integer\">5</param><param datatype=\"xsd:int\">2</param></min> diff=<dtDiff><equals><param>"
        + "a</param><param>b</param></equals><param datatype=\"xsd:integer\">1</param></dtDiff> in=<listContains><param "
        + "resource=\"ex:l\"/><param resource=\"ex:b\"/></listContains> gap=<listContains><param resource=\"ex:m\"/>"
        + "<param resource=\"ex:b\"/></listContains></println></action></rule>\n"));
    String report = batch(path);
    assertTrue(report, report.contains("div=0.3333333333333333333333333333333333 max=9 min=2 diff=true in=true gap=true\n"));
  }
}
