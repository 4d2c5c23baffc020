package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.query.TopQuery;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.vertex.QueryForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the evaluation of a query in a rete network.
 */
public class QueryNode extends ReteNode {

    /**
     * The registered name of the fact base to be queried
     */
    protected String factBaseName = null;
    /**
     * Whether the query is positive (contributes to a match on the left) or whether it is negative
     */
    protected boolean isPositive = true;
    /**
     * The body of the query
     */
    protected QueryForm form = null;
    /**
     * Any inputs which are provided for the evaluation of the query
     */
    protected Map<EntityName, Expression> inputBindings = null;
    /**
     * The output from the query which will be matched to the left side
     */
    protected EntityName[] outputVars = null;


    /**
     * Stores the obtained state on the instance (no action is taken)
     * @param rete The rete network that contains this node
     * @param successors The successor nodes
     * @param form The form of the query
     * @param inputBindings The input bindings to the query evaluation
     * @param outputVars The variables from the query evaluation to be placed on the left side (ordinally)
     * @param factBaseName The registered name of the fact base to query
     * @param isPositive Whether the query is positive or negated
     */
    public QueryNode(ReteNet rete, ReteNode[] successors, QueryForm form, Map<EntityName, Expression> inputBindings, EntityName[] outputVars, String factBaseName, boolean isPositive) {
        super(rete, successors);
        this.form = form;
        this.inputBindings = inputBindings;
        this.outputVars = outputVars;
        this.factBaseName = factBaseName;
        this.isPositive = isPositive;
    }

    @Override
    public void operate(Token t) throws BaseException {
        // Replace the variables in the input binding RHS as needed with values from the current token, then evaluate the query and repeat the token for each row in the result
        class SubstitutionMap implements Substitution {

            public Map<EntityName, Expression> substitutionMap = new HashMap<EntityName, Expression>();

            @Override
            public Expression replacement(Var v) {
                Expression result = substitutionMap.get(v.getEntityName());
                return result != null ? result : v;
            }

            public void replace(EntityName replace, Expression replaceWith) {
                substitutionMap.put(replace, replaceWith);
            }
        }

        SubstitutionMap inputVarSubstitutionMap = new SubstitutionMap();

        // Every input binding is evaluated against the current token before the query is built;
        // inputBindings must not be null, which display also requires.
        for (EntityName inputKey : inputBindings.keySet()) {
            Expression value = inputBindings.get(inputKey);
            Thing expressionResult = null;

            // Calls are invoked with the network and the token; any other expression reads its
            // value straight from the token.
            if (value instanceof Call) {
                expressionResult = ((Call) value).invoke(rete, t);
            }

            else  {
                expressionResult = value.getValue(t);
            }

            // The evaluated Thing becomes the replacement, so the query sees the value rather than
            // the original expression.
            inputVarSubstitutionMap.replace(inputKey, expressionResult);
        }

        // The query is constructed anew from the substituted form on every token
        QueryForm constructedForm = form.replaceVars(inputVarSubstitutionMap);
        TopQuery query = constructedForm.constructTopQuery(outputVars);

        // The fact base is looked up per token, so one registered after construction is still
        // found; an unregistered name fails.
        QueryFactBase factBase = rete.getQueryFactBase(factBaseName);
        if (factBase == null) {
            throw new BaseException("Rete Network", "Attempt to query an unregistered fact base named \"" + factBaseName + "\".");
        }

        Collection<Thing[]> results = query.evaluate(factBase, rete);
        if (isPositive) {
            // When the query is evaluated, we must repeat the current token for each of the new matches on the left side after expanding them to bind the variables
            for (Thing[] row : results) {
                // Each row wraps the token once per column, in column order. For example, a row
                // [a, b] gives BindToken(BindToken(t, a), b), so the outermost binding holds the
                // last column.
                Token newToken = t;
                // Polarity follows the input token: retractions build the same chain with
                // UnbindToken.
                if (t.isAsserted()) {
                    for (int i = 0; i < row.length; i++) {
                        newToken = new BindToken(newToken, row[i]);
                        rete.observe(ReteEvent.TOKEN_CREATED, newToken);
                    }
                }

                else {
                    for (int i = 0; i < row.length; i++) {
                        newToken = new UnbindToken(newToken, row[i]);
                        rete.observe(ReteEvent.TOKEN_DELETED, newToken);
                    }
                }

                // One token is emitted per row, so an empty result emits nothing; a zero-column
                // row passes t on unchanged.
                fire(newToken);
            }
        }

        else {
            // The negated query will either produce no rows or many rows, and so the only output is when it produces no rows.
            if (results.size() == 0) {
                // The token passes on unchanged, with no bindings, whether it is an assert or a
                // retract.
                fire(t);
            }
        }
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        if (isPositive) {
            sb.append(" Query node");
        } else {
            sb.append(" Negated query node");
        }

        if (factBaseName != null) {
            sb.append(" for fact base ").append(factBaseName);
        }
        sb.append('\n');
        String innerIndent = indent + "  ";
        sb.append(indent).append("Input variables:\n");
        for (EntityName name : inputBindings.keySet()) {
            sb.append(innerIndent).append(name).append('\n');
        }

        // The form is displayed at the outer indent, not innerIndent.
        form.display(sb, indent);

        sb.append(indent).append("Output variables:\n");
        for (EntityName name : outputVars) {
            sb.append(innerIndent).append(name).append('\n');
        }

        // Drops the trailing newline of the last output line; the fixed headers guarantee there is
        // one to drop.
        sb.setLength(sb.length() - 1);
    }
}
