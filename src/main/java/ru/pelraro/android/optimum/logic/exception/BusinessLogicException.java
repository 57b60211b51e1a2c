/*
 * Checked exception that business-rule refusals derive from; its only constructor sets no message
 * or cause.
 */
package ru.pelraro.android.optimum.logic.exception;

/**
 * Base of the exceptions by which business rules refuse an action (a document, a visit...).
 */
public class BusinessLogicException extends Exception {
    private static final long serialVersionUID = 1L;

    public BusinessLogicException() {
        super();
    }
}
