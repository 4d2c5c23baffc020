package com.beldevel.bvr.compile;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.CompareVertex;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.RootVertex;
import com.beldevel.bvr.vertex.RuleForm;
import com.beldevel.bvr.vertex.TripleVertex;
import com.beldevel.bvr.vertex.UpdateVertex;
import com.beldevel.bvr.vertex.VarVertex;
import com.beldevel.bvr.vertex.Vertex;

/**
 * Holder for triple elements while parsing.
 *
 */
public class ParsedTriple extends ParsedClause
{
    // The subquery containing this triple, if any
    private ParsedSubquery containingSubquery = null;

    // The slots in this triple
    private ParsedSlot subject = null;
    private ParsedSlot predicate = null;
    private ParsedSlot object = null;

    // The type of triple this is (based upon its context)
    private TripleContext type;

    /**
     * @param p the parser that is using this
     * @param tripleContainer the object containing this triple
     */
    public ParsedTriple(BaseParser p, ParsedSubquery tripleContainer)
    {
        super(p);
        containingSubquery = tripleContainer;
        // A triple created inside a subquery is always a pattern-match, so its slots record this
        // triple rather than an update function.
        type = TripleContext.MATCH;
    }
    
    /**
     * @param p the parser that is using this
     * @param t the type of the triple
     */
    public ParsedTriple(BaseParser p, TripleContext t)
    {
        super(p);
        containingSubquery = null;
        // With no containing subquery, the context alone decides whether the slots become
        // pattern-match terms or update arguments.
        type = t;
    }
    
    /**
     * @param p the parser that is using this
     * @param s the subject slot of the triple
     * @param a the predicate slot of the triple
     * @param o the object slot of the triple
     * @param t the type of the triple
     * @param tripleContainer the object containing this triple
     */
    public ParsedTriple(
        BaseParser p, 
        ParsedSlot s,
        ParsedSlot a,
        ParsedSlot o,
        TripleContext t,
        ParsedSubquery tripleContainer)
    {
    	super(p);
        containingSubquery = tripleContainer;
        // The type must be set before the slots. setSlot reads it to decide how to treat
        // existential variables and which usage to record on each slot.
        type = t;
        setSlot(s);
        setSlot(a);
        setSlot(o);
    }

    /*
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {      
        // Clone the superclass part, which is everything but the slots.
        ParsedTriple t = (ParsedTriple)super.clone();
        
        // Clone the slots.
        t.subject = subject != null ? (ParsedSlot)subject.clone() : null;
        // The slots are cloned one by one so that editing a slot of the copy does not touch this
        // triple's slots. A slot that is still null stays null.
        t.predicate = predicate != null ? (ParsedSlot)predicate.clone() : null;
        t.object = object != null ? (ParsedSlot)object.clone() : null;       
        return t;
    }
    
    public ParsedSubquery getContainingSubqueryElement()
    {
        return containingSubquery;
    }

    /**
     * Get the type, i.e. the context, of this triple.
     * @return the type, context, of this triple.
     */
    public TripleContext getType()
    {
        return type;
    }

    /**
     * Get a particular slot of the triple.
     *
     * @param p the position in the triple of the slot to be retrieved
     * @return the specified slot of the triple
     */
    public ParsedSlot getSlot(SlotPosition p)
    {
        // A slot that has not been set yet comes back as null, the same as an unrecognised
        // position.
        ParsedSlot result;

        switch (p)
        {
        case SUBJECT:   result = subject;   break;
        case PREDICATE: result = predicate; break;
        case OBJECT:    result = object;    break;
        default:        result = null;      break;
        }

        return result;
    }

    /**
     * Set the specified slot of this triple.
     *
     * @param s the slot object for this slot.
     */
    public void setSlot(ParsedSlot s)
    {
        // This check runs before the slot is stored. Only assert, retract and modify report an
        // existential variable; a pattern-match leaves it as it is.
        if (s.var != null && s.var.isExistential())
        {
            // An existential variable may not be used in an update.
            String errMsg = null;
            
            switch (type)
            {
            case ASSERT:
                errMsg = "an assertion";
                break;
            case RETRACT:
                errMsg = "a retraction";
                break;
            case MODIFY:
                errMsg = "a modification";
                break;
            default:
                // It's a pattern-match; allow it.
                break;
            }

            if (errMsg != null)
            {
                info( "The existential variable " +
                    s.var.getEntityName() + " was used in " +
                    errMsg +
                    ". It was changed to non-existential." );

                // Make the variable non-existential.
                s.var.existentialize( false );
            }
        }

        // A second slot for the same position reports an error but still replaces the earlier
        // slot, so the last one given is kept.
        switch (s.getSlotPosition())
        {
        case SUBJECT:
            if (subject != null)
            {
                error("A triple has more than one subject");
            }
            subject = s;
            break;

        case PREDICATE:
            if (predicate != null)
            {
                error("A triple has more than one predicate");
            }
            predicate = s;
            break;

        case OBJECT:
            if (object != null)
            {
                error("A triple has more than one object");
            }
            object = s;
            break;
            
        default:
            break;
        }

        // Update triples tag the slot with the update function's name. Pattern-match triples tag
        // it with this triple, so later checks can tell function arguments from triple members.
        switch (type)
        {
        case ASSERT:
            s.setFunctionInfo("assert");
            break;

        case RETRACT:
            s.setFunctionInfo("retract");
            break;

        case MODIFY:
            s.setFunctionInfo("modify");
            break;
            
        default:
            s.setTripleInfo(this);
            break;
        }
    }

