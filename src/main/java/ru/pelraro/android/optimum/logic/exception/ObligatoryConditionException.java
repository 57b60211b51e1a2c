/*
 * Carries an error text that is read through getError(); getMessage() is not overridden.
 */
package ru.pelraro.android.optimum.logic.exception;

public class ObligatoryConditionException extends BusinessLogicException {
    private String error;

    public ObligatoryConditionException(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
