/*
 * Callback through which a listener receives each ReteEvent handed to it.
 */
package com.beldevel.bvr;

import com.beldevel.bvr.rete.ReteEvent;

public interface Observer {

	public void observe(ReteEvent event);
	
} // EOF
