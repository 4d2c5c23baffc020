package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.compile.ParsedDocument;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.krdf.Location;
import com.beldevel.krdf.Log;
import com.beldevel.krdf.Namespace;
import com.beldevel.krdf.Statement;
import com.beldevel.krdf.World;
import com.beldevel.kxsd.Schema;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * World that collects log messages of the listed severities and throws them as one BaseException
 * after a download. It also gathers significant statements per namespace into a parsed document.
 */
public class BaseWorld extends World {
  // Log severities whose messages are collected
  private static Set<Integer> severities = new HashSet<Integer>(10);
  static {
    severities.add(0);
    severities.add(1);
    severities.add(2);
    severities.add(3);
    severities.add(4);
    severities.add(6);
    severities.add(8);
    severities.add(9);
    severities.add(10);
    severities.add(11);
  }

  private ThingFactory factory;
  private HashSet<String> messageSet = null;
  private StringBuilder messages = null;

  /**
   * Passed to the World constructor. It is public, static and mutable, so a change affects every
   * world created afterwards.
   */
  public static HashMap<String,String> parameters = new HashMap<String,String>(2);
  static {
    parameters.put("AttributeURI", "accept");
  }

  public BaseWorld(ThingFactory originalFactory) {
    super(parameters);
    factory = originalFactory;
    schema = null;
  }

  public void setSchema(Schema s) {
    schema = s;
  }

  /**
   * After this, assertStatements throws until initializeNamespaceCollection is called again.
   */
  public void discardNonstandardNamespaces() {
    downloadedNamespaces = null;
    getResourceCount();
  }

  /**
   * Statements typing a literal subject as rdfs:Literal are not significant;
   * all other statements are.
   * @param statement the statement to test
   * @return true if the statement is significant
   */
  public boolean isSignificant(Statement statement) {
    return !(statement.object()==rdfs8Literal &&
             statement.predicate()==rdf8type &&
             statement.subject().getLiteral()!=null);
  }

  /**
   * Prepare for the results of the downloading of the RDF.
   */
  public void initializeNamespaceCollection() {
    downloadedNamespaces = new HashSet<Namespace>();
  }

  /**
   * Prepare for the results of the downloading of the RDF.
   * @param order if <code>RANDOM</code>, the statements are kept
   * unordered; if <code>null</code>, the statements are not recorded;
   * otherwise, they are sorted according to their location and the
   * toString representation of their statements.
   */
  public void initializeStatementCollection(SortOrder order) {
    if (order == null) {
      downloadedStatements = null;
    } else if (order == SortOrder.RANDOM) {
      downloadedStatements = new HashSet<LocatedStatement>();
    }
    else {
      downloadedStatements = new TreeSet<LocatedStatement>(comparator);
    }
  }

  /**
   * Both collections must have been initialized first, or this throws. Namespaces already
   * collected are skipped, so a repeated call gathers only new statements. The document still
   * receives every collected statement on each call.
   */
  public void assertStatements(ParsedDocument document, SortOrder order) throws BaseException {
    if (downloadedStatements == null || downloadedNamespaces == null) {
      throw new BaseException("Compile", "Downloaded RDF statements are not properly defined.");
    }
    // Collect the statements of all namespaces not yet collected
    {
      Iterator it = namespaces();
      while (it.hasNext()) {
        Namespace space = (Namespace)it.next();
        if (downloadedNamespaces.contains(space)) {continue;}

        // Locations always end with '#': "a/b" becomes "a/b#", and null becomes "#".
        String location = space.toString();
        if (location == null) {location = "#";}
        else if(!location.endsWith("#")) {location = location + "#";}

        List statements = space.getStatementsWithoutImports();
        for (Iterator sts = statements.iterator(); sts.hasNext();) {
          Statement statement = (Statement) sts.next();
          if (isSignificant(statement)) {
            downloadedStatements.add(new LocatedStatement(location, statement));
          }
        }
        downloadedNamespaces.add(space);
      }
    }
    // Format statements and add them to the parsed document
    if( order==null || order!=SortOrder.DESCENDING) {
      for (LocatedStatement ls : downloadedStatements) {
        Fact thing = factory.constructFact(ls.statement, ls.location);
        document.add(thing);
      }
    } else { // add sets in descending order
      // A snapshot array lets the set be walked from its end.
      LocatedStatement[] sortedArray = new LocatedStatement[downloadedStatements.size()];
      downloadedStatements.toArray(sortedArray);
      for (int idx = sortedArray.length-1; idx >=0; --idx) {
        LocatedStatement ls = sortedArray[idx];
        Fact thing = factory.constructFact(ls.statement, ls.location);
        document.add(thing);
      }
    }
  }

  /**
   * Convert imported statements into elements of the XML document.
   * @param document
   * @throws BaseException
   */
  public void convertImportedStatements(Document document) throws BaseException {
    String location;
    // Statements go under the first child, whatever node it is. A "BaseVISor" root is created only
    // for an empty document.
    Node rootNode = document.getFirstChild();
    if( rootNode==null ) {
      rootNode = document.createElement("BaseVISor");
      document.appendChild(rootNode);
    }
    // Unlike assertStatements, every namespace is converted on each call, with no record of what
    // was done.
    Iterator it = namespaces();
    while (it.hasNext()) {
      Namespace space = (Namespace)it.next();
      location = space.toString();
      if (location == null) {location = "#";}
      else if(!location.endsWith("#")) {location = location + "#";}

      for (Iterator s = space.getStatementsWithoutImports().iterator(); s.hasNext();) {
        Statement st = (Statement) s.next();
        if (isSignificant(st)) {
          rootNode.appendChild(factory.constructElement(document, st, location));
        }
      }
    }
  }

