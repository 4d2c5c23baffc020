package com.beldevel.bvr.compile;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.query.Subquery;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Level;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.ExistsVertex;
import com.beldevel.bvr.vertex.JoinVertex;
import com.beldevel.bvr.vertex.NotJoinVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.SideVertex;
import com.beldevel.bvr.vertex.SubqueryVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * This implements subqueries during compilation into a Subquery or the negations
 * thereof.  It consists of a variable declaration scope and a series of
 * triples, calls and other subqueries.
 */
public class ParsedSubquery extends ParsedClause
{

  // The following is the immediate containing subquery, if it exists.  It can
  //  be null, if it corresponds to the toplevel query.
  protected ParsedSubquery parent = null;

  // Triples, subqueries, and calls in the order in which they were added.
  protected List<ParsedClause> clauses = new ArrayList<ParsedClause>();

  // The variable occurrences found in the clauses by finishSubquery.
  protected List<ParsedVar> variables = new ArrayList<ParsedVar>();

  // The scope of variables declared in this or enclosing subqueries.
  protected EntityScope<ParsedVar> scope;

  private boolean existential = false;
  private boolean dynamic = false;

  public ParsedSubquery(
      BaseParser aParser,
      boolean isExistential, Attributes attr,
      ParsedSubquery psq)
  {
    super(aParser);
    existential = isExistential;
    parent = psq;
    // Chaining to the parent's scope makes variables declared in enclosing subqueries visible
    // here.
    if (parent != null)
      scope = new EntityScope<ParsedVar>(parent.scope);
    else
      scope = new EntityScope<ParsedVar>();
    String lit = AttrName.DYNAMIC.getValue(attr);
    // A missing dynamic attribute, or an unreadable one (which is also reported), falls back to
    // the parser's default.
    Boolean b = null;
    if (lit != null)
    {
      b = Level.booleanOf(lit);
      if (b == null)
        error(
           "The dynamic attribute must specify yes/no or true/false.");
    }
    if (b != null)
      dynamic = b;
    else
      dynamic = aParser.defaultDynamicNegation;
  }

  @Override
  public Object clone()
  {
    ParsedSubquery result = (ParsedSubquery) super.clone();
    result.existential = existential;
    result.dynamic = dynamic;
    // Deep clone the clauses.
    result.clauses = new ArrayList<ParsedClause>(clauses.size());
    for (ParsedClause clause : clauses)
      result.clauses.add((ParsedClause) clause.clone());
    // Deep clone the variables.
    result.variables = new ArrayList<ParsedVar>(variables.size());
    for (ParsedVar var : variables)
      result.variables.add((ParsedVar) var.clone());
    return result;
  }

  public ParsedSubquery getContainingSubqueryElement()
  {
    return parent;
  }

  public void add(ParsedTriple ptr)
  { clauses.add(ptr); }

  public void add(ParsedCall pc)
  {
    clauses.add(pc);
  }

  public void add(ParsedSubquery psq)
  { clauses.add(psq); }

  /**
   * This indicates whether the subquery contains any information.
   */
  public boolean isEmpty()
  { return clauses.isEmpty(); }


  /**
   * Entries are appended, so a second call duplicates them. Traversal also reaches variables
   * inside nested subqueries and calls.
   */
  public void finishSubquery()
  {
    // Collect the variables occurring in the clauses.
    Visitor<ParsedElement> v = new Visitor<ParsedElement>()
    {
      @Override
      public boolean visit(ParsedElement pe)
      {
        if (pe instanceof ParsedVar)
          variables.add((ParsedVar) pe);
        return true;
      }
    };
    for (ParsedClause pc : clauses)
      pc.traverse(v);
  }

  @Override
  public int addVarsToScope(EntityScope<ParsedVar> map, int position)
  {
    // Only a positive position is recorded; this subquery takes it and its clauses continue from
    // the next one. For example, 5 gives this subquery 5 and the first clause 6. A position of 0
    // leaves every clause unnumbered.
    if (position > 0)
      this.position = position++;
    if (map == null)
      return position;
    // A nested scope for the variables of this subquery.
    EntityScope<ParsedVar> varMap = new EntityScope<ParsedVar>(map);
    for (ParsedClause pc : clauses)
      position = pc.addVarsToScope(varMap, position);
    return position;
  }

  @Override
  public Clause compile(EntityScope<ParsedVar> map)
  {
    if (map == null)
    {
      bug("A mapping from variables names to their declarations is null.");
      return null;
    }
    // The compiled clauses keep the order in which they were added.
    Clause[] before = new Clause[clauses.size()];
    int i = 0;
    for (ParsedClause pc : clauses)
      before[i++] = pc.compile(map);
    return new Subquery(before, existential);
  }

  @Override
  public void traverse(Visitor<ParsedElement> v)
  {
    v.visit(this);
    for (ParsedClause pc : clauses)
      pc.traverse(v);
    return;
  }

