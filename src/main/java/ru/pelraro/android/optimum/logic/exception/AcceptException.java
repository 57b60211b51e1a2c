package ru.pelraro.android.optimum.logic.exception;

/**
 * Exception that the system may allow to override (see {@link #ignore()}).
 */
public class AcceptException extends BusinessLogicException {
    /**
     * Base default: an accept exception blocks the action; subclasses return true from ignore when
     * the user may override and proceed.
     */
    public boolean ignore(){
        return false;
    }

    public AcceptException(){}
}
