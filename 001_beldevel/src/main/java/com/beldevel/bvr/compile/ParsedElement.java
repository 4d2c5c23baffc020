package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.ConsVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.List;

/**
 * This is the base of the Document Object Model built by the parser: every
 * element of a BaseVISor document (rules, queries, triples, calls,
 * variables, constants, includes, ...) is a ParsedElement.
 */
public abstract class ParsedElement implements Cloneable {

  /** The log used when there is no parser to report to. */
  private static final BaseLogger log = new BaseLogger(ParsedElement.class);

  /** This is the parser that constructed the element. */
  protected BaseParser parser;

  /** This is the position of the element within its rule or query, as
   * assigned by addVarsToScope. Zero means that it has no position. */
  protected int position = 0;

  /** This is the line of the document where the element starts. */
  public int startingLine = -1;

  /**
   * Constructs an element.
   * @param parser is the parser that reads the element, if one.
   */
  public ParsedElement(BaseParser parser) {
    this.parser = parser;
    if ( parser != null ) {
      startingLine = parser.getLineNumber();
    }
  }

  /** Create a shallow copy of the element. Subclasses copy their parts. */
  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Not possible: this class is Cloneable.
      throw new InternalError(e.toString());
    }
  }

  /** This accesses the position assigned by addVarsToScope. */
  public int getPosition() { return position; }

  /** This sets the position of the element. */
  public void setPosition(int position) { this.position = position; }

  /**
   * Returns the depiction of this element in the input notation.
   * @return the first line of the element's display.
   */
  public String getDepiction() {
    String s = toString().trim();
    int i = s.indexOf('\n');
    return i < 0 ? s : s.substring(0, i);
  }

  /**
   * Access the element's value when it is a constant.
   * @return the constant value, or null when the element is not constant.
   */
  public Expression getConstantValue() { return null; }

  /**
   * Access the expression for the element, for use in compiled clauses.
   * @return the expression; by default the constant value.
   */
  public Expression getExpression() { return getConstantValue(); }

  /**
   * Traverses the element. Elements with parts visit them after
   * visiting themselves.
   * @param v is the visitor for the element.
   */
  public void traverse(Visitor<ParsedElement> v) {
    v.visit(this);
  }

  /**
   * This adds the variables of the element to the scope and assigns the
   * element's position.
   * @param scope receives the variables.
   * @param counter is the next position when positive; zero or less means
   * that positions are not assigned.
   * @return the next position.
   */
  public int addVarsToScope(EntityScope<ParsedVar> scope, int counter) {
    if ( counter > 0 ) { position = counter++; }
    return counter;
  }

  /**
   * This constructs the element's part of the Intermediate Graph.
   * @param parent is the vertex to continue from.
   * @return the vertex for whatever follows this element.
   */
  public abstract Vertex constructIntermediateGraph(Vertex parent);

  /**
   * This constructs the vertex for the element used as a parameter of a
   * call. A constant element gives a constant vertex.
   * @param parent is the vertex of the call's context.
   * @return the parameter vertex.
   */
  public Vertex constructIntermediateParameter(Vertex parent) {
    Expression e = getConstantValue();
    if ( e != null ) {
      return new ConsVertex(e);
    }
    bug("The element " + getDepiction() + " cannot be a parameter.");
    return new NullVertex();
  }

  /**
   * This checks for variables with the same name that are declared in
   * parallel scopes (e.g., two negations). These are distinct variables
   * even though they have the same name, so the user is told.
   * @param scope is the top scope of a rule or query; it has been indexed.
   */
  public void checkForParallelVariables(EntityScope<ParsedVar> scope) {
    for ( List<ParsedVar> vars : scope.getParallelEntities() ) {
      ParsedVar first = vars.get(0);
      info("The " + first.getDisplayName() + " is declared in " + vars.size() +
          " separate scopes, so its occurrences there are distinct variables.");
    }
  }

  /**
   * This displays the element.
   * @param sb receives the output.
   * @param prefix is the whitespace prefix for this element.
   */
  public abstract void display(StringBuilder sb, String prefix);

  /**
   * This writes out the XML depiction of the element.
   * @param sb receives the output.
   * @param prefix is the whitespace prefix for this element.
   */
  public abstract void displayXML(StringBuilder sb, String prefix);

  /** This displays the element as a string. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    display(sb, "");
    return sb.toString();
  }

  /** Report an error; the compilation fails. */
  public void error(String message) {
    if ( parser != null ) { parser.error(message); }
    else { log.error(message); }
  }

  /** Report information of interest to the user. */
  public void info(String message) {
    if ( parser != null ) { parser.info(message); }
    else { log.info(message); }
  }

  /** Report an internal problem. */
  public void bug(String message) {
    if ( parser != null ) { parser.bug(message); }
    else { log.bug(message); }
  }
}
