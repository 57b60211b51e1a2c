/*
 * Converts between UUIDs and 16-byte blobs. fromBlob undoes toArg exactly, since both use
 * ByteBuffer's default big-endian order.
 */
package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs as the platform tables store them: 16-byte blobs, most significant bits first (the same
 * order as {@link ru.pelraro.optimum.sync.ColumnType#GUID}).
 */
final class UuidCodec {
    private UuidCodec() {
    }

    /**
     * Query argument for a UUID column; bound as a blob.
     */
    @NonNull
    static Object toArg(@NonNull UUID uuid) {
        // The high 64 bits fill bytes 0 to 7 and the low bits fill bytes 8 to 15.
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    @NonNull
    static UUID fromBlob(@NonNull byte[] blob) {
        // Any other length, empty arrays included, is refused before anything is read.
        if (blob.length != 16) {
            throw new IllegalArgumentException("UUID blob of length " + blob.length);
        }
        ByteBuffer in = ByteBuffer.wrap(blob);
        return new UUID(in.getLong(), in.getLong());
    }
}
