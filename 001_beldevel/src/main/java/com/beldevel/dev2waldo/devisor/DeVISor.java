/*
 * Program entry point. It configures log4j in a static block before main runs, logs
 * Configuration.display() at debug level, then creates a JsonRpcServer and hands control to its
 * run().
 */
package com.beldevel.dev2waldo.devisor;

import com.beldevel.dev2waldo.devisor.transport.JsonRpcServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeVISor {

	private static final Logger logger = LoggerFactory.getLogger(DeVISor.class);
	
	static 
	{ 
		Configuration.configureLog4j(); 
	}

	public DeVISor() { }

	public void run() throws Exception {
		JsonRpcServer server = new JsonRpcServer();
		server.run();
	}
	
	public static void main(String... args) throws Exception {	
		logger.info("Starting up...");
		logger.debug("Configuration: \n{}\n", Configuration.display());
		
		new DeVISor().run();
	}
}
