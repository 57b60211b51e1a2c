/*
 * Immutable holder that pairs a synchronization result with an authentication result and returns
 * each unchanged through the OptimumPlatformResult getters. It is the kind of value
 * SessionEndEvent hands to onSessionEnd.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.OptimumPlatformResult;
import ru.pelraro.optimum.SynchronizationResult;
import ru.pelraro.optimum.auth.AuthenticationResult;

class PlatformResult implements OptimumPlatformResult {
    private final SynchronizationResult syncResult;
    private final AuthenticationResult authResult;

    PlatformResult(@NonNull SynchronizationResult syncResult,
                   @NonNull AuthenticationResult authResult) {
        this.syncResult = syncResult;
        this.authResult = authResult;
    }

    @NonNull
    @Override
    public SynchronizationResult getSynchronizationResult() {
        return syncResult;
    }

    @NonNull
    @Override
    public AuthenticationResult getAuthenticationResult() {
        return authResult;
    }
}
