/*
 * Checked exception for DeVISor failures, with constructors that take a message, a cause, or both
 * and pass them straight to Exception.
 */
package com.beldevel.dev2waldo.devisor;

public class DeVISorException extends Exception {

	private static final long serialVersionUID = -6534252616437413452L;

	public DeVISorException(String message) {
		super(message);
	}
	
    public DeVISorException(Throwable throwable) {
    	super(throwable);
    }
    
    public DeVISorException(String message, Throwable throwable) {
    	super(message, throwable);
    }	
}
