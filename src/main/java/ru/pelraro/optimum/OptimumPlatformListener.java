/*
 * A pair of callbacks a client registers with OptimumPlatform to learn when sessions begin and
 * finish.
 */
package ru.pelraro.optimum;

import androidx.annotation.NonNull;

/**
 * Receives the start and the end of a platform session on the main thread.
 */
public interface OptimumPlatformListener {
    void onSessionStart();

    void onSessionEnd(@NonNull OptimumPlatformResult result);
}
