package com.beldevel.bvr;

public interface LoggerInterface {

	void	warn (String message);
	
	void	warn (String message, Exception xxx);

	void	error(String message);
	
	void	error(String message, Exception xxx);

	void	bug (String message);

	void	bug (String message, Exception xxx);

	void	info (String message); 
	
	void	debug (String message);

	void	debug (String message, Throwable exception);
	
}
