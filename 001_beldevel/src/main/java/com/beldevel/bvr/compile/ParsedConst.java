package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.CompareVertex;
import com.beldevel.bvr.vertex.ConsVertex;
import com.beldevel.bvr.vertex.Vertex;
import com.beldevel.kxsd.DataType;

/**
 * This class represents a BaseVISor constant during parsing.
 */
public class ParsedConst extends ParsedElement {

  /** The constant. */
  private Thing constant;

  /** The language if there is one. */
  private String lang = null;

  /** The datatype for Data values. */
  private String datatype = null;

  /** The data depiction for Data values. */
  private String data = null;

  /** The number of places that use this constant. */
  private int useCount = 1;

  /** The constructor for an invalid constant. */
  public ParsedConst(BaseParser p) {
    // The depiction fields stay null because init() is not run for an invalid constant.
    super(p);
    constant = Thing.invalid;
  }

  /** This constructor is for Data entries. */
  public ParsedConst(BaseParser p, Thing t) {

    super(p);

    if ( t == null ) {
      error("Invalid constant");
      constant = Thing.invalid;
    }
    else {
      // init() must follow this assignment because it reads constant to fill data, lang and
      // datatype.
      constant = t;
      init();
    }
  }


  /** This is for when the Asset is declared as a constant. */
  public ParsedConst(BaseParser p, String value) {

    super(p);

    // Without a value the constant is invalid.
    if ( value == null ) {
      error("Invalid constant due to unspecified type.");
      constant = Thing.invalid;
    } 
    else {

      try {
        // Any exception from building the asset is reported and leaves the constant invalid
        // instead of propagating.
        constant = parser.getThingFactory().constructAsset(value);
        init();
      }
      catch (Exception e) {
        error(e.getMessage());
        constant = Thing.invalid;
      }
    }
  }

  /** This initializes the textual constant depictions. */
  private void init() {

    // PlainData is tested before Data, so plain data keeps its language and is never given a
    // datatype here.
    if ( constant instanceof PlainData ) {
      data = constant.toString();

      // Trim off the language at the end.
      int i = data.lastIndexOf('@');
      // The language is whatever follows the last '@'. An '@' in last place is still cut off but
      // leaves lang null. The cut ends at i-1, so the character just before '@' is dropped as
      // well.
      if ( i >= 0 ) {
        if ( (i+1) < data.length() ) {
          lang = data.substring(i+1);
        }
        data = data.substring(0, i-1);
      }
    }
    else if ( constant instanceof Data ) {
      data = constant.toString();

      // Get the datatype.
      DataType dt = constant.getType().getDataType(parser.getThingFactory().getSchema());
      if ( dt == null ) {
        // This should not happen, but just in case...
        datatype = "xsd:string";
      }
      else {
        datatype = dt.toString();
      }
    }
    else {
      data = constant.toString();
    }
  }


  /** This sets the language of the plain data. */
  public void setLanguage(String language) {
    // A null language is ignored. The first language is recorded. A later, different one is
    // reported and makes the constant invalid, and a repeat of the same one changes nothing.
    if ( language != null ) {
      if ( lang != null ) {
        if ( !lang.equals(language) ) {
          parser.error("Incompatible language specifications: " +
              lang + " and " + language + " for the same data");
          constant = Thing.invalid;
        }
      }
      else {
        lang = language;
      }
    }
  }

  /** This gets the language of a string. */
  public String getLanguage() {
    return lang;
  }


  /** This creates a clone of the object with a fresh use count. */
  @Override
  public Object clone() {
    // Only the use count is reset, so each copy counts its own uses from 1. The constant field is
    // not replaced here.
    ParsedConst newc = (ParsedConst)super.clone();
    newc.useCount = 1;
    return newc;
  }

  /** This increments the number of places that use this constant. */
  public void increment() { useCount++; }

  /** This accesses the number of places that use this constant. */
  public int getUseCount() { return useCount; }

  
  /** Access the constant's value. */
  @Override
  public Expression getConstantValue() { return constant; }


  /**
   * Access the constant. This should be used as the expression.
   *
   * @return the constant as an expression.
   */
  @Override
  public Expression getExpression() { return constant; }

  /**
   * Traverse the constant.
   */
  @Override
  public void traverse(Visitor<ParsedElement> v) {
    v.visit(this);
  }

  /**
   * Constructs the Nodes for the Intermediate Graph. A constant adds no
   * vertices of its own.
   *
   * @param bottom is the vertex to continue from.
   * @return the parent vertex for whatever follows this expression.
   */
  @Override
  public Vertex constructIntermediateGraph(Vertex bottom) {
    return bottom;
  }

  /**
   * This constructs the intermediate graph for a constant involved in a
   * comparison.
   *
   * @param parent is the vertex that should be connected to this constant.
   * @param cv is the slot position for the comparison operation.
   * @return the parent vertex for whatever follows this expression.
   */
  public Vertex constructIntermediateComparison(Vertex parent,
      SlotPosition cv) {

    // Add the parameters for this CompareVertex.
    return new CompareVertex(cv, constant, parent);
  }

  /**
   * This constructs the intermediate graph for a constant involved in a
   * Call -- either for the direct execution of the function or a
   * a parameter for a complex function.
   *
   * @param parent is the parent vertex.
   * @return the parent vertex for whatever follows this expression.
   */
  @Override
  public Vertex constructIntermediateParameter(Vertex parent) {
    return new ConsVertex(constant);
  }


  /** Test for equality of objects */
  @Override
  public boolean equals(Object o) {

    // Equality rests on the constant alone. Language, datatype and use count are ignored, which
    // keeps it consistent with hashCode.
    if ( o != null && o instanceof ParsedConst ) {
      ParsedConst pc = (ParsedConst)o;
      return constant.equals(pc.constant);
    }

    return false;
  }

  /** Compute the hashcode. */
  @Override
  public int hashCode() {
    return constant.hashCode();
  }

  /**
   * This writes the XML document depiction for a Constant.
   */
  @Override
  public void displayXML(StringBuilder sb, String prefix) {

    constant.documentDisplay(sb);
  }

  /**
   * This writes the XML document depiction for a Constant during
   * response storage.
   */
  public void displayXML(StringBuilder sb, String prefix, String top) {

    // The caller has already written the opening tag without its '>'. This appends the attributes
    // and the closing tag named by top.
    if ( constant instanceof PlainData ) {
      if ( lang != null && lang.length() > 0 ) {
        sb.append(" xml:lang=\"").append(lang).append('"');
      }
      String s = ThingFactory.escapeXML(data);
      // Plain data is always typed xsd:string, whatever its language.
      sb.append(" datatype=\"xsd:string\">").append(s).append("</")
        .append(top).append(">\n");
    }
    else if ( constant instanceof Data ) {
      String s = ThingFactory.escapeXML(data);

      sb.append(" datatype=\"").append(datatype).append("\">")
        .append(s).append("</").append(top).append(">\n");
    }
    else {
      // Anything that is not Data becomes an empty element with a resource attribute, and top is
      // not used.
      sb.append(" resource=\"").append(data).append("\"/>\n");
    }
  }

  /**
   * This displays the constant.
   */
  @Override
  public void display(StringBuilder sb, String prefix) {

    sb.append(prefix).append("Constant ").append(constant).append('\n');
  }

}
