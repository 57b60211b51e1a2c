/*
 * Carries no data; dispatching it just calls onSessionStart on the given listener.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

/**
 * Session start event.
 */
class SessionStartEvent implements SyncEvent {
    @Override
    public void dispatch(@NonNull SyncListener handler) {
        handler.onSessionStart();
    }
}
