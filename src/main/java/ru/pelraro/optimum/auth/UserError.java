package ru.pelraro.optimum.auth;

import androidx.annotation.NonNull;

/**
 * Error text meant to be shown to the user, together with its numeric code.
 */
public interface UserError {

    /**
     * Code of error
     *
     * @return code
     */
    int code();

    /**
     * User-friendly text message
     *
     * @return a human-readable message
     */
    @NonNull
    String message();

}
