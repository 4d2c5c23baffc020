/*
 * Compiles BVR files with DocumentCompiler and runs the resulting network the way Batch does, then
 * looks up expected facts. run builds the compiler, keeps its ThingFactory in the things field,
 * and returns null when compiling failed. has relies on that field, so it works only after run has
 * been called for the same document. Failing documents are detected both by the null result and by
 * error messages caught from BaseParser's logger.
 */
package com.beldevel.bvr.compile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles small BVR documents with DocumentCompiler and runs them in a
 * ReteNet, as Batch does: rules, facts, includes with excludes, globals and
 * a document with errors.
 */
public class DocumentCompileTest {

  private static final String EX = "http://ex.org/";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Replaced on every call to run; has needs the factory of the compiler that built the net, so
   * looked-up things compare equal to those in its facts.
   */
  private ThingFactory things;

  private String write(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  private static String doc(String body) {
    return "<?xml version=\"1.0\"?>\n<BaseVISor>\n" + body + "</BaseVISor>\n";
  }

  private static String fact(String s, String p, String o) {
    return "<triple><subject resource=\"" + EX + s + "\"/><predicate resource=\"" + EX + p
        + "\"/><object resource=\"" + EX + o + "\"/></triple>\n";
  }

  /** A rule copying each p fact (?x p ?y) to (?y pred ?x); attrs go on the rule element. */
  private static String rule(String attrs, String p, String pred) {
    // Swaps subject and object: fact (a p b) with rule(…, "p", "kept") gives (b kept a), which is
    // what the include test looks for.
    return "<rule " + attrs + "><condition><triple><subject variable=\"x\"/>"
        + "<predicate resource=\"" + EX + p + "\"/><object variable=\"y\"/></triple></condition>"
        + "<action><assert><subject variable=\"y\"/><predicate resource=\"" + EX + pred + "\"/>"
        + "<object variable=\"x\"/></assert></action></rule>\n";
  }

  /** Compile the document as Batch does and run its network; null if compiling failed. */
  private ReteNet run(String path, Configuration config) throws Exception {
    DocumentCompiler compiler = new DocumentCompiler(config, null, null, 0, null);
    things = compiler.getThingFactory();
    BaseFactory factory = compiler.compile(path).getBaseFactory();
    // A failed compile comes back as null or as a NullFactory; both are treated as failure.
    if (factory == null || factory instanceof NullFactory) {
      return null;
    }
    // Steps mirror Batch: build the network, put the document's facts in, make its function calls,
    // then run the rules to completion.
    ReteNet net = factory.constructReteNet(false, false);
    factory.assertFacts(net);
    factory.invokeFunctionCalls(net);
    net.run();
    return net;
  }

  private boolean has(ReteNet net, String s, String p, String o) {
    // A linear scan over every fact in the net, comparing each slot for equality with the three
    // things built here.
    Thing[] t = {things.constructAsset(EX + s), things.constructAsset(EX + p), things.constructAsset(EX + o)};
    for (Fact f : net.getFacts()) {
      if (f.equals(t[0], t[1], t[2])) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void includesWithExcludedRulesAndGroups() throws Exception {
    write("second.bvr", doc(fact("a", "p", "b")
        + rule("name=\"kept\"", "p", "kept")
        + rule("name=\"dropped\"", "p", "dropped")
        + rule("name=\"grouped\" groups=\"g1, g2\"", "p", "grouped")));
    String named = write("named.bvr", doc(rule("name=\"fromNamed\"", "p", "named")));
    // The configuration maps the source name extra to named.bvr, which main.bvr then includes by
    // name alone.
    String config = write("bvrconfig.xml", "<configuration><source name=\"extra\" file=\""
        + named + "\"/></configuration>");
    // the second file is relative to the including one; the named source comes from the configuration
    // and a third is an entry of a jar
    File jar = new File(folder.getRoot(), "rules.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("injar.bvr"));
      out.write(doc(rule("name=\"fromJar\"", "p", "jarred")).getBytes(StandardCharsets.UTF_8));
    }
    // Three includes: second.bvr relative to main.bvr with one rule excluded by name and one group
    // excluded, the configured source, and an entry inside the jar.
    String path = write("main.bvr", doc("<include relativePath=\"second.bvr\"><exclude>"
        + "<namedRule name=\"dropped\"/><namedGroup name=\"g2\"/></exclude></include>\n"
        + "<include name=\"extra\"/>\n<include jar=\"" + jar.getPath() + "\" path=\"injar.bvr\"/>\n"));
    ReteNet net = run(path, new Configuration(config));
    assertTrue(net != null);
    assertTrue(has(net, "b", "kept", "a"));
    assertTrue(has(net, "b", "named", "a"));
    assertTrue(has(net, "b", "jarred", "a"));
    // The rule named dropped is excluded by namedRule.
    assertFalse(has(net, "b", "dropped", "a"));
    // Rule grouped belongs to g1 and g2; excluding g2 alone removes it.
    assertFalse(has(net, "b", "grouped", "a"));
  }

  @Test
  public void errorsAreReportedAndFailCompilation() throws Exception {
    final List<String> errors = new ArrayList<>();
    // Only messages at ERROR level or above are kept, so warnings and info messages do not affect
    // the checks.
    AppenderSkeleton appender = new AppenderSkeleton() {
      protected void append(LoggingEvent event) {
        if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
          errors.add(event.getRenderedMessage());
        }
      }
      public void close() { }
      public boolean requiresLayout() { return false; }
    };
    Logger logger = Logger.getLogger(BaseParser.class);
    logger.addAppender(appender);
    try {
      // a rule without an action
      String path = write("bad.bvr", doc("<rule name=\"half\"><condition>" + fact("a", "p", "b")
          .replace("\n", "") + "</condition></rule>\n"));
      // A rule with a condition but no action makes the whole document fail.
      assertTrue(run(path, new Configuration()) == null);
      assertTrue(errors.toString(), errors.toString().contains("The rule has no action"));

      // an exclude outside an include
      errors.clear();
      // The rule after the stray exclude is valid, yet the document still fails.
      path = write("stray.bvr", doc("<exclude/>\n" + rule("name=\"ok\"", "p", "q")));
      assertTrue(run(path, new Configuration()) == null);
      assertTrue(errors.toString(), errors.toString().contains("only allowed inside an include"));

      // an include of a missing file
      errors.clear();
      // The missing path is absolute, and the logged error is expected to name the file.
      path = write("lost.bvr", doc("<include path=\"" + folder.getRoot() + "/missing.bvr\"/>\n"
          + rule("name=\"ok\"", "p", "q")));
      assertTrue(run(path, new Configuration()) == null);
      assertTrue(errors.toString(), errors.toString().contains("missing.bvr"));
    }
    finally {
      logger.removeAppender(appender);
    }
  }

  @Test
  public void includeCycleThroughParentFolderEnds() throws Exception {
    // a.bvr includes sub/b.bvr, which includes ../a.bvr again; compiling must still finish and
    // load the facts of both files once each.
    new File(folder.getRoot(), "sub").mkdir();
    write("sub/b.bvr", doc("<include relativePath=\"../a.bvr\"/>\n" + fact("b", "p", "c")));
    String path = write("a.bvr", doc("<include relativePath=\"sub/b.bvr\"/>\n" + fact("a", "p", "b")));
    ReteNet net = run(path, new Configuration());
    assertTrue(net != null);
    assertTrue(has(net, "a", "p", "b"));
    assertTrue(has(net, "b", "p", "c"));
  }
}
