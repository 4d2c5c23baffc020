/*
 * Keeps pending activations in first-in, first-out order in the inherited queue, and reports each
 * addition and removal to the rete network. Activations fire in the order they were activated.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.ArrayQueue;

/**
 * Implements the agenda with a FIFO queue
 */
public class FIFOAgenda extends ArrayQueue<Activation> implements Agenda {

    private ReteNet rete = null;

    public FIFOAgenda(ReteNet rete) {this.rete = rete;}

    @Override
    public void activate(Activation act) {
        offer(act);
        rete.observe(ReteEvent.NODE_ACTIVATED, act);
    }

    @Override
    public int deactivate(Activation act) {
        int count = 0;
        // Loops until remove reports false, so every queued copy equal to act is dropped; each
        // removal is reported and counted, so an activation queued twice returns 2.
        while (remove(act)) {
            rete.observe(ReteEvent.NODE_DEACTIVATED, act);
            count ++;
        }
        return count;
    }

    @Override
    public Activation fireNext() throws BaseException {
        Activation nextActivation = poll();
        if (nextActivation == null) {
            return null;
        }
        // The activation is already off the queue, but the deactivation event is reported only
        // when fire returns true; it is returned either way.
        if (nextActivation.fire()) {
            rete.observe(ReteEvent.NODE_DEACTIVATED, nextActivation);
        }
        return nextActivation;
    }

}
