/*
 * Represents one position (subject, predicate or object) of a triple during compilation. It holds
 * either a variable or a constant, both inherited from ParsedArg, together with the slot position.
 * Graph construction delegates to whichever of the two is present, and passes the position only to
 * the constant. Equality, hashing and both display forms all take the position into account.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import org.xml.sax.Attributes;

/**
 * This implements a slot in a triple during compilation.
 */
public class ParsedSlot extends ParsedArg
{
  /**
   * Both constructors set this and report a bug when it is null; hashCode reads its ordinal, so it
   * must not be left null.
   */
  private SlotPosition slotPosition;

  public ParsedSlot(BaseParser aParser, Attributes attr, SlotPosition somePosition)
  {
    super(aParser, attr);
    if (somePosition == null)
      bug("Undefined position in a triple");
    slotPosition = somePosition;
  }

  public ParsedSlot(BaseParser aParser, java.lang.String varValue, int startLine,
                       SlotPosition defPos)
  {
    super(aParser, varValue, startLine);
    if (defPos == null)
      bug("Undefined position in a triple");
    slotPosition = defPos;
    // A slot built from a plain string carries no datatype, unlike one built from XML attributes.
    datatype = null;
  }

  @Override
  public Object clone()
  {
    return (ParsedSlot) super.clone();
  }

  public SlotPosition getSlotPosition()
  { return slotPosition; }

  public void setSlotPosition(SlotPosition sp)
  {  slotPosition = sp; }

  @Override
  public void setContent(StringBuilder text)
  { super.setContent(text); }

  public void setTripleInfo(ParsedTriple pt)
  {
    // Only a variable records the triple it appears in; a constant ignores this call.
    if (var != null)
      var.setTripleInfo(pt);
  }

  public void setFunctionInfo(String ruleURI)
  {
    if (var != null && ruleURI != null)
      var.setFunctionInfo(ruleURI);
  }

  @Override
  public Vertex constructIntermediateGraph(Vertex origin)
  {
    // A variable builds its own graph, while a constant needs the slot position to build a
    // comparison on the matching field. With neither present, the bug is reported and a NullVertex
    // is returned.
    if (var != null)
      return var.constructIntermediateGraph(origin);
    else if (cons != null)
      return cons.constructIntermediateComparison(origin, slotPosition);
    else
    {
      bug("A parsed slot is neither a variable nor a constant.");
      return new NullVertex();
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null || ! (o instanceof ParsedSlot))
      return false;
    ParsedSlot s = (ParsedSlot) o;
    if (slotPosition != s.slotPosition)
      return false;
    // Slots holding neither a variable nor a constant are never equal, not even to themselves.
    if (var != null)
      return var.equals(s.var);
    if (cons != null)
      return cons.equals(s.cons);
    return false;
  }

  @Override
  public int hashCode()
  {
    int result = var != null ? var.hashCode()
                 : cons != null ? cons.hashCode() : 0;
    // Mixes the content hash with the position so that equal content in different slots usually
    // hashes apart; for example, content hash 1 and ordinal 0 give (1<<11) ^ 0 ^ (1>>>7) = 2048.
    result = ((result << 11) ^ slotPosition.ordinal() ^ (result >>> 7));
    return result;
  }

  @Override
  public void displayXML(StringBuilder sb, String indent)
  {
    // The XML element is named after the position's string form, prefixed with bvr:.
    super.displayXML(sb, indent, "bvr:" + slotPosition.toString());
  }

  @Override
  public void display(StringBuilder sb, String indent)
  {
    sb.append(indent).append(slotPosition).append(" ==");
    super.display(sb, " ");
  }
}