    /*
     * @see com.beldevel.bvr.compile.ParsedElement#addVarsToScope(com.beldevel.bvr.util.EntityScope, int)
     */
    public int addVarsToScope(EntityScope<ParsedVar> vs, int pos)
    {
        // Numbering happens only when pos is positive. The triple takes pos, then subject,
        // predicate and object follow in that order. For example, pos 5 gives the triple 5, and
        // the slots continue from 6.
        if (pos > 0)
        {
            this.position = pos++;
        }

        if (subject != null)
        {
            pos = subject.addVarsToScope( vs, pos );
        }

        if (predicate != null)
        {
            pos = predicate.addVarsToScope( vs, pos );
        }

        if (object != null)
        {
            pos = object.addVarsToScope( vs, pos );
        }

        return pos;
    }

    /**
     * @return a newly allocated Fact from this triple, or null
     * if this triple is not completely defined, or any of its
     * slots contain a variable.
     */
    public Fact getFact()
    {
        // Any missing slot, or any slot whose value is not a constant, makes the result null.
        Expression s = null, a = null, o = null;

        if (subject != null)
            s = subject.getConstantValue();

        if (predicate != null)
            a = predicate.getConstantValue();

        if (object != null)
            o = object.getConstantValue();

        if ((s != null) && (a != null) && (o != null))
        {
            return new Fact( s.getValue(), a.getValue(), o.getValue() );
        }

        return null;
    }

    /**
     * Generate warnings if information is missing from this triple.
     */
    public void warnWhenIncomplete()
    {
        // Each missing slot is reported on its own, so an empty triple produces three errors.
        if (subject == null)
        {
            error("A triple has no subject");
        }

        if (predicate == null)
        {
            error("A triple has no predicate");
        }

        if (object == null)
        {
            error("A triple has no object");
        }
    }


    /*
     * @see com.beldevel.bvr.compile.ParsedClause#isComplete()
     */
    public boolean isComplete()
    {
        return (subject != null) && (predicate != null) && (object != null);
    }

    /*
     * @see com.beldevel.bvr.compile.ParsedClause#compile(com.beldevel.bvr.util.EntityScope)
     */
    public Clause compile(EntityScope<ParsedVar> vs)
    {
        Clause result;

        if (isComplete())
        {
            // A pattern-match compiles to an Atom. Every other context compiles to a function call
            // whose arguments are subject, predicate and object, in that order.
            if (type == TripleContext.MATCH)
            {
                // Compile an atom, because this is a pattern-match.
                result = new Atom(
                    subject.getExpression(),
                    predicate.getExpression(),
                    object.getExpression());
            }
            else
            {
                // Compile a function call, because this is an update.
                Expression[] parameters = new Expression[3];
                parameters[0] = subject.getExpression();
                parameters[1] = predicate.getExpression();
                parameters[2] = object.getExpression();

                switch (type)
                {
                case ASSERT:
                    result = new Call(RuleForm.assertFunction, parameters, false);
                    break;
    
                case RETRACT:
                    result = new Call(RuleForm.retractFunction, parameters, false);
                    break;
    
                case MODIFY:
                    result = new Call(RuleForm.modifyFunction, parameters, false);
                    break;
                    
                // Any context that is not one of the three update kinds is reported as an internal
                // bug and yields null.
                default:
                    bug("Attempt to compile an unrecognized kind of triple.");
                    result = null;
                    break;
                }
            }
        }
        else
        {
            // An incomplete triple compiles to null after the error, so callers must allow for a
            // null clause.
            error("Attempt to compile a triple that is incomplete.");
            result = null;
        }

        return result;
    }

