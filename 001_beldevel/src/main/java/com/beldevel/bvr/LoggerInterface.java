/*
 * Declares logging calls for warn, error, bug, info and debug levels; debug alone takes a
 * Throwable, and info takes no exception.
 */
package com.beldevel.bvr;

public interface LoggerInterface {

	void	warn (String message);
	
	void	warn (String message, Exception exception);

	void	error(String message);
	
	void	error(String message, Exception exception);

	void	bug (String message);

	void	bug (String message, Exception exception);

	void	info (String message); 
	
	void	debug (String message);

	void	debug (String message, Throwable exception);
	
}
