/*
 * Passed to onSessionEnd. It pairs the synchronization outcome with the authentication outcome,
 * and neither getter is meant to return null.
 */
package ru.pelraro.optimum;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.auth.AuthenticationResult;

/**
 * Result of a platform session: the synchronization outcome and the authentication outcome.
 */
public interface OptimumPlatformResult {
    @NonNull
    SynchronizationResult getSynchronizationResult();

    @NonNull
    AuthenticationResult getAuthenticationResult();
}
