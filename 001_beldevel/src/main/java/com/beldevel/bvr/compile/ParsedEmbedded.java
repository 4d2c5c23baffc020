package com.beldevel.bvr.compile;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.query.Embedded;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.QueryForm;
import com.beldevel.bvr.vertex.QueryVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.Attributes;

/**
 * This holds a query embedded in a rule: a query element in a condition, or
 * a negation or existential clause that names the fact base (or context) it
 * queries. The query takes the values of the rule's variables used before it
 * as its inputs and gives the values of its own variables used after it as
 * its outputs. A negated query lets the rule continue only when it has no
 * answer.
 */
public class ParsedEmbedded extends ParsedClause {

  /** This is the name of the query, if one. */
  private String name;

  /** This is the name of the queried fact base; null for the default one. */
  private String factBaseName;

  /** This is false if the query is negated. */
  private boolean positive;

  /** This is the order of the answers. */
  private SortOrder order;

  /** These are the triples and subqueries of the query. */
  private List<ParsedClause> clauses = new ArrayList<>();

  /** These are the variables whose values are given to the query. */
  private Set<EntityName> inputs = new TreeSet<>();

  /** These are the variables whose values the query gives to the rule. */
  private Set<EntityName> outputs = new TreeSet<>();

  /**
   * Constructs an embedded query.
   * @param parser is the parser that reads the element.
   * @param attributes are the name, factbase, context and order attributes,
   * or null.
   * @param positive is false for a negation.
   */
  public ParsedEmbedded(BaseParser parser, Attributes attributes, boolean positive) {
    super(parser);
    this.positive = positive;
    name = AttrName.NAME.getValue(attributes);
    factBaseName = AttrName.FACTBASE.getValue(attributes);
    if ( factBaseName == null ) {
      factBaseName = AttrName.CONTEXT.getValue(attributes);
    }
    order = SortOrder.parseSortOrder(AttrName.ORDER.getValue(attributes));
  }

  /** Create a copy of the query with copies of its clauses. */
  @Override
  public Object clone() {
    ParsedEmbedded pe = (ParsedEmbedded)super.clone();
    pe.clauses = new ArrayList<>(clauses.size());
    for ( ParsedClause clause : clauses ) {
      pe.clauses.add((ParsedClause)clause.clone());
    }
    pe.inputs = new TreeSet<>(inputs);
    pe.outputs = new TreeSet<>(outputs);
    return pe;
  }

  /** This adds a triple to the query. */
  public void add(ParsedTriple triple) {
    clauses.add(triple);
  }

  /** This adds a subquery to the query. */
  public void add(ParsedSubquery subquery) {
    clauses.add(subquery);
  }

  /** This tells whether the query is positive rather than negated. */
  public boolean isPositive() { return positive; }

  /**
   * This sets the variables that connect the query to its rule.
   * @param before are the variables defined before the query and used in it.
   * @param inside are the variables defined in the query and used after it.
   */
  public void setVariables(Set<EntityName> before, Set<EntityName> inside) {
    inputs = new TreeSet<>(before);
    outputs = new TreeSet<>(inside);
  }

  @Override
  public String getDepiction() {
    return name == null ? "embedded query" : name;
  }

  /** The variables of the query belong to the scope of its rule. */
  @Override
  public int addVarsToScope(EntityScope<ParsedVar> scope, int counter) {
    if ( counter > 0 ) { position = counter++; }
    for ( ParsedClause clause : clauses ) {
      counter = clause.addVarsToScope(scope, counter);
    }
    return counter;
  }

  @Override
  public void traverse(Visitor<ParsedElement> v) {
    v.visit(this);
    for ( ParsedClause clause : clauses ) {
      clause.traverse(v);
    }
  }

  /**
   * This compiles the query into its form. The variables of the form are
   * the named variables of the clauses.
   */
  private QueryForm compileForm(EntityScope<ParsedVar> scope) {
    Clause[] compiled = new Clause[clauses.size()];
    int i = 0;
    for ( ParsedClause clause : clauses ) {
      compiled[i++] = clause.compile(scope);
    }

    final Map<EntityName,Var> vars = new LinkedHashMap<>();
    Visitor<ParsedElement> collector = new Visitor<ParsedElement>() {
      public boolean visit(ParsedElement pe) {
        if ( pe instanceof ParsedVar ) {
          ParsedVar pv = (ParsedVar)pe;
          if ( !pv.isAnonymous() && !vars.containsKey(pv.getEntityName()) ) {
            vars.put(pv.getEntityName(), (Var)pv.getExpression());
          }
        }
        return true;
      }
    };
    for ( ParsedClause clause : clauses ) {
      clause.traverse(collector);
    }
    return new QueryForm(name, compiled, vars.values().toArray(new Var[vars.size()]), order);
  }

  @Override
  public Clause compile(EntityScope<ParsedVar> scope) {
    return new Embedded(compileForm(scope), inputs, outputs, factBaseName, positive);
  }

  /**
   * This constructs the vertex of the query that follows the rule's
   * condition up to the query.
   */
  @Override
  public Vertex constructIntermediateGraph(Vertex parent) {
    EntityName[] out = outputs.toArray(new EntityName[outputs.size()]);
    QueryForm form = compileForm(new EntityScope<ParsedVar>());
    return new QueryVertex(parent, form, inputs, out, factBaseName, positive);
  }

  @Override
  public void display(StringBuilder sb, String prefix) {
    sb.append(prefix);
    if ( !positive ) { sb.append("Negated "); }
    sb.append("Embedded query");
    if ( name != null ) { sb.append(' ').append(name); }
    if ( factBaseName != null ) { sb.append(" on fact base ").append(factBaseName); }
    order.display(sb, prefix);
    sb.append('\n');
    String more = "  " + prefix;
    for ( ParsedClause clause : clauses ) {
      clause.display(sb, more);
    }
  }

  @Override
  public void displayXML(StringBuilder sb, String prefix) {
    String tag = positive ? "bvr:query" : "bvr:not";
    sb.append(prefix).append('<').append(tag);
    if ( name != null ) { sb.append(" name=\"").append(name).append('"'); }
    if ( factBaseName != null ) { sb.append(" factbase=\"").append(factBaseName).append('"'); }
    sb.append(">\n");
    String more = " " + prefix;
    for ( ParsedClause clause : clauses ) {
      clause.displayXML(sb, more);
    }
    sb.append(prefix).append("</").append(tag).append(">\n");
  }
}
