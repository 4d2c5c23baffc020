package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.EntityName;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.SortedMap;

/**
 * The traced rule node does everything that a RuleNode does with the
 * only difference being that it prints out diagnostic information.
 * <P>
 *
 *
 */

public class TracedRuleNode extends RuleNode {

    /**
     * Static, so the numbering runs across every traced rule node and the first trace is numbered
     * 0.
     */
    static private int traceId = 0;
    
    /** traceVariables is a match between a variable name and an expression. */

    private SortedMap<EntityName,Expression> traceVariables;

    /** actionTemplate is the string that is the user version of the
     * rule consequent
     */
    private String actionTemplate;

    /**
     * The constructor is the standard ReteNode constructor with rule
     * description included.
     *
     * @param rete a pointer to the rule engine
     * @param children is the array of children below
     * @param description is the literal string representation of this rule
     * @param salience is the salience of this rule
     * @param traceVariables is the variable locations tracing tuples
     * @param actionTemplate is the literal string showing actions to take
     *     with the variables from traceVariables plugged into it.
     */

    public TracedRuleNode(ReteNet rete, ReteNode [] children,
          String description, int salience,
          SortedMap<EntityName,Expression> traceVariables,
          String actionTemplate) {
        super(rete, children, description, salience);
        this.traceVariables = traceVariables;
        this.actionTemplate = actionTemplate;
    }

    /**
     * Fire delegates to the token version of fire with the activation's
     * context.
     *
     * @param a the activation that is being fired
     */

    public void fire(RuleActivation a) throws BaseException {
        // Routing through fire(Token) makes the trace print, but the observations then report this
        // node, not the activation.
        fire(a.getContext());
    }
    
    /**
     * Fire performs a normal firing and then prints a trace of the rule,
     * the token and the expanded action template to the reporter.
     *
     * @param t the token that satisfied the rule
     */

    public void fire(Token t) throws BaseException {
        // The trace is printed after the actions run, so any reporter output from the actions
        // comes first.
        super.fire(t);
        // then let's produce our traces
        PrintWriter pw = rete.getReporter();
        String title = getDescription();
        if (title == null || title.length()==0) {
            pw.print("\n\n" + traceId++ + " Firing an unnamed rule at depth ");
        }
        else {
            pw.print("\n\n" + traceId++ + " Firing ");
            pw.print(title);
            pw.print(" at depth ");
        }
        pw.print(t.getDepth());
        pw.print("\n" + t);

        // fill the variable values into the action template
        String expandedAction = produceActionInfo(actionTemplate, t);
        pw.print("\n==" + expandedAction);
        pw.print("\n==\n");
    }

    /** Display is not changed from RuleNode but overridden to realize it
     * is a traced method execution
     *
     * @param sb is the string builder that receives this traced output
     * @param offset is the offset for insertion when displaying
     */

    public void display(StringBuilder sb, String offset) {
        super.display(sb, offset);
        sb.append(" with tracing on");
    }

    private String produceActionInfo(String actionTemplate, Token context) {
        // actionTemplate must be non-null here, or trim throws.
        String result = actionTemplate.trim();
        if (traceVariables != null) {
            ArrayList<EntityName> things = new ArrayList<EntityName>();
            things.addAll(traceVariables.keySet());
            // Longest names are substituted first, so replacing "variable x" cannot break up
            // "variable xy". Collections.sort is stable, so equal-length names keep the SortedMap
            // key order.
            Collections.sort( things,
                new Comparator<EntityName> () {
                    public int compare(EntityName one, EntityName two) {
                        // compare the name lengths
                        int l1 = one.toString().length();
                        int l2 = two.toString().length();
                        // if the first is shorter then 1 (put it behind)
                        if (l1 < l2) return 1;
                        // if the first is longer then -1
                        if (l2 < l1) return -1;
                        // otherwise you have equality
                        return 0;
                    }
                }
            );
            // this puts into decreasing order by length
            for (EntityName key : things) {
                Expression path = traceVariables.get( key );
                if (path != null) {
                    // it may be that this expression variable
                    // does not function with this context
                    String variable = "variable " + key.toString();
                    // A variable with no value in this context leaves its placeholder text in the
                    // result.
                    if (path.getValue( context ) != null) {
                        // String.replace replaces every occurrence, not just the first.
                        result = result.replace(variable,
                               path.getValue( context ).toString());
                    }
                }
            }
        }
        return result;
    }
}
