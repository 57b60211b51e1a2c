/*
 * Acceptance warning with no state; the inherited ignore() returns false, so it is never
 * overridable.
 */
package ru.pelraro.android.optimum.logic.exception;

public class InvoiceOverPaidException extends AcceptException {
    public InvoiceOverPaidException() {
    }
}
