package com.beldevel.bvr.vertex;

import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.util.EntityName;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** This class holds the query form of a query.
 * 
 * The query form does not contain variable bindings and hence can be reused with
 * other queries. The form is used for both regular (top-level) queries and
 * embedded queries.
 *
 */
public class QueryForm {
	protected String name = null;
	protected Var[] variables;
	protected Clause[] clauses;
	protected SortOrder order = SortOrder.RANDOM;
		
	/**
	 * 
     * @param name the name of the query.
	 * @param clauses the clauses of the query.
	 * @param variables an array of the variables of the query in order of first
	 *        appearance in the clauses.
     * @param order the order in which results of query are to be returned.
	 */
	public QueryForm(final String name, final Clause[] clauses,
	                 final Var[] variables, final SortOrder order)
	{
		this.name = name;
		this.variables = variables;
		this.clauses = clauses;
		this.order = order;
	}
	
	/** Returns the name of the query.
	 * 
	 * @return the name of the query.
	 */
	public String getName() {
		return name;
	}
	
	/** Returns the sort order of the query.
	 * 
	 * @return the sort order of results of the query.
	 */
	public SortOrder getOrder() {
		return order;
	}
	
	/** Returns the clauses of the query.
	 * 
	 * The query consists of the variables resulting from the instantiation of
	 * these clauses.
	 * 
	 * @return a copy of the clauses of the query.
	 */
	public Clause[] getClauses() {
		// The array clone is shallow, so the Clause objects are still shared with this form.
		return clauses.clone();
	}
	
	/** Sets the variable names in the clauses of the query form.
	 * 
	 * The Clause mapVariableNames method is invoked on each clause of the form.
	 * 
	 * @param map a map from variable name to replacement expression.
	 */
	public void mapVariableNames(final Map<EntityName,Expression> map) {
		// The clauses are changed in place. Every TopQuery built from this form shares the same
		// clause array.
		for (Clause clause : clauses) {
			clause.mapVariableNames(map);
		}
	}
	
	/** Instantiates a query form from substitutions.
	 * 
	 * @param subst the substitution from variables to their replacements.
	 * 
	 * @return an instantiated query form without the variables whose
	 *         replacements aren't variables.
	 */
	public QueryForm replaceVars(final Substitution subst) {
		// make the instantiated query form
	    Set<Var> vars = new LinkedHashSet<Var>();
		// A variable is kept when its replacement is itself (compared by identity) or when it has
		// none. For example, with x and y where y is bound to a constant, the new form keeps only
		// x.
		for (int i = 0; i < variables.length; ++i) {
			Var variable = variables[i];
			Expression replacement = subst.replacement(variable);
		    if (replacement == variable || replacement == null) {
		    	vars.add(variable);
		    }
		}
		
		// This local array shadows the field.
		Clause[] clauses = new Clause[this.clauses.length];
		for (int i = 0; i < this.clauses.length; i++) {
			clauses[i] = this.clauses[i].replaceVars(subst);
		}
		// The LinkedHashSet keeps the variables in first-appearance order and drops duplicates.
		Var[] variables = new Var[vars.size()];
		int i = 0;
	    for (Var variable : vars) {
	        variables[i++] = variable;
	    }
	    return new QueryForm(name, clauses, variables, order);
	}
	
	/** Returns a top-level query based on this query form.
	 * 
	 * @return a top-level query based on this query form. All the variables of
	 *         the query are included in the query's list of variables.
	 */
	public TopQuery constructTopQuery() {
	    // The arrays are passed on without copying.
	    return new TopQuery(name, clauses, variables, order);
	}
	
	/** Returns a top-level query based on this query form.
	 * 
	 * @param resultVariables the names of the variables for which results are to
	 *        be returned. If this array is null, the query has no result
	 *        variables. Otherwise the names in the array identify the variables
	 *        for which results are to be returned. If one of the names isn't in
	 *        the list of variables of the query form, null is returned.
	 * 
	 * @return a top-level query based on this query form.
	 */
	public TopQuery constructTopQuery(final EntityName[] resultVariables) {
		Var[] variables;
		// Both a null and an empty array give a query with no result variables.
		if (resultVariables == null) {
			variables = new Var[0];
		} else {
			variables = new Var[resultVariables.length];
			for (int i = 0; i < resultVariables.length; ++i) {
				// A linear search by name, taking the first matching variable. A duplicate name
				// maps to the same Var twice.
				for (int j = 0; j < this.variables.length; ++j) {
					if (resultVariables[i].
							equals(this.variables[j].getEntityName()))
					{
						variables[i] = this.variables[j];
						break;
					}
				}
				// A single unknown name makes the whole call return null.
				if (variables[i] == null) return null;
			}
		}
		return new TopQuery(name, clauses, variables, order);
	}
	
	public void display(final StringBuilder builder) {
		display(builder, "");
	}
	
	public void display(final StringBuilder builder, final String indent) {
		builder.append(indent).append("Intermediate query form");
		if (name != null && name.length() > 0) {
			builder.append(" of ").append(name);
		}
		// The sort order is written after the name and before the newline.
		order.display(builder, indent);
		builder.append('\n');
		String indent1 = indent + "  ";
		for (Clause clause : clauses) {
			clause.display(builder, indent1);
		}
	}
}
