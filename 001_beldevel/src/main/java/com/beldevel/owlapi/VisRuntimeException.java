/*
 * Unchecked exception built from either a message or a wrapped exception.
 */
package com.beldevel.owlapi;

public class VisRuntimeException extends RuntimeException
{
	public VisRuntimeException(String msg)
	{
		super(msg);
	}
	public VisRuntimeException(Exception e)
	{
		super(e);
	}
}
