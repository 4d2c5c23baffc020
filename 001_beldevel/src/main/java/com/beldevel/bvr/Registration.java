/*
 * Pairs an observer with an integer mask; observe forwards each event to the observer without
 * consulting the mask.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.rete.ReteEvent;

public class Registration {

	private int mask;
	private Observer observer;
	
	public Registration(int mask, Observer observer) {
		super(); this.mask = mask; this.observer = observer;
	}
	
	public int getMask() { return mask; }

	public void observe(ReteEvent event) {
		this.observer.observe(event);
	}

} // EOF
