/*
 * Exception for a password that fails a format check. The constructor picks a localized message
 * from the application's string resources by Type, stores it, and getMessage returns it; the
 * Format and Length messages embed the current minimum password length.
 */
package ru.pelraro.android.optimum.password.exceptions;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PasswordFormatException extends Exception {

	private static final long serialVersionUID = 3894653512744214540L;

    public enum Type {
        Format,
        Length,
        Repeated,
        NotTheSame;
    }

    private final Type _type;
    private final String _message;

    public PasswordFormatException(Type type) {
        final OptimumApplication context = OptimumApplication.app();

        _type = type;

        // Read on every construction, even for Repeated and NotTheSame, which don't use it.
        int minLength = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PASSWORD_MIN_LENGTH);
        // For example, with a minimum length of 6, Format and Length pass 6 as the format argument
        // of their string resource; a null type fails here with NullPointerException.
        switch (type) {
            case Format:
                _message = context.getString(R.string.password_exception_format, minLength);
                break;
            case Repeated:
                _message = context.getString(R.string.password_exception_repeat);
                break;
            case NotTheSame:
                _message = context.getString(R.string.password_exception_not_the_same);
                break;
            case Length:
                _message = context.getString(R.string.password_exception_length, minLength);
                break;
            default:
                _message = new String();
        }
    }

    @Override
    public String getMessage() {
        return _message;
    }

    public Type getType() {
        return _type;
    }
}
