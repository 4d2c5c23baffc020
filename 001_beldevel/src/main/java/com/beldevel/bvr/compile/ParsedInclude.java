package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.RDFSource;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.io.File;
import java.net.URL;
import java.util.jar.JarFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This holds an include (axiomSet) element: a reference to another document
 * whose content joins the including document. The document is a source
 * named in the configuration, a file, an entry of a jar file or a URL. A
 * relative path is resolved against the folder or URL of the including
 * document. The language tells how the document is read: BVR by default,
 * RDF, a language (XSLT script) named in the configuration, or the OWL 2
 * and boxTurtle languages that the compiler handles itself.
 */
public class ParsedInclude extends ParsedElement {

  /** This is the name of the rule base that includes the entailment rules. */
  private static final String R_ENTAILMENT = "R-Entailment";

  /** This is the name of a source in the configuration. */
  private String name;

  /** This is the path of the file, or of the entry in the jar file. */
  private String path;

  /** This is the path of the jar file. */
  private String jar;

  /** This is the URL of the document. */
  private String url;

  /** This is the language of the document; null for BVR. */
  private String lang;

  /** This is the path relative to the including document. */
  private String relativePath;

  /** This is the number of attributes that identify the document. */
  private int locations = 0;

  /** These are the rules and groups left out of the document. */
  private ParsedExclude excludedItems = null;

  /** This tells whether a failure to find the source was reported. */
  private boolean reported = false;

  /**
   * Constructs an include element.
   * @param parser is the parser that reads the element.
   * @param attributes are the name, path, jar, url, lang and relativePath
   * attributes.
   * @param parent is the folder of the including document, or null.
   * @param urlRoot is the URL (ending with a slash) of the folder of the
   * including document when that was read from a URL, or null.
   */
  public ParsedInclude(BaseParser parser, Attributes attributes,
      String parent, String urlRoot) {
    super(parser);
    name = AttrName.NAME.getValue(attributes);
    path = AttrName.PATH.getValue(attributes);
    jar = AttrName.JAR.getValue(attributes);
    url = AttrName.URL.getValue(attributes);
    lang = AttrName.LANG.getValue(attributes);
    relativePath = AttrName.RELPATH.getValue(attributes);

    if ( name != null ) { locations++; }
    if ( path != null ) { locations++; }
    if ( url != null ) { locations++; }
    if ( relativePath != null ) {
      locations++;
      if ( urlRoot != null ) {
        url = urlRoot + relativePath;
      }
      else if ( parent != null ) {
        path = new File(parent, relativePath).toPath().normalize().toString();
      }
      else {
        path = relativePath;
      }
    }
  }

  /**
   * This constructs the include of the entailment rule base that the
   * configuration names R-Entailment.
   * @param parser is the parser of the including document.
   * @return the include.
   */
  public static ParsedInclude genREntailmentInclude(BaseParser parser) {
    AttributesImpl attributes = new AttributesImpl();
    attributes.addAttribute("", AttrName.NAME.getName(),
        AttrName.NAME.getName(), "CDATA", R_ENTAILMENT);
    return new ParsedInclude(parser, attributes, null, null);
  }

  /** Create a copy of the include. */
  @Override
  public Object clone() {
    ParsedInclude pi = (ParsedInclude)super.clone();
    if ( excludedItems != null ) {
      pi.excludedItems = (ParsedExclude)excludedItems.clone();
    }
    return pi;
  }

  /**
   * This checks that the attributes identify one document: exactly one of
   * name, path, url and relativePath, and a path for the entry of a jar.
   */
  public void checkConstraints() {
    if ( locations == 0 ) {
      error("An include must have a name, path, url or relativePath attribute.");
    }
    else if ( locations > 1 ) {
      error("An include can have only one of the name, path, url and " +
          "relativePath attributes.");
    }
    if ( jar != null && path == null ) {
      error("An include from the jar " + jar + " must give the path of its entry.");
    }
  }

  /** This accesses the language of the included document, or null. */
  public String getLang() { return lang; }

  /** This accesses the path of the included file, resolved when it was
   * relative, or null. */
  public String getPath() { return path; }

  /** This accesses the URL of the included document, or null. */
  public String getUrl() { return url; }

