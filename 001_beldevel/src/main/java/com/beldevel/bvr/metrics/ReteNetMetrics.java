package com.beldevel.bvr.metrics;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.Observer;
import com.beldevel.bvr.query.SortOrder;
import com.beldevel.bvr.rete.ReteEvent;
import com.beldevel.bvr.thing.ThingFactory;

import java.io.PrintWriter;

/** This class extends the DeepReteNet class so that certain metrics about the ReteNet are 
maintained while it is actively processing transactions. The following metrics are 
available: 
<ul>
<li> The number of facts that have been asserted via transactions. (assertedFactCount)
<li> The number of facts that have been inferred via transactions. (inferredFactCount)
<li> The number of rule firings that have occurred while processing transactions. (ruleFiringCount)
<li> The maximum number of inference steps that have occurred while processing 
a transactional assertion, starting with the assertion itself. (maxInferenceDepth)
<li> The average number of inference steps, also starting with the assertion.
(avgInferenceDepth)
<li> The number of tokens that have been observed. (tokenCount) 
</ul>
In addition, these calculated values are available: 
<ul>
<li> The average number of facts, asserted and inferred, per asserted fact.
<li> The average number of tokens per fact.
<li> The average number of rules fires per asserted fact.
</ul>
*/
public class ReteNetMetrics extends DeepReteNet implements Observer {

    private int ruleFiringCount = 0;
    private int assertedFactCount = 0;
    private int inferredFactCount = 0;
    private int maxInferenceDepth = 0;
    private int sumInferenceDepth = 0;
    private int tokenCount = 0;

    public ReteNetMetrics(ThingFactory tf, PrintWriter writer)
    {
	this(tf, false, false, writer, SortOrder.RANDOM);
    }

    public ReteNetMetrics(ThingFactory tf, 
                           boolean stub, boolean tmscompat, 
                           PrintWriter course, SortOrder order)
    {
        super(tf, stub, tmscompat, course, order);
        // observe rule firing (2), fact assertion (16) and token (64) events
        register(82, this);
    }

    /**
     * Event types are the bit values registered in the constructor. Any other type is ignored.
     */
    public void observe(ReteEvent event) {
        switch(event.getType()) {
        case 64:
            ++tokenCount;
            break;
        case 2:
            ++ruleFiringCount;
            break;
        case 16:
            // Every asserted fact is cast to Fact here, so a non-Fact context would throw.
            int n = ((Fact)event.getContext()).getDepth();
            // Any depth of zero or below counts as an asserted fact. Only inferred facts add to
            // the depth sum and maximum.
            if (n > 0) {
                ++inferredFactCount;
                if (maxInferenceDepth < n) maxInferenceDepth = n;
                sumInferenceDepth += n;
            } else {
                ++assertedFactCount;
            }
            break;
        }
    }

    /**
     * All counters go back to zero together, so the derived ratios restart from a consistent
     * state.
     */
    public void clearMetrics() {
        ruleFiringCount = 0;
        assertedFactCount = 0;
        inferredFactCount = 0;
        maxInferenceDepth = 0;
        sumInferenceDepth = 0;
        tokenCount = 0;
    }

    public int getRuleFiringCount() { return ruleFiringCount; }
    public int getAssertedFactCount() { return assertedFactCount; }
    public int getInferredFactCount() { return inferredFactCount; }
    public int getMaxInferenceDepth() { return maxInferenceDepth; }
    /**
     * Averaged over inferred facts only. For example, depths 1, 1 and 3 give 5/3, about 1.67, with
     * a maximum of 3.
     */
    public double getAvgInferenceDepth() { 
        return (inferredFactCount > 0) ? 
            (double)sumInferenceDepth/inferredFactCount : 0.0;  
    }
    public int getTokenCount() { return tokenCount; }
    /**
     * Divides by every fact, asserted and inferred. With no facts the result is 0.0.
     */
    public double getTokensPerFact() {
        int n = assertedFactCount+inferredFactCount;
        return (n > 0) ? (double)tokenCount/n : 0.0; 
    }
    public double getRulesPerFact() {
        // Divides by asserted facts only. With none asserted the result is 0.0.
        return (assertedFactCount > 0) ?
            (double)ruleFiringCount/assertedFactCount : 0.0;
    }
    public double getAvgFactsPerAssertion() { 
        // For example, 2 asserted and 6 inferred facts give (2+6)/2 = 4.0.
        return (assertedFactCount > 0) ?
            (double)(assertedFactCount+inferredFactCount)/assertedFactCount : 0.0;
    }

}
