/*
 * Checked exception thrown when the buffer does not yet hold a complete record; it carries no
 * message.
 */
package ru.pelraro.android.optimum.scanner;

/**
 * Whenever some data need to be parsed, but not enough data supplied.
 * 
 */
public class NotEnoughData extends Exception
{
	private static final long serialVersionUID = 3217668273986742772L
;	
	public NotEnoughData()
	{
		// doing nothing, there is no message to provide
	}
}
