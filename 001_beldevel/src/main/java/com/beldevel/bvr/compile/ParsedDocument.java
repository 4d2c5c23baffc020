package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseFactory;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.store.FactBase;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * This holds the Document Object Model for a file full of rules.
 */
public class ParsedDocument extends ParsedElement {

  /** This is the compiler that constructs the document. */
  private BaseCompiler compiler;

  /** This is the XML base for the document. It always ends with a pound. */
  private String location = "#";

  /** This is the identifier for the document. */
  private String name;

  /** These are the global constants for the document. */
  private List<ParsedGlobal> globalConstants = null;

  /** This is the downloading directive for this document. */
  private List<ParsedDownload> downloads = null;

  /** These are the rules stored in the document. */
  private List<ParsedRule> rules = new ArrayList<>();

  /** This is for determining the default salience state. */
  private boolean hasSalience = false;

  /** This indicates whether tracing is always on, always off, or
   * required for select rules. */
  private TraceState traceState = null;

  /** This indicates whether any rules of this document need to be traced. */
  private boolean tracingRequired = false;

  /** These are the queries stored in the document. */
  private List<ParsedQuery> queries = null;

  /** These are the facts/triples stored in the document. */
  private List<ParsedTriple> triples = null;

  /** These are the methods/functions declared in the document. */
  private List<ParsedCall> calls = new ArrayList<>();

  /** These are the external references in the document. */
  private Set<ParsedInclude> includes = new HashSet<>();

  /** These are the custom parameter sets. */
  private Set<ParsedCustomParams> customParams = new HashSet<>();

  /** These are the external translation stylesheets. */
  private Set<ParsedTranslate> translates = new HashSet<>();

  /** These are the other facts stored in the document. */
  private List<Fact> facts = null;

  /** This is the FactBase if the individual facts are inserted
   * earlier in the process. */
  private FactBase factBase = null;

  /** This is how the Facts are to be inserted. ASCENDING is the default. */
  protected SortOrder factOrder = SortOrder.ASCENDING;

  /** This holds the sources included by the document. */
  private Set<BaseSource> includedSources = new HashSet<>();

  /**
   * Constructs a document object.
   * @param c is the compiler, if one. This is required for access
   * to the method list.
   * @param att are the document attributes.
   */
  public ParsedDocument(BaseCompiler c, Attributes att) {
    super(c);

    compiler = c;
    name = AttrName.NAME.getValue(att);

    // Record the insert order.
    String orderstr = AttrName.ORDER.getValue(att);
    // Without an order attribute the facts keep the ASCENDING default.
    if ( orderstr != null ) { factOrder = SortOrder.parseSortOrder(orderstr); }

    // If the combined parser.
    if ( parser != null ) {
      // When the parser supplies a FactBase, add() inserts triples and facts straight into it and
      // keeps no copy, so triples and facts stay null.
      factBase = parser.getFactBase();
    }
  }

  /** Create a copy of the Document. */
  @Override
  public Object clone() {

    // Rules, globals, triples, calls, includes and translates are cloned one by one. Queries,
    // facts and included sources go into new collections, but their elements are shared.
    ParsedDocument pd = (ParsedDocument)super.clone();

    pd.location = location;
    pd.factOrder = factOrder;

    if ( globalConstants != null ) {
      pd.globalConstants = new ArrayList<>(globalConstants.size());
      for ( ParsedGlobal g : globalConstants ) {
        pd.globalConstants.add((ParsedGlobal)g.clone());
      }
    }

    pd.rules = new ArrayList<>(rules.size());
    for ( ParsedRule r : rules ) {
      pd.rules.add((ParsedRule)r.clone());
    }

    if ( queries == null ) { pd.queries = null; }
    else {
      pd.queries = new ArrayList<>(queries.size());
      for ( ParsedQuery q : queries ) {
        pd.queries.add(q);
      }
    }

    if ( triples == null ) { pd.triples = null; }
    else {
      pd.triples = new ArrayList<>(triples.size());
      for ( ParsedTriple t : triples ) {
        pd.triples.add((ParsedTriple)t.clone());
      }
    }

    pd.calls = new ArrayList<>(calls.size());
    for ( ParsedCall c : calls ) {
      pd.calls.add((ParsedCall)c.clone());
    }

    pd.includes = new HashSet<>(includes.size());
    for ( ParsedInclude i : includes ) {
      pd.includes.add((ParsedInclude)i.clone());
    }

    pd.translates = new HashSet<>(translates.size());
    for ( ParsedTranslate t : translates ) {
      pd.translates.add((ParsedTranslate)t.clone());
    }

    if ( facts == null ) { pd.facts = null; }
    else {
      pd.facts = new ArrayList<>(facts);
    }

    if ( includedSources != null ) {
      pd.includedSources = new HashSet<>(includedSources);
    }

    return pd;
  }

