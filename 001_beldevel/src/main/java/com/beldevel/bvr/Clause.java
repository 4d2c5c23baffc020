package com.beldevel.bvr;

import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Primitive parts of the antecedent or consequent of assertions, rules, or queries.
 */
public interface Clause {

    /**
     * Ranks how bound the clause is under bind; Atom counts its bound slots.
     */
    public ClausePriority getPriority(Binding bind);

    public boolean hasFreeVariables(Binding bind);

    /**
     * Maps variable names to operands.
     * 
     * @param allVars A collector for variable names.
     */
    public void mapVariableNames(Map<EntityName, Expression> allVars);

    /**
     * Returns the clause with S applied; Atom builds a new instance and leaves the original
     * unchanged.
     */
    public Clause replaceVars(Substitution S);

    public void queryEvalTraversal(Visitor<EntityName> V);

    public void display(StringBuilder sb, String indent);

}
