package com.beldevel.bvr.thing;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Asset
 * Abstract Thing for resources (as opposed to Data), i.e., Assets.
 * An Asset is always bound, so it can be part of a query expression as is.
 */
public abstract class Asset extends Thing {

        /************************************************
         Constructor
         ************************************************/
         
         
    Asset() {  
    }


        /************************************************
         Interface
         ************************************************/

    public abstract ThingType getType();


    /**
     * Callers tell Assets from Data by which of these two returns non-null.
     */
    public Asset toAsset() { return this; }
    public Data toData() { return null; }

    public abstract String getURI(ThingFactory fact);


    public abstract String toString();
    
    
    /**
     * Return related value(s), if any, i.e., itself
     * @return the value(s)
     */
    public Thing getValue() {
        // An Asset is its own value, so every getValue overload returns this whatever the
        // argument.
        return this;
    } 
     
    
    /**
     * Return related value(s), if any, i.e., itself
     * @param var (for Property)
     * @return its value(s)
     */
    public Thing getValue(Token var) {
        return this;
    } 

	/**
	 * Return related value(s) (if a Property, its value(s)), if any, given a binding to related variables
     * @param binding current binding (unused)
	 * @return its value(s)
	 */
	public Thing getValue(Binding binding) {
        return this;
	}


	/**
	 * Return priority of this query; bound
     * @param binding current binding (unused)
	 * @return the priority
	 */
	public ClausePriority getPriority(Binding binding) {
        // There are no variables to bind, so the clause is always BOUND.
        return ClausePriority.BOUND;
	}


    
    /**
     * Replace free variables
     * @param sub to use
     * @return new expr or same
     */    
    public Expression replaceVars(Substitution sub) {
        // There is nothing to substitute, so the same instance is returned.
        return this;
    }
    

    /**
     * Check this expression or sub-expression for free variables.
     * @param binding for current values 
     * @return presence thereof
     */
    public boolean hasFreeVariables(Binding binding) {
        return false;
    }
    

    /**
     * Map free variables to status; an Asset has none
     * @param freeVariables map to add to (left unchanged)
     */
    public void mapVariableNames(Map<EntityName,Expression> freeVariables) {
    }


    /**
     * Traverse free variables and add to query (binding) traversal
     * @param visitor collects names
     */
    public void queryEvalTraversal(Visitor<EntityName> visitor) {
    }
    
    

    /************************************************
     Core methods
     ************************************************/



    /**
     * Comparison is not defined for resources.
     * @param  thing
     * @return never returns normally
     * @throws Exception always
     */
    public int compareTo(Thing thing) throws Exception {
        // Assets are unordered. Any sort or comparison over mixed Things must keep Assets out or
        // handle this exception.
        throw new Exception("The compareTo method is not defined for resources.");
    }

    public boolean equivalent(Thing thing) {
        if (this == thing)
            return true;
        // Only other Assets can match, so Data is never equivalent to an Asset.
        if (thing == null || !(thing instanceof Asset))
            return false;
        // The identifiers are compared with ==, not equals().
        return (this.identifier == thing.identifier);
    }

    /**
     * Return the equivalence value of a resource
     * @return the value for this
     */
    public int equivalentCode() {
        // This must stay consistent with equivalent: Assets that are equivalent need equal codes.
        return this.hashCode();
    }
    


	/**
	 * Document display.
	 * @param builder to append to
	 * @param indent to precede each line with
	 */
	public void display(StringBuilder builder, String indent) {
        builder.append(indent).append(this.toString());
    }


}
