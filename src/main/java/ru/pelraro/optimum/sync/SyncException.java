package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import java.util.UUID;

class SyncException extends Exception {
    private final UUID uuid;

    /**
     * The message is retrieved from {@link SyncMessages}
     * and is {@code null} if there is no such message
     * for the given {@code uuid}.
     */
    SyncException(@NonNull UUID uuid) {
        // An unknown uuid gives a null message despite the NonNull hint on the second constructor.
        this(uuid, SyncMessages.getMessage(uuid));
    }

    SyncException(@NonNull UUID uuid, @NonNull String message) {
        super(message);
        this.uuid = uuid;
    }

    /**
     * @return uuid of a response
     */
    @NonNull
    UUID getUuid() {
        return uuid;
    }
}
