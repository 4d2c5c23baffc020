package com.beldevel.bvr.compile;

import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.util.Entity;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.EntityScope;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.VarVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for a variable element while parsing.
 *
 */
public class ParsedVar extends ParsedElement implements Comparable<ParsedVar>, Entity
{
    /**
     * This is set only when addVarsToScope receives a non-null scope.
     */
    private EntityScope<ParsedVar> varScope = null;

    // The variable name
    private EntityName entityName = null;

    // If this variable is declared in a triple, what is it?
    private ParsedTriple triple = null;
    // If this variable is used in a function call, which one?
    private String functionName = null;
    // If this variable is bound by a function call, is it?
    private boolean isBound = false;

    // Whether this variable is existential; null when not yet decided.
    private Boolean isExistential = null;

    // Whether this variable is anonymous; null when not yet decided.
    private Boolean isAnonymous = null;

    // The first occurrence of the variable.
    // In the first occurrence, this is equal to this object.
    // In later occurrences, it's a reference to the first occurrence.
    private ParsedVar definition = null;

    // List of occurrences of this variable.
    // It's null on non-initial occurrences.
    public List<ParsedVar> occurrences = null;
    
    /**
     * Construct from a name which may be empty or a "_".
     * @param p the parser that is using this
     * @param s the variable name
     */
    public ParsedVar(BaseParser p, String s)
    {
    	// A null or empty name gives an anonymous variable whose existential flag stays undecided.
    	// "_" gives one that is both existential and anonymous. In both cases the name is replaced
    	// by null.
    	super(p);
        // An empty name gives an anonymous variable; "_" gives an
        // anonymous existential variable.
        if ((s == null) || (s.length() == 0))
        {
            isAnonymous = Boolean.TRUE;
            s = null;
        }
        else if (s.equals( "_" ))
        {
            isExistential = Boolean.TRUE;
            isAnonymous = Boolean.TRUE;
            s = null;
        }

        // An existential variable is also anonymous.
        if ((isExistential != null) && isExistential)
        {
            isAnonymous = Boolean.TRUE;
        }

        // Otherwise, just create it as an EntityName.
        this.entityName = new EntityName( s );

        if (p.isFunction( s ))
        {
            info("A variable " + s +
                " has the same name as a function.");
        }
        
        if (p.isReservedTag( s ))
        {
            info("A variable " + s + " is the same as an element tag, " +
                "which can result in parsing ambiguities.");
        }
    }

    /**
     * Construct from an EntityName.
     * @param p the parser that is using this
     * @param name the variable name
     */
    public ParsedVar(BaseParser p, EntityName name)
    {
    	super(p);
        if (name == null)
        {
            // A null name is replaced by a fresh EntityName and the variable is marked anonymous.
            this.entityName = new EntityName();
            isAnonymous = Boolean.TRUE;
        }
        else
        {
            this.entityName = name;
        }

        final String nameStr = this.entityName.getSpecifiedName();
        
        // The clash checks against function names and element tags run only when the name was
        // specified.
        if (nameStr != null)
        {
            if (p.isFunction( nameStr ))
            {
                info("A variable " + nameStr +
                    " has the same name as a function.");
            }
            
            if (p.isReservedTag( nameStr ))
            {
                info("A variable " + nameStr + " is the same as an element tag, " +
                    "which can result in parsing ambiguities.");
            }
        }
    }

    /**
     * Construct an anonymous variable.
     * @param p the parser that is using this
     */
    public ParsedVar(BaseParser p)
    {
    	super(p);
        // The existential flag is left undecided, to be settled later by existentialize or
        // setDefinition.
        entityName = new EntityName();
        isAnonymous = Boolean.TRUE;
    }

    /*
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
    	ParsedVar result = (ParsedVar)super.clone();
    	return result;
    }

    /**
     * Set this variable's definition.
     * @param definition its definition
     */
    public void setDefinition(ParsedVar definition)
    {
        // A null definition, or the one already recorded, changes nothing. Passing this object
        // itself marks it as the first occurrence and leaves the occurrence lists alone.
        if ((definition == null) || (this.definition == definition))
        {
            return;
        }
        if (definition != this)
        {
            if (definition.occurrences == null)
            {
                definition.occurrences = new ArrayList<ParsedVar>();
            }
            definition.occurrences.add( this );

            // If this was itself a definition, its occurrences are re-pointed to the new
            // definition and its list is dropped. That way only one definer holds the list.
            if (this.occurrences != null)
            {
                for (ParsedVar pv : this.occurrences)
                {
                    pv.setDefinition( definition );
                }
                this.occurrences = null;
            }
            // This variable's flag wins if it is set, and it is pushed to the definition, where a
            // conflict is reported. Otherwise the definition's flag is copied here.
            if (isExistential != null)
            {
                definition.existentialize( isExistential );
            }
            else if (definition.isExistential != null)
            {
                this.existentialize( definition.isExistential );
            }
        }
        
        this.definition = definition;
    }

