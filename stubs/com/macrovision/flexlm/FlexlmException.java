/*
 * Stand-in for the FlexLM licensing library, which can not be had here. It stands for a
 * licence server that refuses every checkout. Only the members the licence check calls.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FlexlmException(String message)
	{
		super(message);
	}
}
