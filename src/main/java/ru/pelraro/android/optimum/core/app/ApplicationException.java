package ru.pelraro.android.optimum.core.app;

/**
 *
 * Root of all application superior exceptions.
 */
public class ApplicationException extends RuntimeException {
    /**
     * Unchecked, so it propagates without throws clauses.
     */
    public ApplicationException(String string) {
        super(string);
    }
}
