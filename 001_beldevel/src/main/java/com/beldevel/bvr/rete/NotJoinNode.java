package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.Multiset;

/**
 * Implements the rete node performing the left right join for a series of contiguous existentially common inputs against a single inner negated query.
 */
public class NotJoinNode extends JoinNode {

    /**
     * <p>A flag indicating whether the negation is dynamic or not.  A dynamic negation is one in which the inputs
     * include retracts, and so the output must consider the duality of the logic.</p>
     */
    private boolean dynamic = false;

    /**
     * <p>The depth of this rule in the containing query.  This field plays the role of salience in rules with the
     * lowest depth corresponding to rules which occur at the end of the containing query, thus higher priority.</p>
     */
    private int depth = 0;

    /**
     * <p>Constructs a new Not join node</p>
     * @param rete The rete network on which the join is being performed
     * @param next The next rete node in the network
     * @param left The left input set of the join
     * @param right The right input set of the join
     * @param dynamic whether the negation inputs include retractions
     * @param depth the alpha relational depth of the particular assertion
     */
    public NotJoinNode(ReteNet rete, ReteNode[] next, Multiset<Token, Token> left, Multiset<Token, Token> right, boolean dynamic, int depth) {
        super(rete, next, left, right);
        this.dynamic = dynamic;
        this.depth = depth;
    }


    @Override
    public int getSalience() {
        // Salience is the negated depth, so shallower nodes rank higher; depth 3 gives -3.
        return -depth;
    }

    /**
     * Input on the left side, a negative match should fire (attempt for assertion, retract for retract)
     * @param t The token, which will only enter the active agenda if it is an assert or retract, whose testable attribute
     *          does not equals any cases in the right set.
     * @throws BaseException Should never happen
     */
    public void operateOnLeft(Token t) throws BaseException {
        // Asserted left tokens are not joined at once. They are queued on the agenda and evaluated
        // through immediatelyOperateOnLeft when the activation fires.
        if (t.isAsserted()) {
            rete.activate(new NegationActivation(this, t));
            return;
        }
        // A retraction first withdraws any queued activation for the same token, which compares
        // equal whether it fired or not.
        rete.deactivate(new NegationActivation(this, t));
        // Unless remove reports 6, the retraction is passed on only when the right side currently
        // has no match.
        if (left.remove(t) != 6) {
            // Token being removed from left WAS NOT active in the agenda, therefore re-evaluating the negated body to find out whether to fire again
            if (right.getMatches(t) == null) {
                // There were no matches on the right - the negation is not closed - therefore fire with the token, essentially deactivating it.
                fire(t);
            }
        }
    }

    /**
     * <p>Called to immediately operate the node on the current token.  This is done only for the repeated firing of the
     * negation when called by the agenda.  In essence, though the negation is being evaluated, we must not test the
     * negation again otherwise it will not fire if the negation has yielded a contingency which has been resolved.</p>
     * @param t The token on the left
     * @throws BaseException
     */
    public void immediatelyOperateOnLeft(Token t) throws BaseException {
        // Adds or removes without queuing again. The token is passed on only when add does not
        // return 7 (or remove does not return 6) and the right side has no match.
        if (t.isAsserted()) {
            if (left.add(t) != 7 && right.getMatches(t) == null) { // if t not already asserted and right has no matches
                fire(t);
            }
        }
        else if (left.remove(t) != 6 && right.getMatches(t) == null) {
            fire(t);
        }
    }

    /**
     * Input on the right side, a negative match should fire (attempt for assertion, retract for retract) on the
     * case where token t should be activated on the left, else nothing, as a negative join
     * @param t The token, which will only enter the active agenda if it is an assert or retract, whose testable attribute
     *          equals any cases in the left set.
     * @throws BaseException Should never happen
     */
    public void operateOnRight(Token t) throws BaseException {
        if (t.isAsserted()) {
            // Only a result of 5 from add can close the negation; any other result emits nothing.
            if (right.add(t) == 5) { // the right had no prior matches
                Clump matches = left.getMatches(t); // were there any matches on the left which need untokenizing?
                if (matches != null) {
                    // A negation will close (cease firing)
                    rete.observe(ReteEvent.NEGATION_CLOSED, t);
                    // A static negation only reports the closing. A dynamic one also emits an
                    // Untoken per matched left token to withdraw the output already passed on.
                    if (dynamic) {
                        for (Token leftMatch : (Iterable<Token>) matches) {
                            Untoken unFire = new Untoken(leftMatch);
                            rete.observe(ReteEvent.TOKEN_DELETED, unFire);
                            fire(unFire);
                        }
                    }
                }
            }
        }
        else {
            // Only a result of 9 from remove can reopen the negation. Matched left tokens are then
            // fired as they stand, dynamic or not.
            if (right.remove(t) == 9) {
                Clump matches = left.getMatches(t);
                if (matches != null) {
                    // A negation will open (commence firing)
                    rete.observe(ReteEvent.NEGATION_OPENED, t);
                    for (Token leftMatch : (Iterable<Token>) matches) {
                        fire(leftMatch);
                    }
                }
            }
        }
    }

    @Override
    public void display(StringBuilder sb, String indent) {
        if (dynamic) {
            sb.append(" dynamic") ;
        } else {
            sb.append(" static");
        }
        sb.append(" at depth ").append(depth);
        super.display(sb, indent);
    }
}
