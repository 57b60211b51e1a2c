/*
 * Checked exception Command.create throws when the parameters would make a frame too long.
 */
package ru.pelraro.android.optimum.printing.printers.datecscmp10;

public class InvalidParameters extends Exception {

	public InvalidParameters(String detailMessage) {
		super(detailMessage);
	}

}
