package com.beldevel.dev2waldo.devisor;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.compile.DocumentCompiler;
import com.beldevel.bvr.compile.NullFactory;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.store.PlainFactBase;
import com.beldevel.bvr.thing.AbbrMap;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.dev2waldo.devisor.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class shields application logic from the BaseVISor 'plumbing' (metadata and rule files).
 */
public class BaseVISorManager implements Observer {

  private Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * This logger is handed to the DocumentCompiler.
   */
  private final BaseLogger log = new BaseLogger(ReteNet.class, Configuration.getLog4jConfigPath());

  /**
   * A compiler for triples, and various aspects of the rule base.
   */
  private DocumentCompiler compiler = null;

  /**
   * The inference net.
   */
  private ReteNet tboxRete = null;

  /**
   * The master container of all rules and pointers to the central ReteNet.
   */
  private BaseFactory baseFactory = null;

  /**
   * Flag to indicate whether this object is ready to accept further calls.
   */
  private boolean initialized = false;

  /**
   * Create an instance of this Class. The object cannot be used until initialize() is called.
   */
  BaseVISorManager() {
  }

  /**
   * In **one-time** initialization
   */
  void initialize() throws KBException {

    try {

      // Make a beldevel Configuration (.config) from the selected option
      com.beldevel.bvr.Configuration config = new com.beldevel.bvr.Configuration(Configuration.getBvrConfigPath());

      // Build the compiler
      compiler = new DocumentCompiler(config, Configuration.getUriMap(), this, 0, log);

      logger.debug("Built the compiler.");

      // Build an XML metadata document (BVR) that includes the OWL 2 RL rules and the
      // configured ontologies, and compile it.
      DocumentCompiler.CompilationResult compResult = compiler.compileString(makeInitBVR());

      // Get the BaseFactory to which all other elements in this rule set will have registered
      baseFactory = compResult.getBaseFactory();

      // Check for error
      if (baseFactory == null || baseFactory instanceof NullFactory) {
        // This RuntimeException is caught below and wrapped, so callers only ever see KBException.
        logger.error("Failed to process the rules document : baseFactory = {}", baseFactory);
        throw new RuntimeException("Failed to process the rules document.");
      }

      // Prefer the net produced by compilation, and build one from the factory only when none was
      // returned.
      tboxRete = (compResult.getRete() == null) ? baseFactory.constructReteNet() : compResult.getRete();

    } catch (Exception e) {
      throw new KBException("Failed to initialize BaseVISor.", e);
    }

    // This is reached only when every step above succeeded. After any failure the flag stays false
    // and the public calls refuse to run.
    initialized = true;
  }

  /**
   * Take some new triples into the net. Then call runInference().
   *
   * @param rdfInsert The RDF/XML to be inserted into the network.
   */
  void insertFacts(String rdfInsert) throws KBException {

    if (!initialized) {
      throw new KBException("The Knowledge Base has not been initialized.");

    }
    File f;
    try {
      // The facts reach the engine through a file because the include instruction takes a path.
      // Nothing is inferred until a run method is called.
      f = IoUtils.saveToTriplesExchangeFile(rdfInsert);
    } catch (IOException e) {
      throw new KBException("Failed to save RDF facts into a temporary file.", e);
    }

    String bvrDoc = makeInsertDataBVR(f.getAbsolutePath());
    logger.trace("Compiling the following BVR doc:\n{}", bvrDoc);

    try {
      // The compilation result is not needed here; compiling the include loads the file's triples
      // into the existing net.
      compiler.compileString(bvrDoc);
    } catch (BaseException e) {
      throw new KBException("An error ocurred while running BaseVISor", e);
    }
  }

  /**
   * This method should be called after one or more calls to insertFacts() has made changes to the fact base
   *
   * @return An RDF/XML formatted string that contains the set of facts inferred from the knowledge base. Or
   * else null if no facts were inferred.
   */
  String runInferenceAndGetDiff() throws KBException {

    if (!initialized) {
      throw new KBException("The Knowledge Base has not been initialized.");
    }

    if(Configuration.TIME_ATOMIC_OPERATIONS) {
      return this.runInferenceAndGetDiffWithTiming();
    } else {
      return this.runInferenceAndGetDiffWithoutTiming();
    }
  }

