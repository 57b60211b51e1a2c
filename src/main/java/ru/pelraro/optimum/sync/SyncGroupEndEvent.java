/*
 * Records a group name and whether the group succeeded, then on dispatch passes both to
 * onSynchronizationGroupEnd; the listener takes the name first, unlike the constructor.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

/**
 * Synchronization group finish event.
 */
class SyncGroupEndEvent implements SyncEvent {
    private final boolean success;
    private final String group;

    SyncGroupEndEvent(boolean success, @NonNull String group) {
        this.success = success;
        this.group = group;
    }

    @Override
    public void dispatch(@NonNull SyncListener handler) {
        handler.onSynchronizationGroupEnd(group, success);
    }
}