  /**
   * Add readable import information into the String builder.
   * @param builder
   * @throws BaseException
   */
  public void displayImportedStatements(StringBuilder builder) throws BaseException {
    Iterator it = namespaces();
    while (it.hasNext()) {
      Namespace space = (Namespace)it.next();

      String location = space.toString();
      if (location == null) {location = "#";}
      else if(!location.endsWith("#")) {location = location + "#";}

      for (Iterator s = space.getStatementsWithoutImports().iterator(); s.hasNext();) {
        Statement st = (Statement) s.next();
        if (isSignificant(st)) {
          factory.constructFact(st, location).documentDisplay( builder , "");
          builder.append('\n');
        }
      }
    }
  }

  @Deprecated
  public void printImportedStatements(PrintStream ps, Set<String> printNamespaces) throws BaseException {
    String location;
    StringBuilder builder = new StringBuilder();
    Iterator it = namespaces();
    while (it.hasNext()) {
      Namespace space = (Namespace)it.next();
      location = space.toString();
      if (location == null) {location = "#";}
      else if(!location.endsWith("#")) {location = location + "#";}
      // The caller's set is updated in place. Anonymous locations are never added to it, so they
      // print every time.
      boolean isAnon = ThingFactory.anonymousPattern.matcher(location).matches();

      // Anonymous namespaces are always printed; others only once
      if (!isAnon && printNamespaces.contains(location)) { continue;}

      boolean found = false;
      List statements = space.getStatementsWithoutImports();
      for (Iterator s = statements.iterator(); s.hasNext();) {
        Statement statement = (Statement) s.next();
        if (isSignificant(statement)) {
          factory.constructFact(statement, location).documentDisplay( builder , "");
          // The builder is emptied after each fact, so each fact is printed once.
          ps.println(builder.toString());
          builder.setLength(0);
          found = true;
        }
      }
      // Remember printed non-anonymous namespaces
      if (found && !isAnon) {
        printNamespaces.add(location);
      }
    }
  }

  /**
   * Collect messages whose severity is among the recorded ones.
   * @param severity the kind of message as defined by the
   * <code>Log</code> constants.
   * @param message the text of the message.
   * @param item the item presenting the message.
   */
  @Override
  public void log(int severity, Object message, Object item) {
    // Messages of any other severity are dropped silently.
    if (severities.contains(severity)) {
      addMessage(new Log(severity, message, item, new Location(this)));
    }
  }

  /**
   * Once the processing is complete, check for collected messages
   * and throw them.
   * @throws BaseException an exception carrying the collected messages.
   */
  private void check() throws BaseException {
    // Throws only if something was recorded. Both fields are reset before the throw, so the next
    // download starts empty. With two or more distinct messages, a leading newline puts the list
    // on its own lines.
    if (messageSet != null && messages != null) {
      if (messageSet.size() > 1) {
        messages.insert(0,'\n');
      }
      messageSet = null;
      String text = messages.toString();
      messages = null;

      throw new BaseException("RDF Import", text);
    }
  }

  /**
   * The ontology name must be non-empty. It is used only as the alias mapped to the namespace
   * location. Any exception during the download becomes a message with its stack trace rather than
   * propagating. factory.clear runs on both paths before check throws.
   */
  public void downloadRDF(InputStream ontologyStream, String ontology) throws BaseException {
    if (ontology == null || ontology.length()==0) { // no ontology defined
      throw new BaseException("Compile", "Attempt to download an RDF document from an unknown source location.");
    }

    Namespace ns;
    try {
      ns = downloadOntology(ontologyStream);

      AbbrMap abbrs = factory.getAbbreviations();
      if (abbrs != null) {
        String location = ns.toString();
        if (location == null) {location = "#";}
        else if(!location.endsWith("#")) {location = location + "#";}

        abbrs.putGlobalAlias(ontology, location);
      }
    } catch (Exception ex) {
      StringBuilder sb = new StringBuilder(ex.toString());
      StackTraceElement[] ste = ex.getStackTrace();
      for (int idx=0; idx<ste.length; ++idx) {
        sb.append("\n  at ").append(ste[idx]);
      }

      this.addMessage("RDF parse failed due to: " + sb);
    }

    factory.clear();

    // Throw any messages raised during the import
    check();
  }

  /**
   * Record a message unless it was already recorded.
   * @param message a message that needs to be logged
   */
  private void addMessage(Object message) {
    String text = message.toString();
    if (messageSet == null) {
      messageSet = new HashSet<String>();
    }
    // Messages are deduplicated by their text, and each is followed by a newline.
    if (! messageSet.contains(text)) {
      if (messages == null) {
        messages = new StringBuilder();
      }
      messages.append(text).append('\n');
      messageSet.add(text);
    }
  }

  static public class LocatedStatement {
    Statement statement;
    String location;

    LocatedStatement(String location, Statement statement) {
      this.location = location;
      this.statement = statement;
    }
  }

  /**
   * Orders by location, then by statement text. In a TreeSet, two statements with equal location
   * and equal text count as one. In the RANDOM HashSet, LocatedStatement has no equals, so every
   * instance is kept.
   */
  Comparator<LocatedStatement> comparator = new Comparator<LocatedStatement>() {
    public int compare(LocatedStatement ls1, LocatedStatement ls2) {
      int result = ls1.location.compareTo(ls2.location);
      if (result!=0) { return result; }
      else { return ls1.statement.toString().compareTo( ls2.statement.toString() ); }
    }
  };

  /**
   * Both stay null until the initialize methods are called.
   */
  Set<LocatedStatement>  downloadedStatements = null;
  Set<Namespace> downloadedNamespaces = null;
}
