/*
 * Carries a platform result and, when dispatched, hands it to the listener's onSessionEnd, so the
 * same event can reach several listeners.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.OptimumPlatformResult;

/**
 * Session end event.
 */
class SessionEndEvent implements SyncEvent {
    private final OptimumPlatformResult platformResult;

    SessionEndEvent(@NonNull OptimumPlatformResult platformResult) {
        this.platformResult = platformResult;
    }

    @Override
    public void dispatch(@NonNull SyncListener handler) {
        handler.onSessionEnd(platformResult);
    }
}
