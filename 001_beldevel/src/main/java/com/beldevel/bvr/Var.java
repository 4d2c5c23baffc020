package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Entity;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Represents a variable in an Expression.
 */
public class Var implements Entity, Expression, Comparable<Var> {
	private EntityName entity; // variable's name
	private boolean isExistential = false;
	private boolean isAnonymous = false;


	/**
	 * A null name makes the variable anonymous and existential, whatever the flags say.
	 */
	public Var(EntityName entityObj, boolean isExistential, boolean isAnonymous) {
		if (entityObj == null) {
			this.isAnonymous = true;
			this.isExistential = true;
			this.entity = new EntityName();
		}
		else {
			this.entity = entityObj;
			this.isExistential = isExistential;
			this.isAnonymous = isAnonymous;
		}
	}

	/**
	 * A null or empty name makes the variable anonymous, and "_" makes it existential and
	 * anonymous.
	 */
	public Var(String entityName, boolean isExistential, boolean isAnonymous) {
		// Checking for anonymous or existential variable
		if (entityName == null || entityName.length() == 0) {
			isAnonymous = true;
			entityName = null;
		} else if (entityName.equals("_")) {
			isExistential = true;
			isAnonymous = true;
			entityName = null;
		}

		// Existential always implies anonymous.
		if (isExistential) {
			isAnonymous = true;
		}

		this.isExistential = isExistential;
		this.isAnonymous = isAnonymous;
		this.entity = new EntityName(entityName);
	}

	public Var(String entityName) {
		this(entityName, false, false);
	}

	/**
	 * Returns the name of the Var.
	 * @return the name of the Var.
	 */
	public String getName() {
		return entity.toString();
	}

    /**
     * Returns the name of the Var as an EntityName.
     * @return the name of this Var as an EntityName.
     */
    public EntityName getEntityName() {
        return entity;
    }

	public boolean isExistential() {
		return isExistential;
	}
	/**
	 * Returns whether the variable was declared as anonymous.
	 * @return true if the Var is anonymous.
	 */
	public boolean isAnonymous() {
        return isAnonymous;
	};


	// ------------ methods from interface Expression  ----------- 

	public Thing getValue() {
		// Without a binding a variable has no value.
		return null;
	}

    public Thing getValue(Token token) {
        return null;
    }

    /**
     * Looks up this variable's binding once and returns the bound expression's own value, or null
     * when unbound.
     */
    public Thing getValue(Binding b) {

        if (b == null) 
        	return null;
        Expression expr = b.getBinding(this);
        return expr == null ? null : expr.getValue();
    }

	/**
	 * A bound variable is BOUND even if existential. EXIST applies only while unbound, and a null
	 * binding counts as FREE.
	 */
	public ClausePriority getPriority(Binding bindings) {
		if (bindings == null) {
			return ClausePriority.FREE;
		}
		else if (bindings.getBinding(this) != null) {
			return ClausePriority.BOUND;
		}
		else if (isExistential) {
			return ClausePriority.EXIST;
		}

		return ClausePriority.FREE;
	}

	public Expression replaceVars(Substitution substitution) {
		return substitution.replacement(this);
	}

	/**
	 * Determines if this Expression contains uninstantiated variables
	 * @param binding
	 * @return true if there are free variables in this Expression
	 */
	public boolean hasFreeVariables(Binding binding) {
        return binding == null || binding.getBinding(this) == null;
	}

	/**
	 * Adds expressions to the expression lookup from this Var.
	 * @param lookup contains the expressions used in the query
	 */
	public void mapVariableNames(Map<EntityName, Expression> lookup) {
		// A later Var with the same name replaces an earlier entry.
		lookup.put(entity, this);
	}

	/**
	 * Compares Vars by their EntityName.
	 * @return the result of comparing the EntityNames.
	 */
	public int compareTo(Var o) {
		return entity.compareTo(o.entity);
	}

	/**
	 * Two Vars are equal when their EntityNames compare as equal.
	 * @return true if obj is a Var with an equal name.
	 */
	public boolean equals(Object obj) {
		// Only the name is compared, so two Vars with the same name but different anonymous or
		// existential flags are equal.
		return (obj instanceof Var) && (this.compareTo((Var) obj) == 0);

	}


		/**
		 * Hash code is EntityName's hash code for all variables,
		 * including anonymous or existential ones, matching equals
		 * @return the Var's hash code.
		 */
		public int hashCode() {
			return entity.hashCode();
		}

    public void queryEvalTraversal(Visitor<EntityName> visitor) {
        visitor.visit(entity);
    }

	public void display(StringBuilder result, String indent) {
		result.append(indent).append("Variable ").append(entity).append('\n');
	}

	public String toString() {
		return entity.toString();
	}

	/**
	 * With a generated name of 0, the variable attribute is blank and anonVar is true regardless
	 * of the isAnonymous flag.
	 */
	public void displayXML(StringBuilder sb, String indent) {
		/*
		   The problem of how to define attributes in XML for
		   variable node is not obvious.  Here are some options:

		   1. use "variable" attribute as is and add "anonVar" 
	            attribute to differentiate between anon and other var
		   2. same as 1 but add "exVar" attribute
			  
		*/
		if (entity.getGeneratedName() == 0) {
			// assign blank to variable when a var 
			// doesn't have a code-generated temp name.  
            sb.append(" variable=\"\" anonVar=\"true\"");
		} else {
			sb.append(" variable=\"").append(entity).append("\" anonVar=\"");
			if (isAnonymous)
				sb.append("true");
			else 
				sb.append("false");
			sb.append('"');
		}

		if (isExistential)
			sb.append(" existentialVar=\"true\"");
		else
			sb.append(" existentialVar=\"false\"");
	}
}
