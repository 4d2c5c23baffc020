package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;

/**
 * The UpdateNode class provides the ability to place new things into
 * the knowledge base or remove old ones depending upon the assert/retract flag.
 * <P>
 *
 */

public class UpdateNode extends ReteNode {

    /**
     * When true, an asserted token asserts the triple and a retracting token retracts it; when
     * false, the roles swap.
     */
    protected boolean isAsserting = true;

    /** the expressions giving the values of the triple to update */

    protected Expression[] arguments;

    /**
     * The UpdateNode constructor.
     *
     * @param rete a link back to the rule engine that will be supported
     * @param children the children nodes to this one for propagation
     * @param withSlotArguments explains the propagated arguments
     * @param assertVersusRetract indicates whether to assert or retract
     */

    public UpdateNode(ReteNet rete, ReteNode [] children,
            Expression [] withSlotArguments, boolean assertVersusRetract) {
        super(rete, children);
        isAsserting = assertVersusRetract;
        arguments = withSlotArguments;
    }

    /**
     * Operate activates/deactivates the update operation. The code here
     * asserts or retracts the fact made from its arguments and then it
     * fires (passing the token onwards on the action pathway).
     *
     * @param t the token that entered the node after being propagated
     */

     public void operate( final Token t) throws BaseException {
         // All arguments are evaluated against the token before any change is made to the
         // knowledge base.
         int length = arguments.length;
         Thing [] values = new Thing[length];
         for (int i=0; i < length; ++i)
             values[i] = arguments[i].getValue(t);
         // A retracting token reverses the node's action, undoing what the matching asserted token
         // did. Only assertFact receives the token; retractFact gets the values alone.
         if (t.isAsserted()) {
             if (isAsserting) rete.assertFact(t, values);
             else rete.retractFact(values);
         }
         // If you get here then the RHS originating token is a retract
         // so it does the opposite action
         else {
             if (isAsserting) rete.retractFact(values);
             else rete.assertFact(t, values);
         }
         // don't forget to continue propagating to child nodes
         fire(t);
    }

    /**
     * Display is used for debugging and trial executions. It prints
     * whether the node asserts or retracts a triple.
     *
     * @param sb the string buffer that receives the output
     * @param offset gives an offset that can be used for readability
     */

    public void display(StringBuilder sb, String offset) {
        // Only the direction is shown, not the arguments.
        if (isAsserting) sb.append(" Assert a triple");
        else sb.append(" Retract a triple");
    }
}