  /**
   * This builds the vertex chain for the subquery, ending in an exists or
   * a not-join vertex.
   *
   * @param before   the vertex the subquery is attached to.
   * @return         The vertex at the end of the chain.
   */
  @Override
  public Vertex constructIntermediateGraph(Vertex before)
  {
    if (clauses.size() == 0)
    {
      error("A subquery cannot be empty.");
      // An empty subquery adds nothing to the chain; a NullVertex stands in only when there is no
      // chain at all.
      return before == null ? new NullVertex() : before;
    }
    // If every clause is a call other than bind, the subquery becomes a
    //   single boolean call.
    int callCount = 0;
    for (ParsedClause pc : clauses)
    {
      // Bind is excluded because it binds a variable and acts like a join, not a test.
      if (pc instanceof ParsedCall
         && ! "bind".equals(pc.getDepiction()))
      {
         ++callCount;
      }
    }
    // When every clause is a non-bind call, the subquery folds into a single booleanAnd call
    // (exists) or booleanNot call (not) that nests each call. The cast holds because only
    // ParsedCall clauses were counted.
    if (callCount == clauses.size())
    {
      ParsedCall newPC = null;
      ParsedSubquery psq = getContainingSubqueryElement();
      if (existential)
        newPC = new ParsedCall(parser, "booleanAnd", null, true, psq);
      else
        newPC = new ParsedCall(parser, "booleanNot", null, true, psq);
      for (ParsedClause pc : clauses)
        newPC.nestCall((ParsedCall) pc);
      return newPC.constructIntermediateGraph(before);
    }
    else if (callCount >= 2)
    {
      info("It might be more efficient to use the boolean functions "
        + " booleanNot and booleanAnd.");
    }
    Vertex innerBefore = before;
    Vertex sourceChain = before;
    // From here on, before must be non-null.
    RootVertex sourceRoot = before.getRoot();
    int joinVertexCount = 0;
    boolean firstTriple = true;
    for (ParsedClause pc : clauses)
    {
      // Each triple is built from the source root and joined to the chain so far through side
      // vertices 3 and 4.
      if (pc instanceof ParsedTriple)
      {
        if (firstTriple)
        {
          SideVertex inSide = new SideVertex(3, sourceChain);
          Vertex calcEnd = pc.constructIntermediateGraph(sourceRoot);
          SideVertex outSide = new SideVertex(4, calcEnd);
          sourceChain = innerBefore = new JoinVertex(inSide, outSide);
          firstTriple = false;
          ++joinVertexCount;
        }
        else
        {
          SideVertex inSide = new SideVertex(3, sourceChain);
          Vertex calcEnd = pc.constructIntermediateGraph(sourceRoot);
          SideVertex outSide = new SideVertex(4, calcEnd);
          innerBefore = new JoinVertex(inSide, outSide);
          sourceChain = innerBefore;
          ++joinVertexCount;
        }
      }
      else if (pc instanceof ParsedCall)
      {
        // Calls extend the chain directly. Only bind adds to the join count.
        sourceChain = innerBefore =
               pc.constructIntermediateGraph(sourceChain);
        if ("bind".equals(pc.getDepiction()))
          // Bind is a join vertex of sorts.
          ++joinVertexCount;
      }
      else if (pc instanceof ParsedSubquery)
        sourceChain = innerBefore =
              pc.constructIntermediateGraph(innerBefore);
      else
        error("Unrecognized clause in a subquery.  It was ignored.");
    }
    SideVertex inSide = new SideVertex(3, before);
    SideVertex outSide = new SideVertex(4, innerBefore);
    // The loop sets only the bit at joinVertexCount. For example, two triples and a bind give a
    // count of 3, so only bit 3 is set.
    BitSet sourceSet = new BitSet(joinVertexCount + 1);
    for (int i = joinVertexCount; i <= joinVertexCount; ++i)
      sourceSet.set(i);
    SubqueryVertex result = null;
    // The dynamic flag matters only for a not-join; an exists vertex ignores it.
    if (existential)
      result = new ExistsVertex(inSide, outSide, sourceSet);
    else
      result = new NotJoinVertex(dynamic, inSide, outSide, sourceSet);
    return result;
  }

  @Override
  public void displayXML(StringBuilder sb, String indent)
  {
    sb.append(indent).append('<');
    if (existential)
      sb.append("bvr:exists");
    else
      sb.append("bvr:not");
    if (dynamic)
      sb.append(" dynamic=\"true\"");
    else
      sb.append(" dynamic=\"false\"");
    // Currently we ignore scope.
    sb.append(">\n");
    // Nested clauses are indented one more space than this element.
    String more = " " + indent;
    for (ParsedClause pc : clauses)
      pc.displayXML(sb, more);
    sb.append(indent).append("</");
    if (existential)
      sb.append("bvr:exists");
    else
      sb.append("bvr:not");
    sb.append(">\n");
  }

  @Override
  public void display(StringBuilder sb, String indent)
  {
    sb.append(indent);
    if (existential)
      sb.append("Exists\n");
    else if (dynamic)
      sb.append("Dynamic Not\n");
    else
      sb.append("Static Not\n");
    String more = "  " + indent;
    for (ParsedClause pc : clauses)
      pc.display(sb, more);
  }

  @Override
  public java.lang.String toString()
  {
    StringBuilder sb = new StringBuilder();
    display(sb, "");
    return sb.toString();
  }
}