  /** This establishes the location where this document was constructed.
   * @param base is the XML base where this document was written.
   */
  public void setLocation(String base) {
    // Keeps the rule that location ends with '#': base/doc becomes base/doc#, base/doc# is kept,
    // and null resets it to '#'.
    if ( base == null ) { location = "#"; }
    else {
      if ( base.endsWith("#") ) {
        location = base;
      }
      else {
        location = base + "#";
      }
    }
  }

  /** This transfers the location where this document was located when
   * constructed.
   * @return the base URI for the document from which the rule was constructed.
   */
  public String getLocation() { return location; }

  /**
   * Returns the depiction of this data in the input notation.
   * @return the information in a user-readable format.
   */
  @Override
  public String getDepiction() {
    // A document without a name depicts as the empty string.
    return name == null ? "" : name;
  }

  /**
   * This indicates how the facts in the document are to be inserted.
   * @return the order in which the facts will be inserted into the fact base.
   */
  public SortOrder getFactOrder() { return factOrder; }


  /** Access the constant's value. */
  @Override
  public Expression getConstantValue() { return null; }


  /** This adds a global constant. */
  public void add(ParsedGlobal pg) {

    // Add the parsed element.
    if ( globalConstants == null ) { globalConstants = new ArrayList<>(); }
    // Globals, downloads, queries, triples and facts stay null until their first add, so readers
    // must test for null. Rules and calls are created non-null.
    globalConstants.add(pg);
  }

  /** This adds a ParsedDownload directive. */
  public void add(ParsedDownload pd) {

    // Add the parsed element.
    if ( downloads == null ) { downloads = new ArrayList<>(); }
    downloads.add(pd);
  }


  /** This adds rule. */
  public void add(ParsedRule pr) {

    // Save the rule.
    rules.add(pr);

    // Check for modified salience.
    if ( pr.hasSalience() ) { hasSalience = true; }
  }

  /** This adds query. */
  public void add(ParsedQuery pq) {

    // Save the query.
    if ( queries == null ) { queries = new ArrayList<>(); }
    queries.add(pq);
  }

  /** This adds a triple. */
  public void add(ParsedTriple pt) {

    // If the factbase is available, insert the triple but do not save it.
    if ( factBase != null ) {

      // Make sure the triple is properly specified. It is erroneous to have
      // a function call or a variable as a slot value.
      Fact f = pt.getFact();
      if ( f == null ) {
        error("Invalid triple due to nonconstant value in at least one slot");
      }
      else {
        // The insert is asynchronous and may still be pending. compile and
        // constructIntermediateGraph call synch before the FactBase is used. A failed insert is
        // reported and parsing goes on.
        try {
          // Insert the Triple as the Fact.
          factBase.asynchronousInsert(f);
        }
        catch (Exception e) {
          StringBuilder sb = new StringBuilder("Invalid fact in document ");
          pt.display(sb); error(sb.toString());
        }
      }
    }

    // Otherwise save the triple. Later, the Triples will be converted to
    // facts.
    else {
      if ( triples == null ) { triples = new ArrayList<>(); }
      triples.add(pt);
    }
  }

  /** This adds a function. */
  public void add(ParsedCall f) {

    calls.add(f);
  }

  /** This adds an include. */
  public void add(ParsedInclude i) {

    // Includes are held in a set, so one equal to an element already held is not added again.
    includes.add(i);
  }

  /** This adds a custom parameter set. */
  public void add(ParsedCustomParams params) {

    customParams.add(params);
  }

  /** This adds a translate. */
  public void add(ParsedTranslate t) {

    translates.add(t);
  }

  /** This adds a fact. */
  public void add(Fact fact) {

    // If the FactBase is available, insert the fact, but don't save it.
    if ( factBase != null ) {
        factBase.asynchronousInsert(fact);
    }

    // Otherwise save the fact.
    else {
      if ( facts == null ) { facts = new ArrayList<>(); }
      facts.add(fact);
    }
  }


  /** This accesses the tracing state for the Document. */
  public TraceState getTraceState() { return traceState; }

