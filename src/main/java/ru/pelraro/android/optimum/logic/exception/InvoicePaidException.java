/*
 * Acceptance warning with no state; the inherited ignore() returns false, so it cannot be
 * overridden.
 */
package ru.pelraro.android.optimum.logic.exception;

public class InvoicePaidException extends AcceptException {
	
	public InvoicePaidException() {
		super();
	}
}
