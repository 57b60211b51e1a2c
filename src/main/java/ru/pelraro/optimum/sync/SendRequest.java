/*
 * Represents one outgoing message of the synchronization exchange. It is a UuidPair of an
 * operation or table id and a device id, plus a PacketWriter payload. When logging, both loggers
 * first look the first UUID up in SyncMessages, and SyncLogger falls back to treating it as a
 * table id.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import java.util.UUID;

import ru.pelraro.optimum.cache.Codecs;
import ru.pelraro.optimum.cache.PacketWriter;
import ru.pelraro.optimum.cache.UuidPair;

/**
 * Send data request.
 */
class SendRequest extends UuidPair {

    /**
     * Fixed operation identifiers that go into the first slot of the pair in place of a table id.
     */
    public static final UUID START_GROUP = UUID.fromString("c1064cc3-0909-42b8-a7be-e71a2039cdb5");
    public static final UUID REQUEST_DEVICE_TOKEN = UUID.fromString("b43ceb32-1dc2-4cac-911c-95f82f15d90e");
    public static final UUID SEND_DEVICE_INFO = UUID.fromString("64c451da-e35f-422b-a9e8-ed2b52ddffad");
    public static final UUID CLOSE_SESSION = UUID.fromString("6758d556-2bd1-4245-bd2e-94bfaa219334");
    public static final UUID OPEN_SESSION = UUID.fromString("51f44f4f-51e9-47d6-a844-68f710c7e803");
    public static final UUID REQUEST_TABLE_DATA = UUID.fromString("2829b0ae-4114-42f1-9a0f-d9fb79ecee32");
    public static final UUID AUTHORIZE_DEVICE = UUID.fromString("1dd8e63f-6862-45b5-aa89-0f75a213bb87");
    public static final UUID AUTHENTICATE_USER = UUID.fromString("d5d82b48-6849-48f7-990a-bc1ea163230f");
    public static final UUID SEND_ACKNOWLEDGE = UUID.fromString("487c8f7d-2924-45c3-8193-403cfd904c9c");

    /**
     * Stored as given with no copy made here; SyncLogger reads its length when logging a table
     * send.
     */
    private final PacketWriter payload;

    /**
     * Uses an empty writer, so a request always has a non-null payload.
     */
    SendRequest(@NonNull UUID tableId, @NonNull UUID deviceId) {
        this(tableId, deviceId, Codecs.emptyWriter());
    }

    /**
     * tableId becomes the first UUID, the slot that both loggers inspect to name the request.
     */
    SendRequest(@NonNull UUID tableId,
                @NonNull UUID deviceId,
                @NonNull PacketWriter payload) {
        super(tableId, deviceId);
        this.payload = payload;
    }

    @NonNull
    public PacketWriter getPayload() {
        return payload;
    }
}