  /** This sets the default state of tracing for the document.
   * This is used to turn on/off tracing for all of the rules.
   * @param traceStateStr has values of content, on, off or all. The content
   * option turns on reporting of character content in the compiler.
   */
  public void setTraceState(String traceStateStr) {

    // A null state leaves the current tracing state unchanged.
    if ( traceStateStr == null ) { return; }

    // Check for different traceState values.
    Boolean ts = Level.booleanOf(traceStateStr);
    if ( ts != null ) {
      if ( ts.booleanValue() ) { traceState = TraceState.ON; }
      else  { traceState = TraceState.OFF; }
    }
    else {
      // Other words are matched after trimming and lower-casing, so " ALL " selects ALL.
      String s = traceStateStr.trim().toLowerCase();
      if ( s.equals("all") ) { traceState = TraceState.ALL; }
      else if ( s.equals("content") ) {
        // "content" leaves traceState as it is and only turns on character-content reporting in
        // the compiler.
        compiler.reportCharacterContent = true;
      } else {
        error("The trace element must specifiy \"on\", \"off\" or \"all\", not " +
            "\"" + traceStateStr + "\".");
      }
    }
  }


  /**
   * This finishes the document. This applies the document's tracing state
   * to its rules and records whether any rule is traced.
   */
  public void finishDocument() {

    // Customize the tracing status.
    if ( traceState != null ) {
      // Only OFF and ALL override the rules. ON has no case, so each rule keeps its own setting.
      switch ( traceState ) {
      case OFF:
        for ( ParsedRule pr : rules ) {
          pr.setTracingState(false);
        }
        break;

      case ALL:
        for ( ParsedRule pr : rules ) {
          pr.setTracingState(true);
        }
        break;
      }
    }

    // Determine whether any of the rules are being traced.
    tracingRequired = false;
    // This must run before compile, which reads tracingRequired to decide whether metrics must be
    // raised. Until then it stays false.
    for ( ParsedRule pr : rules ) {
      if ( pr.getTracingState() ) { tracingRequired = true; break; }
    }
  }

  /**
   * Traverses the document object model.
   * @param v is the visitor for the element.
   */
  @Override
  public void traverse(Visitor<ParsedElement> v) {
    // The document is visited first, then globals, rules, queries, triples, calls, includes and
    // translates in that order. Downloads and custom parameters are not visited.
    v.visit(this);

    if ( globalConstants != null ) {
      for ( ParsedElement pe : globalConstants ) {
        pe.traverse(v);
      }
    }

    for ( ParsedElement pe : rules ) {
      pe.traverse(v);
    }

    if ( queries != null ) {
      for ( ParsedElement pe : queries ) {
        pe.traverse(v);
      }
    }

    if ( triples != null ) {
      for ( ParsedElement pe : triples ) {
        pe.traverse(v);
      }
    }

    // Traverse any method declarations.
    for ( ParsedElement pe : calls ) {
      pe.traverse(v);
    }

    // Traverse any includes.
    for ( ParsedElement pe : includes ) {
      pe.traverse(v);
    }

    // Traverse any translates.
    for ( ParsedElement pe : translates ) {
      pe.traverse(v);
    }
  }


  /**
   * This substitutes values for all global constants. The constants
   * declared in the document are substituted first, then those from the
   * configuration, which therefore take precedence.
   */
  private void substituteGlobalConstants(final Configuration config) {
    substituteGlobalConstants(this, config);
  }

  /** This substitutes the global constants in one element, such as a rule
   * before its variables are checked. */
  void substituteGlobalConstants(final ParsedElement root, final Configuration config) {

    // First, walk through the values declared in the document.
    if ( globalConstants != null ) {
      for ( ParsedGlobal g : globalConstants ) {
        substituteGlobalConstant(root, g.getVarName(), g.getParsedConst());
      }
    }

    // Second, walk through any declared by the configuration.
    if ( config != null ) {
      for ( String varname : config.getGlobalConstantNames() ) {

        // Create the ParsedConst.
        String stringValue = config.getGlobalConstant(varname);
        String datatype = config.getGlobalDatatype(varname);
        // Each configuration constant is built as a fresh ParsedConst from its datatype and string
        // value.
        ParsedConst pc = parser.constructConstant(datatype, stringValue);

        // Substitute the name and constant.
        EntityName name = EntityName.newInstance(varname);
        // A name for which EntityName gives no instance is skipped without an error.
        if ( name != null ) {
          substituteGlobalConstant(root, name, pc);
        }
      }
    }
  }

