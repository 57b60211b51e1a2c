/*
 * Holds a group name and on dispatch passes it to the listener's onSynchronizationGroupStart; the
 * same event can be dispatched to many listeners.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

/**
 * Synchronization group start event.
 */
class SyncGroupStartEvent implements SyncEvent {
    private final String group;

    SyncGroupStartEvent(@NonNull String group) {
        this.group = group;
    }

    @Override
    public void dispatch(@NonNull SyncListener handler) {
        handler.onSynchronizationGroupStart(group);
    }
}
