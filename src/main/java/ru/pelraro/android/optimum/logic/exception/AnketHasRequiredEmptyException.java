/*
 * Marker business-logic exception with no state; only its type identifies the failure.
 */
package ru.pelraro.android.optimum.logic.exception;

public class AnketHasRequiredEmptyException extends BusinessLogicException {
}
