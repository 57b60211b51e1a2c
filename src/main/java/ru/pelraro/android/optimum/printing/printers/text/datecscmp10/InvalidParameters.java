/*
 * Checked exception that Command's length check throws when the parameter bytes would overflow the
 * frame.
 */
package ru.pelraro.android.optimum.printing.printers.text.datecscmp10;

/**
 * Invalid command parameters
 *
 */
public class InvalidParameters extends Exception {
	private static final long serialVersionUID = 5798557634098678005L;

	public InvalidParameters(String message) {
		super(message);
	}
}
