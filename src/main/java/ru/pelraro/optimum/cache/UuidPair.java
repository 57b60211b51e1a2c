/*
 * Immutable base holding two UUIDs, exposed through getters that subclasses cannot override.
 */
package ru.pelraro.optimum.cache;

import androidx.annotation.NonNull;

import java.util.UUID;

public abstract class UuidPair {
    private final UUID first;
    private final UUID second;

    public UuidPair(@NonNull UUID first, @NonNull UUID second) {
        this.first = first;
        this.second = second;
    }

    public final UUID getFirst() {
        return first;
    }

    public final UUID getSecond() {
        return second;
    }

}