  /**
   * This substitutes values for the specified global constants.
   * @param name is the documentLocalPart for the constant. If it's null,
   * then nothing is done and the method immediately exits.
   * @param pc is the constant to substitute for the variable. If it's null,
   * then nothing is done and the method immediately exits.
   */
  private void substituteGlobalConstant(final ParsedElement root, final EntityName name, final ParsedConst pc) {

    // Quick check just in case.
    if ( name == null || pc == null ) return;

    // Search the DOM and make the substitution.
    root.traverse(new Visitor<ParsedElement>() {

      public boolean visit(ParsedElement e) {

        // Look for arguments whose variable has the constant's name.
        if ( e instanceof ParsedArg ) {
          ParsedArg a = (ParsedArg)e;
          ParsedVar v = a.getVar();
          if ( v != null ) {
            EntityName n = v.getEntityName();
            if ( n.equals(name) ) {
              // Every matching argument receives the same ParsedConst instance, not a copy.
              a.setValue(pc);
            }
          }
        }
        return true;
      }
    });
  }


  /**
   * This constructs the Document's graph.
   * @param doc is the root vertex to build on, or null to create one.
   * @return the document's Intermediate Graph.
   */
  @Override
  public Vertex constructIntermediateGraph(Vertex doc) {

    // Substitute the global constants declared in the document.
    substituteGlobalConstants(null);

    // Pending asynchronous inserts are flushed before the graph is built.
    if ( factBase != null ) {
      factBase.synch();
    }

    // Add a new rule base node if this is not part of a BaseFactory.
    if ( doc == null ) {
      doc = new RootVertex(name, hasSalience);
    }

    // Otherwise, make sure it is a base.
    else if ( !(doc instanceof RootVertex) ) {
      // The passed vertex is reported and discarded, and a fresh root is built in its place.
      error("Attempt to compile a document starting with a non-root vertex.");
      doc = new RootVertex(name, hasSalience);
    }
    RootVertex ret = (RootVertex)doc;

    // Compile each of the rules.
    for ( ParsedRule pr : rules ) {
      // All rules are compiled onto the one shared root.
      pr.constructIntermediateGraph(ret);
    }

    // Clean up the graph assigning indexes and types as appropriate.
    ret.identifyVertices();

    return ret;
  }


