/*
 * Represents an individual given as a subject whose attribute name/value pairs become triples.
 * instantiateTriples builds these lazily, reusing a copy of this element in the subject slot of
 * each one. Hashing then walks the resulting triples by iterating over this object.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.SlotPosition;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * This implements a set of triples for a subject.
 */
public class ParsedSubject extends ParsedIndividual
{
  public ParsedSubject(BaseParser aParser, String lang, Attributes attr,
                       TripleContext who, ParsedSubquery psq)
  {
    super(aParser, lang, attr, null, who, psq);
  }

  @Override
  public Object clone()
  {
    return (ParsedSubject) super.clone();
  }

  @Override
  public ParsedIndividual getSubject()
  { return this; }

  @Override
  protected void instantiateTriples()
  {
    // Runs at most once, because later calls keep the existing list; with no attributes the list
    // stays null.
    if (triples != null)
      return;
    if (attrNameToValue == null)
      return;
    triples = new ArrayList<ParsedTriple>(2);
    for (String attrName : attrNameToValue.keySet())
    {
      String attrVal = attrNameToValue.get(attrName);
      // Each non-null attribute name yields one triple, with the predicate taken from the name and
      // the object from its value, both given the subject's starting line in place of the
      // placeholder 1.
      if (attrName != null)
      {
        // A separate copy is made for each triple so that setting its slot position leaves this
        // element unchanged.
        ParsedSlot subject = (ParsedSlot) this.clone();
        subject.setSlotPosition(SlotPosition.SUBJECT);
        ParsedSlot attr = new ParsedSlot(parser, attrName, 1, SlotPosition.PREDICATE);
        attr.startingLine = subject.startingLine;
        ParsedSlot val = new ParsedSlot(parser, attrVal, 1, SlotPosition.OBJECT);
        val.startingLine = subject.startingLine;
        triples.add(new ParsedTriple(parser, subject, attr, val,
                                           tripleType, containingSubquery));
      }
    }
    return;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null  ||  ! (obj instanceof ParsedSubject))
      return false;
    return super.equals(obj);
  }

  @Override
  public int hashCode()
  {
    // Alternates two mixing formulas over the triples in iteration order, so reordering them
    // changes the hash, and no triples give 1. For a first triple hashing to 0, result = 1 ^ ~(32
    // ^ 0) = -34.
    int result = 1;
    {
      boolean skip = false;
      for (ParsedTriple pt : this)
      {
        if (skip)
          result = (result ^ ((result << 11) ^ pt.hashCode() ^ (result >>> 7)));
        else
          result = (result ^ ~((result << 5) ^ pt.hashCode() ^ (result >>> 3)));
        skip = !skip;
      }
    }
    return result;
  }

  @Override
  public void display(StringBuilder sb, String indent)
  {
    sb.append(indent).append("Subject").append('\n');
    super.display(sb, indent + "  ");
  }

}
