/*
 * Business logic exception with no fields or constructors of its own.
 */
package ru.pelraro.android.optimum.logic.exception;

public class NoClientsRequiredAttributesException extends
		BusinessLogicException {

}
