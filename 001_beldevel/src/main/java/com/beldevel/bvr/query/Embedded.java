/*
 * A query clause that wraps a whole QueryForm together with its input and output variable names, a
 * fact-base name and a positive flag. It always reports free variables and BIND priority, whatever
 * the bindings are. Variable mapping and substitution are delegated to the form. replaceVars
 * builds a new Embedded around the substituted form and passes on the other fields as they are.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.QueryForm;

import java.util.Map;
import java.util.Set;

/** <p>A clause that embeds an entire sub-query. It is not a functor.
*/

public class Embedded  implements Clause {
	protected QueryForm form;
	protected Set<EntityName> inputs;
	protected Set<EntityName> outputs;
    protected String factBaseName = null;
    protected boolean isPositive = true;

	public Embedded(QueryForm form, Set<EntityName> inputs, Set<EntityName> outputs, String factBaseName, boolean isPositive) {
		this.form = form;
		this.inputs = inputs;
		this.outputs = outputs;
		this.factBaseName = factBaseName;
		this.isPositive = isPositive;
	}
	
	public QueryForm getQueryForm() {
		return this.form;
	}

	@Override
	public boolean hasFreeVariables(Binding bindings) {
		return true;
	}

	@Override
	public ClausePriority getPriority(Binding bindings) {
		// BIND is the priority that does not let the queue wait for variable bindings.
		return ClausePriority.BIND;
	}

	public void mapVariableNames(Map<EntityName,Expression> env) {
		this.form.mapVariableNames(env);
	}

	@Override
	public Clause replaceVars(Substitution subst) {
		QueryForm form  = this.form.replaceVars(subst);
		// The new clause shares the same input and output set objects as this one.
		return new Embedded(form, inputs, outputs, factBaseName, isPositive);
	}

	public void queryEvalTraversal(Visitor<EntityName> v) {
	}

	@Override
	public void display(StringBuilder sb, String indent) {
		// Only the form is printed. Inputs, outputs, the fact-base name and the positive flag do
		// not appear.
		form.display(sb, indent);
	}
	
}
