/*
 * Holds one argument of a parsed call as either a variable (a ParsedVar) or a constant (a
 * ParsedConst), chosen by an integer type code: 0 for a variable, 1 for a resource, 2 for a
 * literal. Three constructors set that code, from a raw body string, from an entity name, or from
 * SAX attributes. The attribute path checks that the variable, resource, datatype and language
 * attributes do not conflict, reporting each clash and dropping the attribute that loses. Literal
 * text that arrives later is turned into a constant by setContent, which must run after
 * construction because it relies on the type and datatype the constructor left. The remaining
 * methods forward to whichever of var or cons is set, for scoping, expression building, graph
 * construction and display.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import org.xml.sax.Attributes;

/**
 * Subclasses supply equality, hashing and intermediate graph construction, and may override
 * specifyTypeWhenNoAttributes so that a bare element becomes a variable instead of a literal.
 */
public abstract class ParsedArg extends ParsedElement {
  protected ParsedVar var = null;
  protected ParsedConst cons = null;
  protected String datatype = null;
  protected String lang = null;
  /**
   * Type code: 0 is a variable, 1 a resource constant, 2 a literal constant, and -1 only until a
   * constructor assigns it. The datatype and lang fields hold attribute values for setContent,
   * which clears datatype after using it.
   */
  protected int type = -1;

  public ParsedArg(BaseParser parser, String body, int type) {
    super(parser);
    this.type = type;
    // For type 2 the body is the literal's text with no datatype; for type 0 it is the variable's
    // name.
    if ( type == 2 ) {
      cons = parser.constructConstant(null, body);
      cons.setLanguage(this.lang);
    } else if ( type == 0 ) {
      var = new ParsedVar(parser, body);
    } else if ( type == 1 ) {
      // A body that cannot become a resource constant is reported, and the argument falls back to
      // a variable of the same text, so it still has content.
      try {
        cons = parser.constructConstant(body);
        cons.setLanguage(this.lang);
      } catch (Exception e) {
        error("Invalid URI: " + body + " due to: " + e);
        this.type = 0;
        var = new ParsedVar(parser,body);
      }
    } else {
      // Any other code is reported as a bug and replaced by an empty literal constant.
      bug("Invalid argument");
      this.type = 2;
      cons = new ParsedConst(parser);
      cons.setLanguage(this.lang);
    }
  }

  /**
   * Builds a variable argument from an entity name that has already been parsed.
   */
  public ParsedArg (BaseParser parser, EntityName n) {
    super(parser);
    this.type = 0;
    var = new ParsedVar(parser,n);
  }

