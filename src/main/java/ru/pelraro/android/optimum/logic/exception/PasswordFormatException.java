/*
 * Plain Exception whose Type names the password rule that failed: Format, Length, Repeated or
 * NotTheSame; getType returns the value given.
 */
package ru.pelraro.android.optimum.logic.exception;

public class PasswordFormatException extends Exception {
	private static final long serialVersionUID = 3894653512744214540L;

	public enum Type {
        Format,
        Length,
        Repeated,
        NotTheSame
    }

    private final Type _type;

    public PasswordFormatException(final Type type) {
        super();
        _type = type;
    }

    public Type getType() {
        return _type;
    }
}