  /**
   * This method contains timers around the three main conceptual operations
   * @see BaseVISorManager#runInferenceAndGetDiff()
   *
   * @return An RDF/XML formatted string that contains the set of facts inferred from the knowledge base. Or
   * else null if no facts were inferred.
   */
  String runInferenceAndGetDiffWithTiming() throws KBException {

    Instant start;
    Instant end;
    // Requires a successful initialize(), because tboxRete is null until then.
    logger.debug("Making a snapshot of the KB ({} facts)..", tboxRete.getFactCount());
    start = Instant.now();
    // The snapshot must be taken before run(), because anything not in it is treated as inferred.
    // Copying into a HashSet makes the contains() checks in getDiff hash lookups, so this relies
    // on Fact equality. beforeCount counts distinct facts.
    Set<Fact> assertedFacts = new HashSet<>(Arrays.asList(tboxRete.getFacts()));
    int beforeCount = assertedFacts.size();
    end = Instant.now();
    logger.debug("Done. Time: {} ms", Duration.between(start, end).toMillis());

    logger.debug("Running inference..");
    start = Instant.now();
    try {
      tboxRete.run();
    } catch (BaseException e) {
      throw new KBException("An error occurred while running the inference engine.", e);
    }
    end = Instant.now();
    logger.debug("Done. Time: {} ms", Duration.between(start, end).toMillis());

    // If we have not inferred anything then don't bother serializing to XML
    int afterCount = tboxRete.getFactCount();
    // Only growth in the fact count leads to a diff. For example, 120 before and 135 after means
    // 15 facts get inspected, while 120 after returns null without calling getDiff.
    if (beforeCount >= afterCount) {
      logger.debug("No facts were inferred.");
      return null;
    } else {
      logger.debug("KB change: {} --> {}. Inspecting the {} inferred fact(s).", beforeCount, afterCount, (afterCount - beforeCount));
    }

    // Get a collection of facts that were derived by the inference engine
    start = Instant.now();
    FactBase fb = getDiff(tboxRete, assertedFacts);
    end = Instant.now();
    logger.debug("Done. Time: {} ms", Duration.between(start, end).toMillis());

    // Build an RDF document containing the inferred triples
    if (fb != null && !ArrayUtils.isEmpty(fb.getFacts())) {

      logger.debug("{} fact(s) were selected, building an RDF document..", fb.getFacts().length);
      start = Instant.now();
      StringBuilder sb = new StringBuilder();
      sb.append("<rdf:RDF");
      AbbrMap abbreviations = tboxRete.getAbbreviations();
      abbreviations.displayGlobalDeclarations(sb, "  ");
      // The inferred facts are serialized with the net's own abbreviations, so their prefixes
      // match the namespace declarations written into the root element above.
      sb.append(">" + (fb.toRDFFast(abbreviations, tboxRete.getThingFactory())) + "</rdf:RDF>\n");

      // The exchange file written by insertFacts is removed only on this path, after the document
      // has been built.
      IoUtils.removeTempFile();

      end = Instant.now();
      logger.debug("Done. Time: {} ms", Duration.between(start, end).toMillis());

      return sb.toString();

    } else {
      logger.debug("No inferred facts were selected for the triple store.");
      return null;
    }

  }

  /**
   * This method contains no timers around the three main conceptual operations
   * @see BaseVISorManager#runInferenceAndGetDiff()
   *
   * @return An RDF/XML formatted string that contains the set of facts inferred from the knowledge base. Or
   * else null if no facts were inferred.
   */
  String runInferenceAndGetDiffWithoutTiming() throws KBException {

    // Requires a successful initialize(), because tboxRete is null until then.
    logger.debug("Making a snapshot of the KB ({} facts)..", tboxRete.getFactCount());
    Set<Fact> assertedFacts = new HashSet<>(Arrays.asList(tboxRete.getFacts()));
    int beforeCount = assertedFacts.size();

    logger.debug("Running inference..");
    try {
      tboxRete.run();
    } catch (BaseException e) {
      throw new KBException("An error occurred while running the inference engine.", e);
    }

    // If we have not inferred anything then don't bother serializing to XML
    int afterCount = tboxRete.getFactCount();
    // Same growth test as the timed variant. Both variants repeat the same steps, so keep them in
    // step when changing either one.
    if (beforeCount >= afterCount) {
      logger.debug("No facts were inferred.");
      return null;
    } else {
      logger.debug("KB change: {} --> {}. Inspecting the {} inferred fact(s).", beforeCount, afterCount, (afterCount - beforeCount));
    }

    // Get a collection of facts that were derived by the inference engine
    FactBase fb = getDiff(tboxRete, assertedFacts);

    // Build an RDF document containing the inferred triples
    if (fb != null && !ArrayUtils.isEmpty(fb.getFacts())) {

      logger.debug("{} fact(s) were selected, building an RDF document..", fb.getFacts().length);
      StringBuilder sb = new StringBuilder();
      sb.append("<rdf:RDF");
      AbbrMap abbreviations = tboxRete.getAbbreviations();
      abbreviations.displayGlobalDeclarations(sb, "  ");
      sb.append(">" + (fb.toRDFFast(abbreviations, tboxRete.getThingFactory())) + "</rdf:RDF>\n");

      IoUtils.removeTempFile();
      return sb.toString();

    } else {
      logger.debug("No inferred facts were selected for the triple store.");
      return null;
    }
  }

  /**
   * Run the inference engine over the current fact base without computing the inferred difference.
   */
  void runInference() throws KBException {

    // Requires a successful initialize(), because tboxRete is null until then.
    logger.debug("Running inference on {} facts..", tboxRete.getFactCount());
    Instant start;
    Instant end;
    if(Configuration.TIME_ATOMIC_OPERATIONS) {
      start = Instant.now();
      try {
        tboxRete.run();
      } catch (BaseException e) {
        throw new KBException("An error occurred while running the inference engine.", e);
      }
      end = Instant.now();
      logger.debug("Done with {} facts. Time: {} ms", tboxRete.getFactCount(), Duration.between(start, end).toMillis());
    } else {
      try {
        tboxRete.run();
      } catch (BaseException e) {
        throw new KBException("An error occurred while running the inference engine.", e);
      }
      logger.debug("Done with {} facts.", tboxRete.getFactCount());
    }
  }

