/*
 * Represents a function call element in a parsed rule. It resolves the function by name through
 * the parser, keeps the element's attributes and source position, and collects argument elements
 * in order, including nested calls. The same parameter list then becomes a constant Call when
 * every argument is constant, a compiled Call for evaluation, or a CallVertex for the intermediate
 * graph. ParsedBind builds on it for variable binding, which is why finishBind is an empty hook
 * here.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.function.Function;
import com.beldevel.bvr.function.TextContentEnabled;
import com.beldevel.bvr.function.UnnecessaryFunction;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.CallVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class ParsedCall extends ParsedClause {
  protected static final BaseLogger log = new BaseLogger(ParsedCall.class);

  private ParsedSubquery containingSubquery = null;
  private ParsedCall containingCall = null;

  private String name = null;
  protected List<ParsedElement> params = new ArrayList<ParsedElement>();
  protected boolean isAntecedent;
  private Function function = null;
  protected SortedMap<String,String> attrs = null;
  protected String context = null;
  protected int line = -1;

  /**
   * Context and line are read from the parser at construction, so they describe where the element
   * was read. A null name yields the "false" function and keeps no attributes. An unknown name is
   * reported and also falls back to "false", but the given name is kept. Attributes are copied by
   * local name, and the call's name is stored under the empty key.
   */
  public ParsedCall (BaseParser parser, String name, Attributes attrs, boolean antecedent, ParsedSubquery containingSubquery) {
    super(parser);
    this.name = name;
    this.isAntecedent = antecedent;
    this.containingSubquery = containingSubquery;
    this.context = parser.getContext();
    this.line = parser.getLineNumber();
    if ( name == null ) {
      try {
        this.function = parser.getFunction("false");
      } catch (Exception e) {
        this.function = null;
      }
      this.name = "false";
    } else {
      try {
        this.function = parser.getFunction(name);
      } catch (Exception e) {
        error("Unable to find the function named " + name + " due to: " + e);
        try {
          this.function = parser.getFunction("false");
        } catch (Exception e2) {
          this.function = null;
        }
      }
      if ( attrs != null ) {
        this.attrs = new TreeMap<String,String>();
        int max = attrs.getLength();
        for (int i = 0; i < max; ++i)
          this.attrs.put(attrs.getLocalName(i), attrs.getValue(i));
        this.attrs.put("", name);
      }
    }
  }

  /**
   * The copy gets its own parameter list and attribute map, but shares the parameter elements
   * themselves with this call.
   */
  public Object clone () {
    ParsedCall pf = (ParsedCall)super.clone();
    pf.params = new ArrayList<ParsedElement>(this.params.size());
    for (ParsedElement pe : this.params)
      pf.params.add(pe);
    pf.attrs = (this.attrs != null ? new TreeMap<String,String>(this.attrs) : null);
    return pf;
  }

  /**
   * A call is not necessary when no function was resolved or when its function is an
   * UnnecessaryFunction.
   */
  public boolean isNecessary() {
    if ( function == null )
        return false;
    else if ( function instanceof UnnecessaryFunction )
      return false;
    else
      return true;
  }

  public boolean isTextContentEnabled() {
    if ( this.function != null )
      return function instanceof TextContentEnabled;
    else
      return false;
  }

  public ParsedSubquery getContainingSubqueryElement() {
    return containingSubquery;
  }

  public String getDepiction() {
    return ( name != null ? name : "" );
  }

  public int getParameterCount() {
    return this.params.size();
  }

  public Map<String,String> getAttrs() {
    return this.attrs;
  }

  public int addVarsToScope(EntityScope<ParsedVar> parent, int counter) {
    if ( counter > 0 )
      this.position = counter++;
    for (ParsedElement pe : params)
      counter = pe.addVarsToScope(parent, counter);
    return counter;
  }

  /**
   * Records this call as the parent of pc, so pc can find the call that encloses it.
   */
  public void nestCall(ParsedCall pc) {
      pc.containingCall = this;
      params.add(pc);
  }

  public ParsedCall getContainingCall() {
      return containingCall;
  }

  public void add(ParsedElement pe) {
    params.add(pe);
  }

  /**
   * Returns null as soon as any argument lacks a constant value; otherwise returns a non-definable
   * Call that the function has checked.
   */
  public Expression getConstantValue() {
    Expression[] cargs = new Expression[params.size()];
    int counter = 0;
    for (ParsedElement pe : params) {
      Expression ce = pe.getConstantValue();
      if( ce == null ) {
        return null;
      }
      cargs[counter++] = ce;
    }
    Call ret;
    ret = new Call(this.function, cargs, false, null, this.attrs, this.context, this.line);
    if ( this.function != null ) {
      this.function.check(parser, ret);
    }
    return ret;
  }

  public void finishBind(){
  }

  public Expression getExpression() {
    return compile(null);
  }

  /**
   * A null argument expression becomes Thing.invalid so the argument array has no gaps. The call
   * is definable only when the element has a variable attribute.
   */
  public Call compile(EntityScope<ParsedVar> parent) {
    Expression[] cargs = new Expression[params.size()];
    int counter = 0;
    for (ParsedElement pe : params) {
      Expression e = pe.getExpression();
      if ( e == null )
        e = Thing.invalid;
      cargs[counter++] = e;
    }
    boolean definable = false;
    if ( this.attrs != null ) {
      definable = attrs.get(AttrName.VARIABLE.getName()) != null;
    }
    Call ret;
    ret = new Call(this.function, cargs, definable, null, this.attrs, this.context, this.line);
    if ( this.function != null ) {
      this.function.check(parser, ret);
    }
    return ret;
  }

  public void traverse(Visitor<ParsedElement> v) {
    v.visit(this);
    if ( params != null )
      for ( ParsedElement sub : params )
        sub.traverse(v);
  }

  public Vertex constructIntermediateGraph(Vertex cs) {
    Vertex[] args = new Vertex[params.size()];
    int counter = 0;
    for (ParsedElement pe : params) {
      args[counter++] = pe.constructIntermediateParameter(cs);
    }
    return new CallVertex(this.function, isAntecedent, this.isNecessary(), args, cs, cs, this.attrs, this.context, this.line);
  }

  /**
   * Same as constructIntermediateGraph, except that null replaces the first of the two cs
   * arguments passed to CallVertex.
   */
  public Vertex constructIntermediateParameter(Vertex cs) {
    Vertex[] args = new Vertex[params.size()];
    int counter = 0;
    for (ParsedElement pe : params) {
      args[counter++] = pe.constructIntermediateParameter(cs);
    }
    return new CallVertex(this.function, isAntecedent, this.isNecessary(), args, null, cs, this.attrs, this.context, this.line);
  }

  /**
   * The name is never null after construction, so name.equals always runs on a value; parameters
   * are compared element by element through List.equals.
   */
  public boolean equals(Object o) {
    if ( o == null || !(o instanceof ParsedCall) ) {
      return false;
    } else {
      ParsedCall pf = (ParsedCall)o;
      return this.name.equals(pf.name) && this.params.equals(pf.params);
    }
  }

  /**
   * Mixes the name hash with shifted copies of itself and the parameter list hash. It uses the
   * same fields as equals, so equal calls hash alike.
   */
  public int hashCode() {
    int h = this.name.hashCode();
    int ret = h ^ ~(h << 11 ^ this.params.hashCode() ^ h >>> 5);
    return ret;
  }

  public void displayXML(StringBuilder sb, String ind) {
    sb.append(ind).append("<bvr:function name=\"").append(name).append("\">\n");
    String nextInd = " " + ind;
    for (ParsedElement pe : params)
      pe.displayXML(sb, nextInd);
    sb.append(ind).append("</bvr:function>\n");
  }

  public void display(StringBuilder sb, String ind) {
    sb.append(ind).append(name).append('\n');
    String nextInd = "  " + ind;
    for (ParsedElement pe : params)
      pe.display(sb, nextInd);
  }
}
