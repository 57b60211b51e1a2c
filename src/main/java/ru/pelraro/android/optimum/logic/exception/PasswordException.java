/*
 * Plain Exception tagged with a Type, so callers can tell an Invalid password from an Expired one
 * and handle each case separately.
 */
package ru.pelraro.android.optimum.logic.exception;

public class PasswordException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public enum Type {
        Invalid,
        Expired
    }
    private final Type _type;
    public PasswordException(Type type) {
        super();
        _type = type;
    }

    public Type getType() {
        return _type;
    }
}