    /*
     * @see com.beldevel.bvr.compile.ParsedElement#traverse(com.beldevel.bvr.util.Visitor)
     */
    public void traverse(Visitor<ParsedElement> v)
    {
        v.visit( this );

        if (subject != null)
            subject.traverse( v );

        if (predicate != null)
            predicate.traverse( v );

        if (object != null)
            object.traverse( v );
    }
    
    /*
     * @see com.beldevel.bvr.compile.ParsedElement#constructIntermediateGraph(com.beldevel.bvr.vertex.Vertex)
     */
    public Vertex constructIntermediateGraph(Vertex parent)
    {
        // An incomplete triple produces the null vertex.
        if (!isComplete())
        {
            // A NullVertex is returned instead of null so that callers can keep chaining vertices.
            bug("Attempt to compile an incomplete triple.");
            return new NullVertex();
        }
        
        if (type == TripleContext.MATCH)
        {
            // A pattern-match triple must hang directly from the root vertex.
            if (!(parent instanceof RootVertex))
            {
            	bug("The parent vertex of a triple is not the root of the rete network");
                return new NullVertex();
            }

            RootVertex root = (RootVertex)parent;
            
            // Get vars for the slots.
            final int SUBJ = SlotPosition.SUBJECT.ordinal();
            final int PRED = SlotPosition.PREDICATE.ordinal();
            final int OBJ = SlotPosition.OBJECT.ordinal();
            
            // These arrays are indexed by SlotPosition ordinal. The loop below covers every
            // SlotPosition value, so the enum must have exactly three values with ordinals 0 to 2.
            ParsedVar[] varDefns = new ParsedVar[3];
            VarVertex[] vertices = new VarVertex[3];
            
            // Get the variables used in this triple.
            varDefns[SUBJ] = subject.getVar();
            varDefns[PRED] = predicate.getVar();
            varDefns[OBJ] = object.getVar();
            
            // Create a variable vertex for each slot that holds a variable.
            for (SlotPosition pos : SlotPosition.values())
            {
                int index = pos.ordinal();
                ParsedVar varDefn = varDefns[index];
                // A slot with no variable, such as a constant, leaves a null entry, and that null
                // is passed to the TripleVertex.
                if (varDefn != null)
                {
                    vertices[index] =
                        varDefn.constructIntermediateSlot(pos);
                }
            }
            
            // Create the vertex for the pattern-match atom itself.
            TripleVertex tvertex = new TripleVertex(
                vertices[SlotPosition.SUBJECT.ordinal()],
                vertices[SlotPosition.PREDICATE.ordinal()],
                vertices[SlotPosition.OBJECT.ordinal()],
                root);
            
            // Generate intermediate vertices for expressions: object,
            // then subject, then predicate.
            Vertex oVertex = object.constructIntermediateGraph(tvertex);
            // Each call takes the vertex returned by the previous call as its parent. The result
            // is one chain, and pVertex is its tip, where the comparisons attach.
            Vertex sVertex = subject.constructIntermediateGraph(oVertex);
            Vertex pVertex = predicate.constructIntermediateGraph(sVertex);
            
            // Generate intermediate vertices for var comparisons.
            ParsedVar sVarDefn = subject.getVarDefn();
            ParsedVar pVarDefn = predicate.getVarDefn();
            ParsedVar oVarDefn = object.getVarDefn();
            
            // Add comparisons for slots that share a variable.
            Vertex current = pVertex;
            // If all three slots share one variable, two comparisons cover it: subject with
            // predicate, then predicate with object. Otherwise at most one pair can match. Slots
            // without a variable are never compared.
            if (sVarDefn != null && sVarDefn == pVarDefn)
            {
                current = new CompareVertex(SlotPosition.SUBJECT,
                    SlotPosition.PREDICATE, current);
                if (pVarDefn == oVarDefn)
                {
                    current = new CompareVertex(SlotPosition.PREDICATE,
                        SlotPosition.OBJECT, current);
                }
            }
            else if (sVarDefn != null && sVarDefn == oVarDefn)
            {
                current = new CompareVertex(SlotPosition.SUBJECT,
                    SlotPosition.OBJECT, current);
            }
            else if (pVarDefn != null && pVarDefn == oVarDefn)
            {
                current = new CompareVertex(SlotPosition.PREDICATE,
                    SlotPosition.OBJECT, current);
            }

            // Done.
            return current;
            
        }
        else
        {
            // Build parameter vertices for each of the slots.
            Vertex[] targetExprVertices = new Vertex[3];
            // All three parameter vertices are resolved against the same parent, so a variable
            // bound upstream is reused in every slot.
            targetExprVertices[SlotPosition.SUBJECT.ordinal()] =
                subject.constructIntermediateParameter( parent );
            targetExprVertices[SlotPosition.PREDICATE.ordinal()] =
                predicate.constructIntermediateParameter( parent );
            targetExprVertices[SlotPosition.OBJECT.ordinal()] =
                object.constructIntermediateParameter( parent );
            
            UpdateVertex result = null;
           

            switch (type)
            {
            // The flag passed to UpdateVertex is true for an assertion and false for a retraction.
            case ASSERT:
                result = new UpdateVertex(
                    true, targetExprVertices, parent );
                break;
    
            case RETRACT:
                result = new UpdateVertex(
                    false, targetExprVertices, parent );
                break;
    
            case MODIFY:
                {
                    // Create an update vertex for retraction.
                    Vertex[] retractTargetVertices = new Vertex[2];
                    // The retraction gets a two-element array holding only the subject and
                    // predicate vertices. This relies on SUBJECT and PREDICATE having ordinals 0
                    // and 1.
                    retractTargetVertices[SlotPosition.SUBJECT.ordinal()] =
                        targetExprVertices[SlotPosition.SUBJECT.ordinal()];
                    retractTargetVertices[SlotPosition.PREDICATE.ordinal()] =
                        targetExprVertices[SlotPosition.PREDICATE.ordinal()];

                    // The assertion is built with the retraction as its parent, so the retraction
                    // comes first in the chain.
                    Vertex retractVertex = new UpdateVertex(
                        false, retractTargetVertices, parent );
    
                    // Create an update vertex for assertion.
                    Vertex assertVertex = new UpdateVertex(
                        true, targetExprVertices, retractVertex );
    
                    // The vertex returned is that of the assertion.
                    result = (UpdateVertex)assertVertex;
                }
                break;
                
            // Any other context produces a null result.
            default:
                break;
            }
            return result;
        }
    }
    
