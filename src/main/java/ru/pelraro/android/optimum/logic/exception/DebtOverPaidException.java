/*
 * Empty AcceptException subtype that adds no fields or behaviour.
 */
package ru.pelraro.android.optimum.logic.exception;

public class DebtOverPaidException extends AcceptException {
}