  /** This constructs a BaseFactory object for the Document.
  */
  public BaseFactory compile(final Configuration config) {

    // Create any Global Constants.
    substituteGlobalConstants(config);

    // Make sure that all FactBase inserts have been processed.
    if ( factBase != null ) {
      // All asynchronous inserts from add() must finish before the factory is built.
      factBase.synch();
    }

    // Process/extract the pertinent facts: the parameters, functions and rules.
    // Retrieve functions.
    Call[] funs = new Call[calls.size()];
    int in = 0;
    for ( ParsedCall f : calls ) {

      // Compile the function.
      try {
        // The index is evaluated before the right side. A call that throws, including one that is
        // not a Call, therefore leaves its slot null, and later calls keep their positions.
        funs[in++] = (Call)f.getConstantValue();
      }

      // Note the compile error with enough context that the location can
      // be easily identified.
      catch (Exception e) {
        error("Unable to compile the function call " + f +
            " due to: " + e);
      }
    }
    Call[] functions = funs;

    // Collect the rules.
    RuleForm[] ruleForms = new RuleForm[rules.size()];
    in = 0;
    for ( ParsedRule pr : rules ) {
      ruleForms[in++] = pr.compileRule();
    }

    // Collect the custom configuration parameters.
    Map<String,String>[] paramMaps = (Map<String,String>[])new Map[customParams.size()];
    in = 0;
    for ( ParsedCustomParams cp : customParams ) {
      // These are the live maps, taken in the set's unspecified order.
      paramMaps[in++] = cp.getParamsAsMap();
    }

    // If the fact base is local. This BaseFactory will manage the fact base.
    BaseFactory bf;
    if ( factBase == null ) {

      // The graph is built only when this factory owns the facts.
      RootVertex n = (RootVertex)constructIntermediateGraph(null);

      // Create any initialization facts.
      Fact[] ff = null;
      if ( (triples != null) || (facts != null) ) {
        // There is one slot per triple and fact: 3 triples and 2 facts give 5.
        int c = (triples == null ? 0 : triples.size()) +
            (facts == null ? 0 : facts.size());

        Fact[] ffs = new Fact[c];
        in = 0;

        // Retrieve triples.
        if ( triples != null ) {
          for ( ParsedTriple pt : triples ) {

            // Make sure the triple is properly specified. It is erroneous to
            // have a function call or a variable as a slot value.
            Fact f = pt.getFact();
            if ( f == null ) {
              error("Invalid triple due to nonconstant value in at least one " +
              "slot");
            }
            else {
              try {
                ffs[in++] = f;
              }
              catch (Exception e) {
                StringBuilder sb = new StringBuilder("Invalid fact in document ");
                pt.display(sb); error(sb.toString());
              }
            }
          }
        }

        // Retrieve any plain facts.
        if ( facts != null ) {
          for ( Fact f : facts ) {
            ffs[in++] = f;
          }
        }

        ff = ffs;
      } else {
        // An empty array ensures the sort and the factory always get a non-null array.
        ff = new Fact[0];
      }

      // If a particular order is desired, sort the facts.
      if ( factOrder != SortOrder.RANDOM ) {
        // ASCENDING sorts upward, and any other order except RANDOM sorts downward.
        boolean desiredOrder = factOrder == SortOrder.ASCENDING;
        Fact.CompareFacts cf = new Fact.CompareFacts(desiredOrder);
        Arrays.sort(ff, cf);

        // The comparator records failure in success. When it fails, the error is reported, every
        // initial fact is dropped, and the factory is still built with none.
        if ( !cf.success ) {
          error("Unable to sort the facts in " + factOrder + " order.");
          ff = new Fact[0];
        }
      }

      bf = new BasicFactory(compiler, n, ff, functions, ruleForms, paramMaps);
    }

    // Otherwise, create a SimpleFactory. Any facts are inserted by the
    // independent FactBase.
    else {
      // With an external FactBase the factory receives only functions and rules, with no graph,
      // facts or custom parameters.
      bf = new SimpleFactory(functions, ruleForms);
    }

    // If query(s) are declared with the rulebase, add them.
    if ( queries != null ) {
      for ( ParsedQuery q : queries ) {
        // A query is named by its depiction, which may be null. A failing query is reported and
        // the others are still added.
        String name = q.getDepiction();
        try {
          bf.add(name, q.compileQuery());
        }
        catch (Exception e) {
          if ( name == null ) {
            error("Unable to add an unnamed query due " +
                "to " + e);
          }
          else {
            error("Unable to add the query \"" + name +
                "\" due to " + e);
          }
        }
      }
    }

    // If any downloads are declared with the rulebase, process them.
    if ( downloads != null ) {
      // The try surrounds the whole loop, so the first failing download stops those after it.
      try {
        for ( ParsedDownload download : downloads ) {
          bf.add(download);
        }
      } catch (Exception e) {
        error("Downloading directives failed due to: " + e);
      }
    }

    // If any of the rules require tracing, make sure that metrics are on.
    if ( tracingRequired ) {
      // config is dereferenced here, so compile needs a configuration whenever a traced rule
      // exists. Only NONE is raised to LOW, and other levels are kept.
      Object metricsLevel = config.getValue(Configuration.Parameter.MetricsLevel);
      if ( metricsLevel.equals("NONE") ) {
        config.setValue(Configuration.Parameter.MetricsLevel, "LOW");
      }
    }

    bf.configure(config);

    return bf;
  }

  /** This accesses the external documents. */
  public Set<ParsedInclude> getIncludes() { return includes; }

  /** This accesses the external translation stylesheets. */
  public Set<ParsedTranslate> getTranslates() { return translates; }

  /** This clears the queries from the ParsedDocument. */
  public void clearQueries() {
    // The list is emptied, not dropped, so it stays non-null once created.
    if ( queries != null ) queries.clear();
  }

  /** This accesses the sources represented by this document.
   * @return the set of included sources.
   */
  public Set<BaseSource> getIncludedSources() { return includedSources; }

  /** This replaces the set of included sources. It is used by the parser
   * as it is finishing the document. */
  public void setIncludedSources(Set<BaseSource> sources) {
    // The given set is kept as is, not copied.
    includedSources = sources;
  }


