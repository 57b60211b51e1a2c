package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

/**
 * Interface for synchronization events.
 */
interface SyncEvent {
    /**
     * Each event calls exactly one callback on the given listener.
     */
    void dispatch(@NonNull SyncListener handler);
}