  /**
   * Make a comparison between BaseVISor's internal fact store and 'col', and insert
   * the Facts in ReteNet that are *not* present in 'col' into a new FactBase.
   * Facts excluded by the configured skip filters are left out.
   */
  private FactBase getDiff(ReteNet net, Collection<Fact> col) {

    FactBase facts = new PlainFactBase();

    // This walks every fact currently in the net and keeps only those absent from the snapshot
    // that pass the enabled filters.
    for (Fact f : net.getFacts()) {

      // Decompose the Fact
      Thing s = f.getSubject();
      Thing p = f.getPredicate();
      Thing o = f.getObject();

      // String versions of a fact
      String ss = s.toString();
      String ps = p.toString();
      String os = o.toString();

      // Skip facts that were already asserted or are filtered out by configuration
      if (col.contains(f)) continue;
      if (Configuration.SKIP_BLANK_SUBJECTS && s.getType().equals(ThingType.BLANK_ASSET)) continue;
      if (Configuration.SKIP_BLANK_PREDICATES && p.getType().equals(ThingType.BLANK_ASSET)) continue;
      if (Configuration.SKIP_BLANK_OBJECTS && o.getType().equals(ThingType.BLANK_ASSET)) continue;
      // The filters compare the facts' string forms case-insensitively, so they match only the
      // abbreviated forms such as "rdf:type".
      if (Configuration.SKIP_NOTHING_SUBJECTS && ss.equalsIgnoreCase("owl:Nothing")) continue;
      if (Configuration.SKIP_TYPE_THING && ps.equalsIgnoreCase("rdf:type") && os.equalsIgnoreCase("owl:Thing"))
        continue;
      if (Configuration.SKIP_TYPE_CLASS && ps.equalsIgnoreCase("rdf:type") && os.equalsIgnoreCase("owl:Class"))
        continue;
      if (Configuration.SKIP_SUBLCASS_THING && ps.equalsIgnoreCase("rdfs:subClassOf") && os.equalsIgnoreCase("owl:Thing"))
        continue;

      // Reflective properties
      if (s.equals(o)) {
        // These checks apply only when subject equals object, as in X owl:sameAs X.
        if (Configuration.SKIP_REFLECTIVE_SAMEAS && ps.equalsIgnoreCase("owl:sameAs")) continue;
        if (Configuration.SKIP_REFLECTIVE_SUBCLASSOF && ps.equalsIgnoreCase("rdfs:subClassOf")) continue;
        if (Configuration.SKIP_REFLECTIVE_EQUIVALENT_CLASS && ps.equalsIgnoreCase("owl:equivalentClass")) continue;
        if (Configuration.SKIP_REFLECTIVE_EQUIVALENT_PROPERTY && ps.equalsIgnoreCase("owl:equivalentProperty"))
          continue;
        if (Configuration.SKIP_REFLECTIVE_SUBPROPERTY && ps.equalsIgnoreCase("rdfs:subPropertyOf")) continue;
      }

      // Triples with primitive subjects
      if (Configuration.SKIP_PRIMITIVE_SUBJECTS && (
          s.getType().equals(ThingType.PLAIN) ||
              s.getType().isNumeric() ||
              s.getType().isXsdString() ||
              s.getType().isXsdDateTime())
          ) continue;

      // Predicates whose string form starts with "#_" are treated as engine-internal.
      if (Configuration.SKIP_BASEVISOR_INTERNAL_TRIPLES && ps.startsWith("#_")) continue;

      // This Fact passes all the checks. Keep it.
      facts.insert(f);
    }

    // This may be empty but is never null.
    return facts;
  }

  /**
   * Build a BaseVISor include instruction
   *
   * @return A BVR document that includes the OWL 2 file at the given path.
   */
  private String makeInsertDataBVR(String rdfPath) {
    StringBuffer sb = new StringBuffer();
    sb.append("<BaseVISor>");
    sb.append("<include lang=\"owl2\" path=\"" + rdfPath + "\" />");
    sb.append("</BaseVISor>");
    return sb.toString();
  }

  /**
   * Build a BaseVISor include instruction
   *
   * @return A BVR document that includes the OWL 2 RL rules and the configured ontologies.
   */
  private String makeInitBVR() {
    StringBuffer sb = new StringBuffer();
    sb.append("<BaseVISor>");
    // The OWL 2 RL rules are included by name, and each configured ontology is then included by
    // path in configured order.
    sb.append("<include name=\"owl2rl\" />");
    for (String ont : Configuration.getOntologyPaths()) {
      sb.append("<include lang=\"owl2\" path=\"" + ont + "\" />");
    }
    sb.append("</BaseVISor>");
    return sb.toString();
  }

  /**
   * This object is registered with the compiler as its observer, and the events it receives are
   * ignored.
   */
  @Override
  public void observe(ReteEvent event) {
  }
}