  /** This accesses the name of the configured source, or where the document
   * is when it is not a configured source. */
  public String getConfiguredSourceName() {
    if ( name != null ) { return name; }
    if ( path != null ) { return jar == null ? path : jar + "!" + path; }
    return url;
  }

  /** This accesses the rules and groups left out of the included document. */
  public ParsedExclude getExcludedItems() { return excludedItems; }

  /** This sets the rules and groups left out of the included document. */
  public void setExcludedItems(ParsedExclude excludedItems) {
    this.excludedItems = excludedItems;
  }

  /**
   * This gives the URI of the included document, as the OWL parsers need
   * it: a file URI for a path, the URL, or the file or URL of the source
   * named in the configuration.
   * @return the URI, or null if the document cannot be located.
   */
  public String getSourceURIStr() {
    if ( path != null ) {
      return new File(path).toURI().toString();
    }
    if ( url != null ) {
      return url;
    }
    Configuration config = parser.getConfiguration();
    if ( name != null && config != null ) {
      BaseSource source = config.getSource(name);
      if ( source != null && source.getFile() != null ) {
        return source.getFile().toURI().toString();
      }
      if ( source != null && source.getURL() != null ) {
        return source.getURL().toString();
      }
    }
    return null;
  }

  /**
   * This constructs the source of the included document.
   * @param config is the configuration that names sources and languages.
   * @return the source, or null if it cannot be found (the failure is
   * reported once).
   */
  public BaseSource getSource(Configuration config) {

    // A named source is found in the configuration.
    if ( name != null ) {
      return config == null ? null : config.getSource(name);
    }

    ThingFactory tf = parser.getThingFactory();
    boolean isRdf = "rdf".equalsIgnoreCase(lang);
    BaseSource source = null;
    try {
      if ( jar != null ) {
        JarFile jarFile = new JarFile(jar);
        source = isRdf ? new RDFSource(jarFile, path, tf) : new BaseSource(jarFile, path);
      }
      else if ( path != null ) {
        source = isRdf ? new RDFSource(path, tf) : new BaseSource(path);
      }
      else if ( url != null ) {
        source = isRdf ? new RDFSource(new URL(url), tf) : new BaseSource(new URL(url));
      }

      // Other languages are translated by a script named in the configuration.
      if ( source != null && lang != null && !isRdf && !lang.equalsIgnoreCase("bvr") ) {
        BaseSource script = config == null ? null : config.getSource(lang);
        if ( script == null ) {
          report("Unrecognized language " + lang + " of the include of " +
              getConfiguredSourceName());
          return null;
        }
        script.setThingFactory(tf);
        source = new BaseSource(script, source);
      }
    }
    catch (Exception e) {
      report("Unable to include " + getConfiguredSourceName() + " due to: " + e);
      return null;
    }
    return source;
  }

  /** Report a failure to find the source, once. */
  private void report(String message) {
    if ( !reported ) {
      reported = true;
      error(message);
    }
  }

  /** An include adds nothing to the Intermediate Graph. */
  @Override
  public Vertex constructIntermediateGraph(Vertex parent) {
    return new NullVertex();
  }

  @Override
  public void display(StringBuilder sb, String prefix) {
    sb.append(prefix).append("Include ").append(getConfiguredSourceName());
    if ( lang != null ) {
      sb.append(" in language ").append(lang);
    }
    sb.append('\n');
    if ( excludedItems != null ) {
      excludedItems.display(sb, "  " + prefix);
    }
  }

  @Override
  public void displayXML(StringBuilder sb, String prefix) {
    sb.append(prefix).append("<bvr:include");
    if ( name != null ) { sb.append(" name=\"").append(name).append('"'); }
    if ( jar != null ) { sb.append(" jar=\"").append(jar).append('"'); }
    if ( path != null ) { sb.append(" path=\"").append(path).append('"'); }
    if ( url != null ) { sb.append(" url=\"").append(url).append('"'); }
    if ( lang != null ) { sb.append(" lang=\"").append(lang).append('"'); }
    if ( excludedItems == null ) {
      sb.append("/>\n");
    }
    else {
      sb.append(">\n");
      excludedItems.displayXML(sb, " " + prefix);
      sb.append(prefix).append("</bvr:include>\n");
    }
  }
}
