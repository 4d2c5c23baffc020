package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * The RuleNode simply delays the processing of the rule consequent until the
 * rule is activated.  The actual execution of the rule consequent code,
 * which is placed in a child node, is executed in <CODE>fire</CODE> which is
 * called after rule <CODE>activate</CODE> triggers the <CODE>RuleActivation</CODE>
 * <CODE>fire</CODE>.
 * <P>
 *
 */

public class RuleNode extends ReteNode {

    /**
     * Never null once constructed; display and TracedRuleNode call length() on it without a check.
     */
    private String description;
    
    private int salience = 0;

    /**
     * RuleNode constructor with a description and a salience for the rule.
     *
     * @param rete a link back to the rule engine that will be supported
     * @param children the children nodes to this one for propagation
     * @param description the rule description; null is stored as empty
     * @param salience the salience of this rule
     */
    
    public RuleNode(ReteNet rete, ReteNode [] children, 
            String description, int salience) {
        super(rete, children);
        // A null description is stored as empty, so an unnamed rule shows as "unnamed" in display
        // and traces.
        if (description == null) {
            this.description = "";
        }
        else {
            this.description = description;
        }
        this.salience = salience;
    }
    
    /**
     * Accessor for description of the rule.
     *
     * @return the string describing this rule
     */
    
    public String getDescription() { return description; }
    
    /** Accessor for salience of rule.  It is held/useful only in rule nodes.
     *
     * @return the int representing the salience of this rule
     */
    
    public int getSalience() { return salience; }
    
    /**
     * Operate activates/deactivates the rule method for the token. A
     * retracting token removes matching activations; if none were removed
     * the activation is placed on the agenda instead.
     *
     * @param t the token that entered the node after being propagated
     */
    
    public void operate(Token t) {
        // A new activation is built on every call. deactivate finds queued entries by equals, so
        // this object cancels one only if activation equality compares content rather than
        // identity.
        RuleActivation activation = new RuleActivation(this, t);
        if (t.isAsserted()) {
            rete.activate(activation);
        }
        else {
            // When a retracting token finds nothing queued to cancel, for example because the
            // activation was already polled and fired, the retraction itself is queued. Its firing
            // then runs the consequent with a retracting token, which UpdateNode undoes.
            if (rete.deactivate(activation) == 0) {
                rete.activate(activation);
            }
        }
    }

    /**
     * Fire executes the rule logic in its child nodes (the actions). However
     * it is not executed for all the tokens that pass its conditional pathway.
     * Rather it is executed only by a rule activation chosen by the agenda.
     * Observations are reported before and after its children nodes fire.
     *
     * @param t is the token that was passed along to satisfy the rule
     */
    
    public void fire(Token t) throws BaseException {
        // The token overload reports this node before and after the children fire; the activation
        // overload below reports the activation instead.
        rete.observe(1, this);
        super.fire(t);
        rete.observe(2, this);
    }

    /**
     * Fire is carried out after a rule is to be executed. It fires its
     * children nodes (usually action nodes). Appropriate rule-fired events
     * are observed.
     *
     * @param a is the rule activation used for firing
     */
    
    public void fire(RuleActivation a) throws BaseException {
        rete.observe(1, a);
        super.fire(a.getContext());
        rete.observe(2, a);
    }


    /**
     * Display is used for debugging and trial executions. It prints out
     * the description and salience of the rule.
     *
     * @param sb the string buffer that receives the output
     * @param offset gives an offset that can be used for readability
     */
    
    public void display(StringBuilder sb, String offset) {
        // Salience 0 is never printed, so an unnamed rule at salience 0 appends nothing at all.
        if (description.length() > 0) {
            sb.append(' ').append(description);
            if (salience != 0) sb.append(" at salience " ).append(salience);
        }
        else {
            if (salience != 0) {
                sb.append(" unnamed at salience " ).append(salience);
            }
        }
    }
}
