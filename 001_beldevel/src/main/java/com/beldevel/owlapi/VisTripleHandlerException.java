/*
 * Specialized TripleHandlerException that passes either a message or an exception straight to the
 * parent constructor.
 */
package com.beldevel.owlapi;

import com.beldevel.TripleHandlerException;

public class VisTripleHandlerException extends TripleHandlerException
{
	public VisTripleHandlerException(String msg)
	{
		super(msg);
	}
	public VisTripleHandlerException(Exception e)
	{
		super(e);
	}
}
