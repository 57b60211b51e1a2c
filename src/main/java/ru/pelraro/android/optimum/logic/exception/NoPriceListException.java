/*
 * Marker business-logic exception without fields; only its type matters.
 */
package ru.pelraro.android.optimum.logic.exception;

public class NoPriceListException extends BusinessLogicException {
}
