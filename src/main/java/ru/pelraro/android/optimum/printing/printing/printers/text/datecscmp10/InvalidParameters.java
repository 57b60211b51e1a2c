/*
 * Checked exception thrown when parameters exceed the message length limit.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10;

public class InvalidParameters extends Exception
{
	private static final long	serialVersionUID	= 5798557634098678005L;

	public InvalidParameters(String msg)
	{
		super(msg);
	}

}
