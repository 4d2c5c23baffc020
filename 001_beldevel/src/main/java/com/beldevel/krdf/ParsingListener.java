package com.beldevel.krdf;

/**
 * Interface for monitoring a world and obtaining notification of parsing events.
 */
public interface ParsingListener
{
	/**
	 * Mask for statement events
	 */
	public final static int STATEMENT = 0x00000001;

	/**
	 * Mask for log entries
	 */
	public final static int LOG = 0x00000002;

	/**
	 * Called when a statement is loaded into an ontology.
	 */
	public void statementLoaded(Namespace ontology, Statement statement);

	/**
	 * Called when a message is logged by the world.
	 */
	public void messageLogged(Log log);
}