  public ParsedArg (BaseParser parser, Attributes attrs) {
    super(parser);

    String rawResource = AttrName.RESOURCE.getValue(attrs);
    this.datatype = AttrName.DATATYPE.getValue(attrs);
    this.lang = AttrName.LANGUAGE.getValue(attrs);
    String rawVariableName = AttrName.VARIABLE.getValue(attrs);
    String rawExistentialVariable = AttrName.EXISTVAR.getValue(attrs);
    // Each flag stays null when its attribute is absent, and also when the value is not a
    // recognised yes/no or true/false word, in which case an error is reported first; null then
    // means "not specified" in the decision below.
    Boolean existentialVariable = null;
    if (rawExistentialVariable != null) {
      existentialVariable = Level.booleanOf(rawExistentialVariable);
      if ( existentialVariable == null )
        error("The existentialVar attribute must specify yes/no or true/false.");
    }
    String rawAnonymousExistentialVariable = AttrName.ANONVAR.getValue(attrs);
    Boolean anonymousExistentialVariable = null;
    if (rawAnonymousExistentialVariable != null) {
      anonymousExistentialVariable = Level.booleanOf(rawAnonymousExistentialVariable);
      if ( anonymousExistentialVariable == null )
        error("The anonVar attribute must specify yes/no or true/false.");
    }
    // The first attribute present, in the order variable, existentialVar, anonVar, resource,
    // datatype, language, decides the type. Attributes that contradict a variable are reported and
    // cleared, so later steps treat them as absent.
    if ( rawVariableName != null ) {
      if ( rawResource != null ) {
        error("The variable \"" + rawVariableName + "\" cannot also be the resource \"" + rawResource + "\".");
        rawResource = null;
      }
      if ( this.datatype != null ) {
        error("The variable \"" + rawVariableName + "\" cannot also be a literal of type \"" + this.datatype + "\".");
        this.datatype = null;
      }
      if ( this.lang != null ) {
        error("The variable \"" + rawVariableName + "\" cannot also be a literal in the language " + this.lang + "\".");
        this.lang = null;
      }
      this.type = 0;
    } else if ( existentialVariable != null ) {
      if ( rawResource != null ) {
        error("An existential variable cannot also be the resource \"" + rawResource + "\".");
        rawResource = null;
      }
      if ( this.datatype != null ) {
        error("An existential variable cannot also be a literal of type \"" + this.datatype + "\".");
        this.datatype = null;
      }
      if ( this.lang != null ) {
        error("An existential variable cannot also be a literal in the language \"" + this.lang + "\".");
        this.lang = null;
      }
      this.type = 0;
    } else if ( anonymousExistentialVariable != null ) {
      if ( rawResource != null ) {
        error("An unnamed variable cannot also be the resource \"" + rawResource + "\".");
        rawResource = null;
      }
      if ( this.datatype != null ) {
        error("An unnamed variable cannot also be a literal of type \"" + this.datatype + "\".");
        this.datatype = null;
      }
      if ( this.lang != null ) {
        error("An unnamed variable cannot also be a literal in the language \"" + this.lang + "\".");
        this.lang = null;
      }
      this.type = 0;
    } else if ( rawResource != null ) {
      // A resource may carry a datatype only as a blank node. For example, resource="blank1" with
      // datatype="xsd:int" stays type 1 and keeps its datatype, and its constant is built later in
      // setContent from the element text rather than below.
      if ( this.datatype != null && !rawResource.startsWith("blank") ) {
        error("A resource can be a literal only if it is a blank node, but \"" + rawResource + "\" does not begin with \"blank\" so it cannot be the blank node for a data value of type \"" + this.datatype + "\".");
        this.datatype = null;
      }
      this.type = 1;
    } else if ( this.datatype != null ) {
      this.type = 2;
    } else if ( this.lang != null ) {
      this.datatype = "xsd:string";
      this.type = 2;
    } else {
      // With no attributes at all the subclass hook picks the type, and a variable chosen this way
      // counts as anonymous, so it raises no missing-name error below.
      specifyTypeWhenNoAttributes();
      if ( this.type == 0 )
        anonymousExistentialVariable = true;
    }

    // Builds the variable from the pair of flags, each null, true or false, together with the
    // name. The name "_" always yields an unnamed variable; an absent or empty name also yields an
    // unnamed one, and that is reported unless anonVar is true. Each error still produces a
    // variable so that parsing can continue.
    if ( this.type == 0 ) {
      if ( existentialVariable == null ) {
        if ( anonymousExistentialVariable == null )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            error("If a variable has no name, then the anonVar attribute must be set to true.");
            var = new ParsedVar(parser);
          } else {
            // With existentialVar unspecified, "_" is made existential here, while any other name
            // keeps whatever default ParsedVar gives it.
            if ( rawVariableName.equals("_") ) {
              var = new ParsedVar(parser);
              var.existentialize(true);
            } else
              var = new ParsedVar(parser, rawVariableName);
          }
        else if ( anonymousExistentialVariable )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            var = new ParsedVar(parser);
          } else {
            if ( rawVariableName.equals("_") ) {
              var = new ParsedVar(parser);
              var.existentialize(true);
            } else {
              error("The variable \"" + rawVariableName + "\" has a name so it cannot be anonymous.");
              var = new ParsedVar(parser, rawVariableName);
            }
          }
        else if ( rawVariableName == null || rawVariableName.length() == 0 ) {
          error("A variable with no name was also specified to be non-anonymous.");
          var = new ParsedVar(parser);
        } else {
          if ( rawVariableName.equals("_") ) {
            error("A variable named \"_\" is an anonymous existential variable. It cannot also be declared to be non-anonymous.");
            var = new ParsedVar(parser);
            var.existentialize(true);
          } else
            var = new ParsedVar(parser, rawVariableName);
        }
      } else if ( existentialVariable ) {
        if ( anonymousExistentialVariable == null )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            error("If a variable has no name, then the anonVar attribute must be set to true.");
            var = new ParsedVar(parser);
          } else {
            if ( rawVariableName.equals("_") )
              var = new ParsedVar(parser);
            else
              var = new ParsedVar(parser, rawVariableName);
          }
        else if ( anonymousExistentialVariable )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            var = new ParsedVar(parser);
          } else {
            if ( rawVariableName.equals("_") )
              var = new ParsedVar(parser);
            else {
              error("The variable \"" + rawVariableName + "\" has a name so it cannot be anonymous.");
              var = new ParsedVar(parser, rawVariableName);
            }
          }
        else if ( rawVariableName == null || rawVariableName.length() == 0 ) {
          error("A variable with no name was also specified to be non-anonymous.");
          var = new ParsedVar(parser);
        } else {
          if ( rawVariableName.equals("_") ) {
            error("A variable named \"_\" is an anonymous existential variable. It cannot also be declared to be non-anonymous.");
            var = new ParsedVar(parser);
          } else
            var = new ParsedVar(parser, rawVariableName);
        }
        // existentialVar=true makes the variable existential whichever name branch was taken
        // above.
        var.existentialize(true);
      } else {
        if ( anonymousExistentialVariable == null )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            error("If a variable has no name, then the anonVar attribute must be set to true.");
            var = new ParsedVar(parser);
          } else {
            if ( rawVariableName.equals("_") ) {
              var = new ParsedVar(parser);
            } else {
              var = new ParsedVar(parser, rawVariableName);
            }
          }
        else if ( anonymousExistentialVariable )
          if ( rawVariableName == null || rawVariableName.length() == 0 ) {
            var = new ParsedVar(parser);
          } else {
            if ( rawVariableName.equals("_") )
              var = new ParsedVar(parser);
            else {
              error("The variable \"" + rawVariableName + "\" has a name so it cannot be anonymous.");
              var = new ParsedVar(parser, rawVariableName);
            }
          }
        else if ( rawVariableName == null || rawVariableName.length() == 0 ) {
          error("A variable with no name was also specified to be non-anonymous.");
          var = new ParsedVar(parser);
        } else {
          if ( rawVariableName.equals("_") ) {
            error("A variable named \"_\" is an anonymous existential variable. It cannot also be declared to be non-anonymous.");
            var = new ParsedVar(parser);
          } else
            var = new ParsedVar(parser, rawVariableName);
        }
        // existentialVar=false overrides every branch above, including a variable named "_".
        var.existentialize(false);
      }
    }

    // Only resources without a datatype get their constant now; variables were built above, and
    // literals and blank-node data values get theirs in setContent.
    if ( this.type == 1 && this.datatype == null ) {
      cons = parser.constructConstant(rawResource);
      cons.setLanguage(this.lang);
    }
  }

  /**
   * The default for an element with no attributes is a literal.
   */
  protected void specifyTypeWhenNoAttributes() {
    this.type = 2;
  }

  /**
   * The copy receives clones of var and cons instead of the same sub-elements.
   */
  public Object clone() {
    ParsedArg pv = (ParsedArg)super.clone();
    pv.var = (this.var != null ? (ParsedVar)this.var.clone() : null);
    pv.cons = (this.cons != null ? (ParsedConst)this.cons.clone() : null);
    return pv;
  }

  /**
   * Turns the argument into a literal constant and drops any variable; datatype and lang are left
   * as they are.
   */
  public void setValue(ParsedConst v) {
    if ( this.var != null )
      this.var = null;
    this.cons = v;
    type = 2;
  }

  /**
   * Returns the definition ParsedVar resolves for the variable, or null for a constant argument.
   */
  public ParsedVar getVarDefn() {
    if ( var != null )
      return var.getDefinition();
    else
      return null;
  }

  /**
   * Receives the element's text. Type 2 always consumes it as a literal of the stored datatype,
   * which may be null; type 1 consumes it only as a blank-node data value with a datatype. Any
   * other non-blank text is logged and dropped. Setting sb to null marks the text as consumed.
   */
  public void setContent(StringBuilder sb) {
    switch ( type ) {
    case 0:
      break;
    case 1:
      if ( this.datatype != null ) {
        cons = parser.constructLiteralBlank(datatype,sb);
        cons.setLanguage(this.lang);
        sb = null;
      }
      break;
    case 2:
      cons = parser.constructConstant(datatype,sb);
      cons.setLanguage(this.lang);
      sb = null;
      break;
    default:
      break;
    }
    if ( sb != null ) {
      String s = sb.toString().trim();
      if ( s.length() > 0 )
        info("Ignoring spurious content: " + s);
    }
    // Because datatype is cleared here, a later displayXML writes no datatype attribute.
    this.datatype = null;
  }

  public EntityName getVarName() {
    if ( var != null )
      return var.getEntityName();
    else
      return null;
  }

  public ParsedVar getVar() {
    return var;
  }

  /**
   * Null means the argument has no constant value, unlike getExpression, which returns
   * Thing.invalid when neither part is set.
   */
  public Expression getConstantValue() {
    if ( var != null )
     return var.getConstantValue();
    else if ( cons != null )
      return cons.getConstantValue();
    else
      return null;
  }

  public Expression getExpression() {
    if ( var != null )
      return var.getExpression();
    else if ( cons != null )
      return cons.getExpression();
    else
      return Thing.invalid;
  }

  /**
   * Visits this element first, then its variable, then its constant.
   */
  public void traverse(Visitor<ParsedElement> v) {
    v.visit(this);
    if ( var != null )
      var.traverse(v);
    if ( cons != null )
      cons.traverse(v);
  }

  /**
   * A counter of 0 leaves positions unassigned. Otherwise this argument takes the counter and its
   * parts number on from there; for example, counter 3 gives this argument position 3 and passes 4
   * to the variable. The return value is the next free position.
   */
  public int addVarsToScope(EntityScope<ParsedVar> parent, int counter) {
    if ( counter > 0 )
      this.position = counter++;
    if ( var != null )
      counter = var.addVarsToScope(parent, counter);
    if ( cons != null )
      counter = cons.addVarsToScope(parent, counter);
    return counter;
  }

  public abstract Vertex constructIntermediateGraph(Vertex cs);

  /**
   * Delegates to the variable first, then to the constant; with neither set it reports a bug and
   * returns an empty vertex.
   */
  public Vertex constructIntermediateParameter(Vertex cs) {
    if ( var != null )
      return var.constructIntermediateParameter(cs);
    else if ( cons != null )
      return cons.constructIntermediateParameter(cs);
    else {
      bug("A parsed argument is neither a variable nor a constant.");
      return new NullVertex();
    }
  }

  public abstract boolean equals(Object o);

  public abstract int hashCode();

  /**
   * Opens the tag and writes the datatype. When a constant exists, closing the element is left to
   * the constant's displayXML, which receives the tag name; otherwise the tag is closed with "/>"
   * after any variable output.
   */
  public void displayXML(StringBuilder sb, String ind, String tagName) {
    sb.append(ind).append('<').append(tagName);
    String nextInd = " " + ind;
    if ( datatype != null )
      sb.append(" datatype=\"").append(datatype).append('"');
    if ( var != null ) {
      var.displayXML(sb,nextInd);
    }
    if ( cons != null )
      cons.displayXML(sb,nextInd,tagName);
    else
      sb.append("/>\n");
  }

  public void display(StringBuilder sb, String ind) {
    sb.append(ind);
    if ( var != null )
      var.display(sb,"");
    else if ( cons != null )
      cons.display(sb,"");
    else
      sb.append("Invalid");
  }
}
