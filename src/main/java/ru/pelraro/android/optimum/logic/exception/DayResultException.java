/*
 * Stores a caller-supplied text and returns it from getMessage() in place of the superclass
 * message.
 */
package ru.pelraro.android.optimum.logic.exception;

public class DayResultException extends BusinessLogicException {
    private static final long serialVersionUID = 1L;

    private String _msg;

    public DayResultException(final String msg) {
        _msg = msg;
    }
    
    @Override
    public String getMessage() {
        return _msg;
    }
}