    /**
     * Return the definition of this variable.
     * @return its definition
     */
    public ParsedVar getDefinition()
    {
        return definition;
    }

    /**
     * Return whether this variable is bound.
     * @return whether it's bound
     */
    public boolean isBound()
    {
        return isBound;
    }

    /**
     * Mark this variable as bound.
     */
    public void setBinding()
    {
        isBound = true;
    }

    /**
     * Get the function that's using this variable.
     *
     * @return the name of the function that's using this variable.
     */
    public String getFunctionName()
    {
        return functionName;
    }

    /**
     * Get the triple that the variable is a part of, if any.
     *
     * @return the triple that this variable is a part of, or null if not part of one.
     */
    public ParsedTriple getTriple()
    {
        return triple;
    }

    /**
     * Determines whether this variable has no user-given name.
     *
     * @return true if the name of this variable was generated.
     */
    public boolean isNameless()
    {
        // A nonzero generated name means the user gave no name.
        return entityName.getGeneratedName() != 0;
    }

    /**
     * @return true if this variable is existential.
     */
    public boolean isExistential()
    {
        return isExistential != null && isExistential;
    }

    public void existentialize(boolean yes)
    {
        // The first decision sticks. A later conflicting call reports an error and keeps the first
        // value.
        if (isExistential != null)
        {
            if (isExistential != yes)
            {
                // Something declared this both existential and not,
                // depending on the context.
                error("The " + this.getDisplayName() + " is inconsistently" +
                    " declared to be both existential and non-existential.");
            }
        }
        else
        {
            isExistential = (yes ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * @return true if this variable is anonymous.
     */
    public boolean isAnonymous()
    {
        return isAnonymous != null && isAnonymous;
    }
    
    public void anonymize(boolean yes)
    {
        // Same rule as existentialize: the first decision sticks, and a conflict is only reported.
        if (isAnonymous != null)
        {
            if (isAnonymous != yes)
            {
                // Something declared this both anonymous and not,
                // depending on the context.
                error("The " + this.getDisplayName() + " is inconsistently" +
                    " declared to be both anonymous and non-anonymous.");
            }
        }
        else
        {
            isAnonymous = (yes ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    // From com.beldevel.bvr.util.Entity
    public EntityName getVarName()
    {
        return entityName;
    }
    
    public ParsedVar getVar()
    {
        return this;
    }

    /*
     * @see com.beldevel.bvr.compile.ParsedElement#addVarsToScope(com.beldevel.bvr.util.EntityScope, int)
     */
    public int addVarsToScope(EntityScope<ParsedVar> vs, int pos)
    {
        // Numbering follows the same rule as triples: only a positive pos is used and advanced. A
        // null scope skips registration and leaves getScope returning null.
        if (pos > 0)
        {
            this.position = pos++;
        }
        
        if (vs != null)
        {
            vs.add( this );
            varScope = vs;
        }

        return pos;
    }

    /**
     * @return the scope this variable was added to
     */
    public EntityScope<ParsedVar> getScope()
    {
        return varScope;
    }

    /**
     * If this variable is defined in one of the clauses, return true.
     * 
     * @param clauses the clauses
     * @param startIndex the start of the scan
     * @param afterEnd the clause after the last clause to scan
     * @return true if this variable is used only in the indicated clauses,
     * i.e. if it it contained in those clauses.
     */
    public boolean containedInClauses(List<ParsedClause> clauses, int startIndex, int afterEnd)
    {
    	// The definition covers occurrences.
    	ParsedVar definer = this.definition;
    	// The check starts from the definition, so every occurrence is tested, not just this one.
    	// A variable with no definition yet is never contained.
    	if (definer == null)
    	{
    		return false;
    	}
    	
    	if (!definer.isContainedInClauses(clauses, startIndex, afterEnd))
    	{
    		return false;
    	}
    	
    	if (definer.occurrences == null)
    	{
    		// There are no occurrences.
    		return true;
    	}
    	
    	// See whether the occurrences are contained in the clauses.
    	for (ParsedVar occurrence : definer.occurrences)
    	{
    		if (!occurrence.isContainedInClauses(clauses, startIndex, afterEnd))
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }

    private boolean isContainedInClauses(List<ParsedClause> clauses, int startIndex, int afterEnd)
    {
    	// An occurrence that is not in a triple, for example one used only as a function argument,
    	// never counts as contained.
    	if (triple == null)
    	{
    		// It's not in a triple.
    		return false;
    	}
    	
    	int i = 0;
    	// The range is [startIndex, afterEnd) by list position, and clauses are compared by
    	// identity. For example, startIndex 2 and afterEnd 4 test only the clauses at indexes 2
    	// and 3.
    	for (ParsedClause clause : clauses)
    	{
    		if (i >= afterEnd)
    		{
    			break;
    		}
    		else if (i >= startIndex)
    		{
    			// It is in the target range now.
    			if (triple == clause)
    			{
    				// This is the clause, so the variable is inside the range.
    				return true;
    			}
    		}
    		
    		++i;
    	}
    	
    	// It's not contained in the range.
    	return false;
    }

    /**
     * Indicate the triple that binds this variable.
     *
     * @param t a triple.
     */
    public void setTripleInfo(ParsedTriple t)
    {
        triple = t;
    }

    /**
     * Indicate the function that binds this variable.
     *
     * @param f a function name.
     */
    public void setFunctionInfo(String f)
    {
        functionName = f;
    }

    /**
     * Check the state of this variable for proper usage.
     *
     * @param curRuleMode the parsing state.
     */
    public void check(boolean curRuleMode)
    {
        // Collect information about this variable
        boolean isOriginal = definition == this;
        // The locals shadow the fields. Inside a function, "bound" means setBinding was called;
        // otherwise it means the variable sits in a triple.
        boolean isInFunction = functionName != null;
        boolean isBound = isInFunction ? this.isBound : triple != null;
        boolean isExistential = isExistential();

        if (isInFunction && isBound && isExistential)
        {
            // An existential and a bound value are incompatible.
            error("The existential " + this.getDisplayName() +
                " may not be bound to a value.");
        }

        if (isOriginal && isInFunction && !isBound)
        {
            // This is a function parameter that has never been used outside
            // of functions.  It should have been bound before - warn the user.
            info("The first occurrence of " + this.getDisplayName() +
                " is in a " + functionName + " function argument." +
                " It should be bound before being used." );
        }

        if (isInFunction && !isBound && isExistential)
        {
            // It is an existential value with no definition.
            error("The existential " + this.getDisplayName() +
                " may not be a parameter of a function.");
        }

        // curRuleMode is false while checking the action part of a rule.
        if (!curRuleMode && isExistential)
        {
            // It is an existential value in the action part.
            error("The existential " + this.getDisplayName() +
                " may not be in the action part of rule.");
        }

        // A variable that is neither in a triple nor bound by a function is always an error.
        if (!isInFunction && !isBound)
        {
            // This variable was not used correctly.
            // Perhaps spelling error or subject/predicate/object swap error?
            error("The " + this.getDisplayName() +
                " is neither in a triple nor in a function.");
        }
    }

    /**
     * @return the name of this variable
     */
    public EntityName getEntityName()
    {
        return entityName;
    }

    /**
     * Returns a printable form of the entity name: if it was provided by
     * the user - variable ?name, otherwise - string "unnamed variable".
     * @return a printable form of the entity name
     */
    public String getDisplayName()
    {
        // Generated names are never shown to the user; messages say "unnamed variable" instead.
        if (entityName.getGeneratedName() != 0)
        {
            return "unnamed variable";
        }
        else
        {
            return "variable " + entityName.toString();
        }
    }

    /**
     * Visitor-pattern compatible traverse method.
     *
     * @param v the Visitor
     */
    public void traverse(Visitor<ParsedElement> v)
    {
        v.visit( this );
    }

    /**
     * A variable is never a constant, so this returns null.
     * @return null
     */
    public Expression getConstantValue()
    {
        return null;
    }

    public Expression getExpression()
    {
        // All occurrences share the definition's single Var, which is created on the first call.
        // Its existential and anonymous flags are fixed at that moment, so later changes to the
        // flags are not reflected. Before a definition is set, each occurrence builds its own Var.
        if (this.definition == null)
        {
            return var != null ? var : (var = new Var(entityName, isExistential(), isAnonymous()));
        } else {
            return (definition.var != null) ? definition.var : (definition.var = new Var(definition.entityName, definition.isExistential(), definition.isAnonymous()));
        }
    }


    // Any particular var has one var stored here, including one for the definition.
    private Var var;

    /*
     * @see com.beldevel.bvr.compile.ParsedElement#constructIntermediateGraph(com.beldevel.bvr.vertex.Vertex)
     */
    public Vertex constructIntermediateGraph(Vertex parent)
    {
        // A variable adds no vertex of its own. It passes the parent through so the chain
        // continues, and a null parent becomes a NullVertex.
        return parent != null ? parent : new NullVertex();
    }
    
    /**
     * Construct an intermediate vertex for a parameter.
     * 
     * @param parentVertex the parent vertex.
     */
    public Vertex constructIntermediateParameter(Vertex parentVertex)
    {
        // The vertex the parent already holds for this name is reused if there is one. Otherwise a
        // new vertex marked BOUND is made.
        VarVertex result = parentVertex.getVariable( entityName );
        if (result == null)
        {
            result = new VarVertex(entityName, VarVertex.Step.BOUND, false);
        }
        
        return result;
    }

    /**
     * Construct an intermediate vertex for a slot.
     * 
     * @param slot which slot, i.e. how the "step" on the path
     * is described.
     */
    public VarVertex constructIntermediateSlot(SlotPosition slot)
    {
    	// An unrecognised position leaves the step null.
    	VarVertex.Step s = null;
    	
    	switch (slot)
    	{
    	case SUBJECT:
    		s = VarVertex.Step.SUBJECT;
    		break;
    		
    	case PREDICATE:
    		s = VarVertex.Step.PREDICATE;
    		break;
    		
    	case OBJECT:
    		s = VarVertex.Step.OBJECT;
    		break;
    	default: break;
    	}
    	
    	return new VarVertex(entityName, s, isExistential());
    }

    /*
     * @see java.lang.Comparable#compareTo(T)
     */
    public int compareTo(ParsedVar other)
    {
    	// A variable with a null name sorts before any other.
    	if (entityName == null)
    	{
    		// Consider null to be the lowest possible value.
    		return -1;
    	}
    	
    	if (other == null || other.entityName == null)
    	{
    		return 1;
    	}
    	
        return this.entityName.compareTo( other.entityName );
    }
    
    // Two variables are equal when they share the same definition.
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof ParsedVar))
        {
            return false;
        }
        
        // Variables are equal when they share the same definition object. Two variables that have
        // no definition yet are therefore equal to each other.
        return ((ParsedVar)obj).definition == definition;
    }
    
    /**
     * Return a hashcode based on the identity of the defining occurrence.
     * @return a hashcode
     */
    public int hashCode()
    {
        // The definer uses its identity hash and occurrences delegate to it, so equal variables
        // hash alike. An undefined variable reports a bug and hashes to 0.
        if (this == definition)
        {
            // This is the definition, so base the hashcode on the
            // identity of the object.
            return super.hashCode();
        }
        
        // There is a definition, so use its hashcode.
        if (definition == null)
        {
            StringBuilder msg = new StringBuilder( "Undefined " );
            display( msg, "" );
            bug(msg.toString());
            return 0;
        }
        else
        {
            return definition.hashCode();
        }
    }
    
    public void displayXML(StringBuilder xml, String indent)
    {
        // This writes attributes only, each starting with a space, into the enclosing element's
        // start tag. A null name writes no existentialVar attribute.
        if (entityName == null)
        {
            // This is an anonymous variable.
            xml.append(" variable=\"\" anonVar=\"true\"");
        }
        else
        {
            // A generated name is written as an empty name with anonVar set to true.
            if (entityName.getGeneratedName() != 0)
            {
                // It has no user-given name.
                xml.append(" variable=\"\" anonVar=\"true\"");
            }
            else
            {
                // It has a name.
                xml.append(" variable=\"").append(entityName).append("\" anonVar=\"");
                if (isAnonymous())
                {
                    // It can match anything.
                    xml.append("true");
                }
                else
                {   
                    xml.append("false");
                }
                xml.append('"');
            }

            if ( isExistential() )
            {
                xml.append(" existentialVar=\"true\"");
            }
            else
            {
                // existentialVar is always written.
                xml.append(" existentialVar=\"false\"");
            }
        }
    }

    /**
     * Describe this variable and its usage.
     */
    public void display(StringBuilder str, String indent)
    {
    	str.append(indent);
        if (isExistential())
        {
            str.append("existential ");
        }
        str.append(this.getDisplayName()).append(" at line ").append(this.startingLine);
        if (triple != null)
        {
            str.append(" in a triple");
        }
        else
        {
            if (functionName != null)
            {
                if (isBound)
                {
                    str.append( " bound by the " + functionName + " function" );
                }
                else
                {
                    str.append( " used by the " + functionName + " function" );
                }
            }
            else
            {
                str.append( " which is neither in triple nor function call" );
            }
        }

        // Nameless variables skip the occurrence summary.
        if (isNameless())
        {
            str.append('.');
        }
        else
        {
            // Only the definer reports a count, and a null list means no other occurrences. For
            // example, two occurrences print " used 2 times."
            if (definition == this)
            {
                if (occurrences == null)
                {
                    str.append( " never used again." );
                }
                else
                {
                    if (occurrences.size() == 1)
                    {
                        str.append( " used again once." );
                    }
                    else
                    {
                        str.append( " used " ).append(occurrences.size()).append( " times." );
                    }
                }
            }
            else
            {
                str.append( " defined elsewhere." );
            }
        }
        str.append('\n');
    }
}
