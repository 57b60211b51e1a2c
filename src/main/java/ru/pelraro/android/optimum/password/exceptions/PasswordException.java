/*
 * Exception for a rejected password whose message is looked up once, when it is constructed, from
 * the application's string resources according to its Type. getMessage returns that stored text
 * instead of the superclass message.
 */
package ru.pelraro.android.optimum.password.exceptions;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class PasswordException extends Exception {

    public enum Type {
        Invalid,
        Expired;
    }

    private final Type _type;
    private final String _message;

    public PasswordException(Type type) {
        final OptimumApplication context = OptimumApplication.app();

        _type = type;

        // A null type throws NullPointerException here; neither enum constant reaches the default
        // branch, which only keeps the final _message assigned on every path.
        switch (_type) {
            case Invalid:
                _message = context.getString(R.string.password_exception_invalid);
                break;
            case Expired:
                _message = context.getString(R.string.password_exception_expired);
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
