/*
 * Carries the outcome of a user authentication: a code, plus the server's error number and
 * message. The same object doubles as the UserError for failure codes. The Builder gathers raw
 * fields from a server response row, while the one-argument constructor builds local results, such
 * as offline checks, with server code 0.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.auth.AuthenticationResult;
import ru.pelraro.optimum.auth.UserError;

class AuthResult implements AuthenticationResult, UserError {
    private final AuthenticationResult.Code authCode;
    private final int serverCode;
    private final String message;

    private AuthResult(@NonNull AuthenticationResult.Code authCode, int code, @NonNull String message) {
        this.authCode = authCode;
        this.serverCode = code;
        this.message = message;
    }

    /**
     * @param authCode not-null
     */
    AuthResult(AuthenticationResult.Code authCode) {
        this(authCode, 0, "");
    }

    @Override
    public AuthenticationResult.Code getCode() {
        return authCode;
    }

    @Override
    public UserError getUserError() {
        // Only these five codes expose this object as a user error; every other code, SUCCESS
        // among them, yields null.
        switch (authCode) {
            case INVALID_CREDENTIALS:
            case INVALID_SERVER_CONFIGURATION:
            case ERROR:
            case UNHANDLED_PLUGIN_EXCEPTION_ERROR:
            case UNHANDLED_EXCEPTION_ERROR:
                return this;
            default:
                return null;
        }
    }

    /**
     * @return true if the authentication succeeded or is disabled
     */
    boolean isSuccessful() {
        return authCode == AuthenticationResult.Code.SUCCESS ||
                authCode == AuthenticationResult.Code.DISABLED;
    }

    @Override
    public int code() {
        return serverCode;
    }

    @Override
    public String message() {
        return message;
    }

    static class Builder {
        private int code;
        private int error;
        private String message;

        Builder setCode(int code) {
            this.code = code;
            return this;
        }

        Builder setError(int error) {
            this.error = error;
            return this;
        }

        Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        AuthResult build() {
            AuthenticationResult.Code c = AuthenticationResult.Code.fromServerCode(code);
            // A server code that fromServerCode does not recognize becomes FAIL, so an unknown
            // value from the server reads as a failed authentication rather than a null code.
            return new AuthResult(c == null ? AuthenticationResult.Code.FAIL : c, error, message);
        }
    }
}
