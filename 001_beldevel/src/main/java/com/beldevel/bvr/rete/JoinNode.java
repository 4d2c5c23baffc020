package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Clump;
import com.beldevel.bvr.util.Multiset;

/**
 * Implements the join of left and right inputs, for both asserted and retracted tokens.
 */
public class JoinNode extends ReteNode {

    /**
     * <p>The left multiset, which contains the left inputs in a logical join</p>
     */
    protected Multiset<Token, Token> left = null;
    /**
     * <p>The right multiset, which contains the right inputs in a logical join</p>
     */
    protected Multiset<Token, Token> right = null;


    /**
     * <p>Constructs the join node, initializing the rete, successors, left and right sets.</p>
     * @param rete The rete network to which this node belongs
     * @param successors The next nodes in linear order
     * @param left The left input set of the join
     * @param right The right input set of the join
     */
    public JoinNode(ReteNet rete, ReteNode[] successors, Multiset<Token, Token> left, Multiset<Token, Token> right) {
        super(rete, successors);
        this.left = left;
        this.right = right;
    }

    @Override
    public void operate(Token t) throws BaseException {
        // Input arriving through operate is always treated as the left side; right-side input must
        // come through operateOnRight directly.
        operateOnLeft(t);
    }

    /**
     * Implements the case when the input token is on the left side (assert and retract).  The test for equality between
     * the join feature due to the feature codes ought be consistent for the same instance, otherwise some asserted tokens
     * will never be retracted.
     * @param t The token (either assert or retract) to perform the join on
     * @throws BaseException
     */
    public void operateOnLeft(Token t) throws BaseException {
        if (t.isAsserted()) {
            // A result of 7 from add skips recording and joining entirely; any other result
            // records the token and joins it against every right match.
            switch (left.add(t)) {
                case 7:
                    break;
                default:
                    rete.record(t, left);
                    // Null means no partner on the right, so nothing is emitted.
                    Clump matches = right.getMatches(t);
                    if (matches != null) {
                        for (Token right : (Iterable<Token>) matches) {
                            JoinToken resultToken = new JoinToken(t, right);
                            rete.observe(ReteEvent.TOKEN_CREATED, resultToken);
                            // One joined token is emitted per matching right token, with the new
                            // token always as the left element of the pair.
                            fire(resultToken);
                        }
                    }
            }
        }

        else {
            // Retraction mirrors assertion: a result of 6 from remove skips the unjoin, otherwise
            // an UnjoinToken is emitted for each right match.
            switch (left.remove(t)) {
                case 6:
                    break;
                default:
                    rete.record(t, left);
                    Clump matches = right.getMatches(t);
                    if (matches != null) {
                        for (Token right : (Iterable<Token>) matches) {
                            UnjoinToken resultToken = new UnjoinToken(t, right);
                            rete.observe(ReteEvent.TOKEN_DELETED, resultToken);
                            fire(resultToken);
                        }
                    }
            }
        }

    }

    /**
     * Mirror of operateOnLeft with the sides swapped. The new token becomes the right element of
     * each pair, so pairs keep the same left-right order whichever side arrives.
     */
    public void operateOnRight(Token t) throws BaseException {
        if (t.isAsserted()) {
            switch (right.add(t)) {
                case 7:
                    break;
                default:
                    rete.record(t, right);
                    Clump matches = left.getMatches(t);
                    if (matches != null) {
                        for (Token left : (Iterable<Token>) matches) {
                            JoinToken resultToken = new JoinToken(left, t);
                            rete.observe(ReteEvent.TOKEN_CREATED, resultToken);
                            fire(resultToken);
                        }
                    }
            }
        }

        else {
            switch (right.remove(t)) {
                case 6:
                    break;
                default:
                    rete.record(t, right);
                    Clump matches = left.getMatches(t);
                    if (matches != null) {
                        for (Token left : (Iterable<Token>) matches) {
                            UnjoinToken resultToken = new UnjoinToken(left, t);
                            rete.observe(ReteEvent.TOKEN_DELETED, resultToken);
                            fire(resultToken);
                        }
                    }
            }
        }

    }


    @Override
    public void display(StringBuilder sb, String indent) {
        sb.append('\n');
        left.display(sb, indent);
        sb.append('\n');
        right.display(sb, indent);
    }


}
