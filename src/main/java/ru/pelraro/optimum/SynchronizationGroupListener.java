/*
 * Callback pair that marks each synchronization group's start, and its end together with a success
 * flag.
 */
package ru.pelraro.optimum;

import androidx.annotation.NonNull;

/**
 * Receives the start and the end of each synchronization group.
 */
public interface SynchronizationGroupListener {
    void onSynchronizationGroupStart(@NonNull String group);

    void onSynchronizationGroupEnd(@NonNull String group, boolean success);
}
