/*
 * Checked exception type with no fields or methods of its own.
 */
package ru.pelraro.android.optimum.core.sync.exception;

public class UnableToRegisterException extends Exception {
	
}
