/*
 * Represents a bind element that assigns a value to a variable: parameter 0 is the target
 * variable, parameter 1 the input, and an optional parameter 2 a condition. A variable attribute
 * on the element becomes the target parameter at construction, and finishBind then checks the
 * parameter count and marks the target as a binding. compile and constructIntermediateGraph turn
 * the same parameters into a Call or a BindVertex, and they use an index attribute only when there
 * are exactly two parameters.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.vertex.BindVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import org.xml.sax.Attributes;

public class ParsedBind extends ParsedCall {
  private EntityName varName = null;

  /**
   * The target is added to params here, before any child element, so it lands at index 0. An empty
   * name or "_" is reported, and then no target is added.
   */
  public ParsedBind(BaseParser parser, Attributes a, boolean antecedent, ParsedSubquery containingSubquery) {
    super(parser, "bind", a, antecedent, containingSubquery);
    String s = AttrName.VARIABLE.getValue(a);
    if ( s != null ) {
      if ( s.length() == 0 ) {
        error("A bound variable must have a name.");
      } else if ( s.equals("_")) {
        error("A bound variable cannot have the name \"_\".");
      } else {
        this.varName = new EntityName(s);
        ParsedParam param = new ParsedParam(parser,this.varName,this);
        this.params.add(param);
      }
    }
  }

  public boolean isNecessary() {
    return true;
  }

  public boolean isTextContentEnabled() {
    return false;
  }

  /**
   * Scopes the input and the optional condition before the target at index 0, so the target gets
   * the later positions. This needs at least two parameters to be present.
   */
  public int addVarsToScope(EntityScope<ParsedVar> parent, int counter) {
    if ( counter > 0 )
      this.position = counter++;
    int counter2 = params.get(1).addVarsToScope(parent, counter);
    if ( params.size() == 3 )
      counter2 = params.get(2).addVarsToScope(parent, counter2);
    counter2 = params.get(0).addVarsToScope(parent, counter2);
    return counter2;
  }

  /**
   * Meant to run once all parameters have been added. A first parameter that is not a ParsedParam
   * passes without any check.
   */
  public void finishBind() {
    if ( params.size() != 2 && params.size() != 3 ) {
      error("A binding must have either 2 or 3 parameters.");
      return;
    }
    ParsedElement pe = params.get(0);
    if ( pe instanceof ParsedParam ) {
      ParsedParam pp = (ParsedParam)pe;
      ParsedVar pv = pp.getVar();
      if ( pv != null ) {
        pv.setBinding();
        this.varName = pv.getVarName();
      } else {
        error("The first parameter of a binding must be a variable.");
        return;
      }
    }
  }

  public EntityName getVarName() {
    return this.varName;
  }

  public String getDepiction() {
    return "bind";
  }

  public Expression getConstantValue() {
    return null;
  }

  /**
   * Builds a definable Call with no function. With more than three parameters only the first two
   * are used, and the index attribute only decides whether the attributes are passed along.
   */
  public Call compile(EntityScope<ParsedVar> parent) {
    if ( params.size() < 2 ) {
      error("A bind element must bind a variable to a value.");
      return null;
    } else if ( params.size() == 3 ) {
      Expression[] cargs = new Expression[3];
      cargs[0] = params.get(0).getExpression();
      cargs[1] = params.get(1).getExpression();
      cargs[2] = params.get(2).getExpression();
      return new Call(null, cargs, true);
    } else {
      Expression[] cargs = new Expression[2];
      cargs[0] = params.get(0).getExpression();
      cargs[1] = params.get(1).getExpression();
      String index = null;
      if ( this.attrs != null ) {
        index = this.attrs.get(AttrName.INDEX.getName());
      }
      if ( index != null ) {
        return new Call(null, cargs, true, null, this.attrs, null, -1);
      } else {
        return new Call(null, cargs, true);
      }
    }
  }

  public Vertex constructIntermediateGraph(Vertex cs) {
    if ( params.size() >= 2 ) {
      Vertex targetVar = params.get(0).constructIntermediateParameter(cs);
      Vertex inputVar = params.get(1).constructIntermediateParameter(cs);
      BindVertex bv;
      if ( params.size() == 3 ) {
        Vertex cond = params.get(2).constructIntermediateParameter(cs);
        bv = new BindVertex(cs, isAntecedent, targetVar, inputVar, cond);
      } else {
       String index = null;
       if ( this.attrs != null ) {
         index = this.attrs.get(AttrName.INDEX.getName());
       }
       // The index must parse as an int; for example, "2" gives 2, and any other text throws
       // IllegalArgumentException.
       if ( index != null ) {
         int idx;
         try {
           idx = Integer.parseInt(index);
         } catch(Exception e) {
           throw new IllegalArgumentException("Index should be an integer value, but it is not");
         }
         bv = new BindVertex(cs, isAntecedent, targetVar, inputVar, idx);
       } else {
         bv = new BindVertex(cs, isAntecedent, targetVar, inputVar);
       }
      }
      return bv;
    } else {
      return new NullVertex();
    }
  }


  public Vertex constructIntermediateParameter(Vertex cs) {   // a bind cannot be nested as a parameter
    log.error("A bind element may not be used as a parameter of a binding.");
    return new NullVertex();
  }

  public void displayXML(StringBuilder sb, String ind) {
    sb.append(ind).append("<bvr:bind>\n");
    String nextInd = " " + ind;
    for (ParsedElement pe : this.params)
      pe.displayXML(sb, nextInd);
    sb.append(ind).append("</bvr:bind>\n");
  }
}
