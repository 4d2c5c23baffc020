package com.beldevel.bvr.compile;

import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import org.xml.sax.Attributes;

/**
 * This holds a global element: a constant of the document that is named
 * like a variable. Every use of the variable in the document is replaced by
 * the constant. A global value of the same name in the configuration
 * overrides the document's value.
 */
public class ParsedGlobal extends ParsedElement {

  /** This is the name of the global. */
  private String name;

  /** This is the datatype of the value, or null for plain data. */
  private String datatype;

  /** This is the language of the value, if one. */
  private String lang;

  /** This is the text of the value as written in the document. */
  private String content = "";

  /** This is the value of the global. */
  private ParsedConst constant = null;

  /**
   * Constructs a global element.
   * @param parser is the parser that reads the element.
   * @param attributes are the variable, datatype and language attributes.
   */
  public ParsedGlobal(BaseParser parser, Attributes attributes) {
    super(parser);
    name = AttrName.VARIABLE.getValue(attributes);
    datatype = AttrName.DATATYPE.getValue(attributes);
    lang = AttrName.LANGUAGE.getValue(attributes);
    if ( name == null || name.length() == 0 ) {
      error("A global element must name its variable.");
    }
    if ( datatype == null && lang != null ) {
      datatype = "xsd:string";
    }
  }

  /** Create a copy of the global. */
  @Override
  public Object clone() {
    ParsedGlobal pg = (ParsedGlobal)super.clone();
    if ( constant != null ) {
      pg.constant = (ParsedConst)constant.clone();
    }
    return pg;
  }

  /**
   * This sets the value of the global from the element's content.
   * @param text is the content, or null if there is none.
   */
  public void setContent(StringBuilder text) {
    content = text == null ? "" : text.toString();
    constant = parser.constructConstant(datatype, content);
    constant.setLanguage(lang);
  }

  /** This accesses the name of the global as a variable name.
   * @return the name, or null if the global has no name.
   */
  public EntityName getVarName() {
    return EntityName.newInstance(name);
  }

  /**
   * This accesses the value of the global. A global value of the same name
   * in the configuration takes precedence over the document's value.
   * @return the constant to substitute for the variable.
   */
  public ParsedConst getParsedConst() {
    Configuration config = parser.getConfiguration();
    if ( config != null && name != null ) {
      for ( String varname : config.getGlobalConstantNames() ) {
        if ( name.equals(varname) ) {
          return parser.constructConstant(config.getGlobalDatatype(varname),
              config.getGlobalConstant(varname));
        }
      }
    }
    if ( constant == null ) {
      setContent(null);
    }
    return constant;
  }

  /** A global adds nothing to the Intermediate Graph. */
  @Override
  public Vertex constructIntermediateGraph(Vertex parent) {
    return new NullVertex();
  }

  @Override
  public void display(StringBuilder sb, String prefix) {
    sb.append(prefix).append("Global ").append(name).append(" = ");
    if ( constant != null ) {
      sb.append(constant.getConstantValue());
    }
    else {
      sb.append('"').append(content).append('"');
    }
    sb.append('\n');
  }

  @Override
  public void displayXML(StringBuilder sb, String prefix) {
    sb.append(prefix).append("<bvr:global variable=\"").append(name).append('"');
    if ( datatype != null ) {
      sb.append(" datatype=\"").append(datatype).append('"');
    }
    if ( lang != null ) {
      sb.append(" xml:lang=\"").append(lang).append('"');
    }
    sb.append('>').append(ThingFactory.escapeXML(content)).append("</bvr:global>\n");
  }
}
