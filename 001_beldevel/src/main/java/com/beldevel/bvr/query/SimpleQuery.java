package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Clump;

import java.util.ArrayList;

/**
 * A SimpleQuery is useful for looking up the (at most one) match to a particular token
 * (i.e. a triple) in the facts bloc. Typically, one or two of the slots in the
 * token will be literal, single and the other(s) triple-dependent.
 * The slot from which results are returned is not allowed to contain a literal.
 * <p>For example, a SimpleQuery might be entered by a parsing system to
 * match certain verbs against their subjects in sentences.
 * The result expected might be
 * <p><code>SimpleQuery CULL_YR  {John, GoesOutOn, ?day} -->> ?day</code>
 * <p>Note that if variables are found to be shared between SimpleQuerys, it is
 * necessary to introduce a control mechanism, outside of the <code>bvr</code> package,
 * to delay query_processing 
 * <p>(or move process in the case of cull_yr) until value assignment has occurred.  The
 * control mechanism would likely be a manager function between engines A and B (the query being
 * issued in engine A while the query's result variable may have a value specified in engine B).
 */
public class SimpleQuery {
    private String name;
    private Atom atom;
    private SlotPosition slotPosition;

    /**
     * Constructs a new SimpleQuery with a given name, atom, and slotPosition.
     * @param name String  the query's name
     * @param atom Atom  the query's atom
     * @param slotPosition SlotPosition  the query's slot position
     */
    public SimpleQuery(String name, Atom atom, SlotPosition slotPosition) {
        // A null name is stored as "", so getName() and display() never see null.
        this.name = (name == null) ? "" : name;
        this.atom  = atom;
        this.slotPosition = slotPosition;
    }

    /**
     * Returns the query's name.
     * 
     * @return String  the query's name
     */
    public String getName() {
        return name;
    }

    /**
     * Evaluates the query against a ReteNet's fact blocks.
     * 
     * @param net the ReteNet to consider
     * @return Thing[]  the resulting logic object
     */
    public Thing[] evaluate(ReteNet net) {
        // The cast selects the String overload of getQueryFactBase when passing null.
        return evaluate(net.getQueryFactBase((String)null));
    }

    /**
     * Evaluates the query against a QueryFactBase's fact blocks.
     * 
     * @param qfb the QueryFactBase to consider
     * @return Thing[]  the query's result
     */
    private Thing[] evaluate(QueryFactBase qfb) {
        // count how many elements of the token are literal
        Expression [] slotValues = new Expression [3];
        atom.getSlots(slotValues);

        // Only slots holding a Thing count as literal. For example, {John, GoesOutOn, ?day} gives
        // 2, and the count picks the strategy below.
        int numNonVars = 0;
        for (SlotPosition sp : SlotPosition.values()) {
            if (slotValues[sp.ordinal()] instanceof Thing) {
                numNonVars++;
            }
        }

        switch (numNonVars) {
        // With no literal slot, every fact matches. The array is sized from qfb.size(), so
        // iterating qfb must yield exactly that many facts.
        case 0:
        {
            // For completeness, we deal with the trivial case.  This always returns everything
            // (duplicate match responses are not discarded)
            Thing [] romp = new Thing [qfb.size()];
            int i = 0;
            for (Fact factTriple : qfb) {
                romp[i] = factTriple.getSlot(slotPosition);
                i++;
            }
            return romp;            
        }

        // There is exactly one literal slot, so the first Thing found is the only lookup key.
        case 1:
        {
            Clump<Token,Token> clump = null;
            for (SlotPosition sp : SlotPosition.values()) {
                int tokelIndex = sp.ordinal();
                if (slotValues[tokelIndex] instanceof Thing) {
                    clump = qfb.getMatches(sp, slotValues[tokelIndex]);
                    break;
                }
            }

            // A null clump means there are no facts with that value in that slot.
            if (clump == null) {
                return new Thing[0];
            }

            // Return all slots (no duplicate discarding)            
            Thing [] romp = new Thing [clump.size()];
            int i = 0;
            for (Token aToken : clump) {
                romp[i] = aToken.getSlot(slotPosition);
                i++;
            }
            return romp;
        }

        // p1 is the lower-ordinal literal slot and p2 the higher one; each pair is looked up once.
        case 2:   // Traverse the smaller clump, checking the other value
            for (SlotPosition p1 : SlotPosition.values()) {
                int t1 = p1.ordinal();
                if (slotValues[t1] instanceof Thing) {
                    Clump<Token,Token> clump1 = qfb.getMatches(SlotPosition.values()[t1], slotValues[t1]);
                    // If either literal has no facts, no triple can hold both, so the result is
                    // empty.
                    if (clump1 == null) {
                        return new Thing[0];
                    }
                    for(SlotPosition p2 : SlotPosition.values()) {
                        int t2 = p2.ordinal();
                        if (t2 >  t1 && (slotValues[t2] instanceof Thing)) {
                            Clump<Token,Token> clump2 = qfb.getMatches(p2, slotValues[t2]);
                            if (clump2 == null) {
                                return new Thing[0];
                            }
                            ArrayList<Thing> alst = new ArrayList<Thing>();  // temporary list
                            // Scan the smaller clump and filter on the other literal. With 5
                            // tokens against 200, only 5 are checked; on equal sizes clump2 is
                            // scanned.
                            if (clump1.size() < clump2.size()) {
                                for (Token aToken : clump1) {
                                    // Slots are compared by reference (==), so a token matches
                                    // only if it holds the same Thing instance.
                                    if (aToken.getSlot(p2) == slotValues[t2]) {
                                        alst.add(aToken.getSlot(slotPosition));
                                    }
                                }
                                Thing [] romp = new Thing [alst.size()];
                                alst.toArray(romp);
                                return romp;
                            }
                            for (Token aToken : clump2) {
                                if (aToken.getSlot(p1) == slotValues[t1]) {
                                    alst.add(aToken.getSlot(slotPosition));
                                }
                            }
                            Thing [] romp = new Thing [alst.size()];
                            alst.toArray(romp);
                            return romp;                            
                        }
                    }
                }
            }
           return new Thing[0];

        // With every slot literal, the answer is the literal in the result slot, provided the
        // subject has any match.
        case 3:
        {
            Clump clump = qfb.getMatches(SlotPosition.SUBJECT, slotValues[SlotPosition.SUBJECT.ordinal()]);
            if (clump == null || clump.size() <= 0) {
                return new Thing[0];
            }            

            return new Thing[] { (Thing)slotValues[slotPosition.ordinal()] };
        }
        
        }

        // Reached only if the count is outside 0..3.
        return new Thing[0];    // for compiler only
    }

    //******************************************************************
    //*                    Method for debugging                        *
    //******************************************************************

    /**
     * Writes an English-like description of this SimpleQuery to StringBuilder.
     * 
     * @param sb the StringBuilder to use
     * @param ind String  the indentation level
     */
    public void display(StringBuilder sb, String ind) {
        sb.append(ind).append("Simple Query");
        if (name != null) {
            sb.append(' ').append(name);
        }
    }
}
