package com.beldevel.bvr.compile;

import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.EnumMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This holds a download element: a rule base to be launched (a configured
 * name, a path, a jar entry or a URL in a language) together with the
 * options of its run, such as the facts and networks to print. The
 * document hands it to its BaseFactory.
 */
public class ParsedDownload extends ParsedElement {

  /** These are the attributes a download element may have. */
  private static final AttrName[] ATTRIBUTES = {
    AttrName.NAME, AttrName.PATH, AttrName.JAR, AttrName.URL, AttrName.LANG,
    AttrName.PRINT_GRAPH, AttrName.PRINT_INITIAL_RETE,
    AttrName.PRINT_FINAL_RETE, AttrName.PRINT_TIMING,
    AttrName.PRINT_INITIAL_FACTS, AttrName.PRINT_FINAL_FACTS,
    AttrName.PRINT_INFERRED_FACTS, AttrName.RULEML_FACTS,
    AttrName.RUN_QUERIES, AttrName.CONSTRUCT_LITERAL_BLANKS,
    AttrName.PRINT_ALL_EVENTS, AttrName.STACK_PENDING_FACTS,
    AttrName.XML_OUTPUT, AttrName.REPORT_FILE_NAME
  };

  /** These are the values of the attributes that were given. */
  private Map<AttrName,String> values = new EnumMap<>(AttrName.class);

  /**
   * Constructs a download element.
   * @param parser is the parser that reads the element.
   * @param attributes are the element's attributes.
   */
  public ParsedDownload(BaseParser parser, Attributes attributes) {
    super(parser);
    for ( AttrName a : ATTRIBUTES ) {
      String value = a.getValue(attributes);
      if ( value != null ) {
        values.put(a, value);
      }
    }
  }

  /** Create a copy of the download element. */
  @Override
  public Object clone() {
    ParsedDownload pd = (ParsedDownload)super.clone();
    pd.values = new EnumMap<>(values);
    return pd;
  }

  /** A download adds nothing to the Intermediate Graph. */
  @Override
  public Vertex constructIntermediateGraph(Vertex parent) {
    return new NullVertex();
  }

  @Override
  public void display(StringBuilder sb, String prefix) {
    sb.append(prefix).append("Download");
    for ( Map.Entry<AttrName,String> e : values.entrySet() ) {
      sb.append(' ').append(e.getKey().getName()).append('=').append(e.getValue());
    }
    sb.append('\n');
  }

  @Override
  public void displayXML(StringBuilder sb, String prefix) {
    sb.append(prefix).append("<bvr:download");
    for ( Map.Entry<AttrName,String> e : values.entrySet() ) {
      sb.append(' ').append(e.getKey().getName()).append("=\"")
        .append(e.getValue()).append('"');
    }
    sb.append("/>\n");
  }
}