  /**
   * This displays the document. It gives a summary of the BaseVISor rules.
   * @param sb receives the output.
   * @param prefix is the whitespace prefix for this element.
   */
  @Override
  public void display(StringBuilder sb, String prefix) {

    sb.append(prefix).append("BaseVISor Document ");
    if ( name != null ) { sb.append(name); }
    factOrder.display(sb, prefix);
    sb.append('\n');
    // Section headers sit two spaces deeper than the document line and elements four deeper. With
    // prefix "" they get "  " and "    ".
    prefix = "  " + prefix;
    String childPrefix = "  " + prefix;

    sb.append(prefix).append("Rule Base ");
    sb.append(name).append('\n');

    if ( globalConstants != null ) {
      for ( ParsedGlobal pe : globalConstants ) {
        pe.display(sb, childPrefix);
      }
    }

    if ( rules != null ) {
      for ( ParsedRule pe : rules ) {
        pe.display(sb, childPrefix);
      }
    }

    if ( queries != null && queries.size() > 0 ) {
      sb.append(prefix).append("Queries\n");
      for ( ParsedQuery pe : queries ) {
        pe.display(sb, childPrefix);
      }
    }

    // Display any triples and facts, too.
    if ( triples != null && triples.size() > 0 ) {
      sb.append(prefix).append("Triples\n");
      for ( ParsedTriple pt : triples ) {
        pt.display(sb, childPrefix);
      }
    }

    if ( facts != null && facts.size() > 0 ) {
      sb.append(prefix).append("Other facts\n");
      for ( Fact f : facts ) {
        f.display(sb, childPrefix);
        sb.append('\n');
      }
    }
  }

  /**
   * This writes out the XML version of the document.
   */
  @Override
  public void displayXML(StringBuilder sb, String prefix) {

    // Write the Document attributes.
    String extraPrefix = " " + prefix;
    sb.append(prefix).append("<bvr:root\n");
    sb.append(extraPrefix).append("xmlns:xsd='http://www.w3.org/2001/XMLSchema#'\n");
    sb.append(extraPrefix).append("xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'\n");
    sb.append(extraPrefix).append("xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#'\n");
    sb.append(extraPrefix).append("xmlns:owl='http://www.w3.org/2002/07/owl#'\n");
    sb.append(extraPrefix).append("xmlns:bvr='http://www.beldevel.com/ont/bvr/'\n");

    if ( name != null && name.length() > 0 ) {
      sb.append(extraPrefix).append("name=\"").append(name).append("\"\n");
    }

    // The order is written only when it is not RANDOM.
    if ( factOrder != null && factOrder != SortOrder.RANDOM ) {
      sb.append(extraPrefix).append("order=\"").append(factOrder).append("\"\n");
    }

    sb.append(prefix).append(">\n");

    // Display trace.
    if ( traceState != null ) {
      sb.append(extraPrefix).append("<bvr:trace state=\"");
      switch (traceState) {
      case ON: sb.append("true"); break;
      case OFF: sb.append("false"); break;
      case ALL: sb.append("all"); break;
      }
      sb.append("\"/>\n");
    }

    // Display any global constants
    if ( globalConstants != null ) {
      for (ParsedGlobal pe : globalConstants) {
        // Elements are written as globals, triples, facts, calls, rules and queries. Includes,
        // translates, downloads and custom parameters are not written.
        pe.displayXML(sb, extraPrefix);
      }
    }

    // Display any triples.
    if ( triples != null ) {
      for ( ParsedTriple pt : triples ) {
        pt.displayXML(sb, extraPrefix);
      }
    }

    // Display the facts.
    if ( facts != null ) {
      for ( Fact fact : facts ) {
        fact.documentDisplay(sb, extraPrefix);
      }
    }

    // Display the functions.
    if ( calls != null ) {
      for ( ParsedCall f : calls ) {
        f.displayXML(sb, extraPrefix);
      }
    }

    // Display the rules.
    if ( rules != null ) {
      for ( ParsedRule rule : rules ) {
        rule.displayXML(sb, extraPrefix);
      }
    }

    // Display the queries.
    if ( queries != null ) {
      for ( ParsedQuery query : queries ) {
        query.displayXML(sb, extraPrefix);
      }
    }

    sb.append("</bvr:root>");
  }

  /**
   * This is a convenience for displaying the whole document.
   * @return the summary of this rule as a simple string.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    display(sb, "");
    sb.append("End of Document\n");
    return sb.toString();
  }


  /** The enumeration of the tracing states for the document. */
  public enum TraceState {
    /** Tracing is on. */
    ON,

    /** Do not trace the rules of the document. */
    OFF,

    /** Trace all of the rules of the document. */
    ALL;
  }
}
