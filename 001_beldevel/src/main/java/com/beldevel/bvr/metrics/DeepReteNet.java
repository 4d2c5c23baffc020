/*
 * A ReteNet whose token-based assertFact records inference depth. A fact asserted from a token
 * becomes a DeepFact one level deeper than that token. A fact asserted without a token stays a
 * plain Fact.
 */
package com.beldevel.bvr.metrics;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.PrintWriter;

/** This class extends ReteNet so that the assertFact() method generates a DeepFact instead of a Fact. */
public class DeepReteNet extends ReteNet {

    public DeepReteNet(ThingFactory tf, PrintWriter writer)
    {
	// Defaults both flags to false and the sort order to RANDOM.
	super(tf, false, false, writer, SortOrder.RANDOM);
    }

    public DeepReteNet(ThingFactory tf, 
                        boolean stub, boolean tmscompat, 
                        PrintWriter course, SortOrder order)
    {
        super(tf, stub, tmscompat, course, order);
    }


    public Fact assertFact(Token context, Thing[] n) {
        Fact f;

        // A token of depth 0 yields a fact of depth 1. The array n is read at indices 0 to 2 as
        // subject, predicate and object.
        if (context != null) {
            int depth = context.getDepth();
            f = new DeepFact(n[0], n[1], n[2], depth+1);
        } else {
            f = new Fact(n[0], n[1], n[2]);
        }
        // Passes the built fact to the inherited assertFact(Fact) so the net processes it, then
        // returns that same fact.
        assertFact(f);
        return f;
    }

}
