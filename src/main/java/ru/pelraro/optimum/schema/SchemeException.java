package ru.pelraro.optimum.schema;

/**
 * The exception is thrown when we cannot parse the XML scheme.
 */
public class SchemeException extends Exception {
	SchemeException(String message) {
		super(message);
	}

	SchemeException(String message, Throwable cause) {
		super(message, cause);
	}
}