    /**
     * If both triples use the same set of values, return true.
     * 
     * @param o the other triple
     * @return whether or not that's the case
     */
    public boolean equals( Object o )
    {
        // An incomplete triple is never equal to anything. Complete triples must have the same
        // type and pairwise-equal slots.
        if (o == null || !(o instanceof ParsedTriple))
        {
            return false;
        }
        
        if (!isComplete())
        {
            return false;
        }
        
        ParsedTriple other = (ParsedTriple)o;
        
        return
            this.type == other.type 
                && this.subject.equals( other.subject )
                && this.predicate.equals( other.predicate )
                && this.object.equals( other.object );
    }
    
    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Incomplete triples all hash to 0. The slots are mixed in order, so swapping subject and
        // object usually changes the hash. For example, with type ordinal 0 the first step gives
        // hash = ~subject.hashCode().
        if (!isComplete())
        {
            return 0;
        }
        
        int hash = type.ordinal();
        
        // Tweak things up a bit.
        hash ^= ~((hash << 11) ^ subject.hashCode() ^ (hash >>> 5));
        hash ^= hash << 7 ^ predicate.hashCode() ^ (hash >>> 3);
        hash ^= ~((hash << 11) ^ object.hashCode() ^ (hash >>> 5));
        
        return hash;
    }
    
    public void displayXML(StringBuilder xml, String indent)
    {
        
        // An incomplete triple writes no XML at all.
        if (!isComplete())
        {
            return;
        }
        
        xml.append(indent).append("<bvr:triple>\n");
        
        // Display the subject, predicate, and object.
        String subIndent = ' ' + indent;
        // Each slot is indented one space deeper than the triple element.
        subject.displayXML( xml, subIndent );
        predicate.displayXML( xml, subIndent );
        object.displayXML( xml, subIndent );
        
        xml.append(indent).append("</bvr:triple>\n");
    }

    /**
     * Spit out a string representation.
     *
     * @param str the builder to write to
     */
    public void display(StringBuilder str)
    {
        // Missing slots print as "null", so the output always shows three positions.
        str.append('[');

        if (subject != null)
            subject.display( str, " " );
        else
            str.append(" null");

        if (predicate != null)
            predicate.display( str, " " );
        else
            str.append(" null");

        if (object != null)
            object.display( str, " " );
        else
            str.append(" null");

        str.append(" ]");
    }

    /*
     * @see com.beldevel.bvr.compile.ParsedElement#display(java.lang.StringBuilder, java.lang.String)
     */
    public void display(StringBuilder str, String indent)
    {
        str.append(indent);
        if (isComplete())
        {
            str.append("Triple of type ").append(type).append('\n');

            // Each nesting level adds two spaces.
            String newIndent = "  " + indent;
            subject.display( str, newIndent );
            predicate.display( str, newIndent );
            object.display( str, newIndent );
        }
        else
        {
            str.append("Incomplete triple\n");
        }
    }
}
