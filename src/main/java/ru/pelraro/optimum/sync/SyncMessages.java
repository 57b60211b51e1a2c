/*
 * Maps request and response UUIDs to readable text. SyncException uses this text as its message
 * when built from a UUID alone, and doInBackground logs it next to the UUID.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.UUID;

class SyncMessages {
    /**
     * The capacity of 26 matches the number of entries put below: nine request messages and
     * seventeen response messages.
     */
    private static final HashMap<UUID, String> MESSAGES = new HashMap<>(26);

    static {
        MESSAGES.put(SendRequest.START_GROUP, "Starting synchronization group '{}'");
        MESSAGES.put(SendRequest.REQUEST_DEVICE_TOKEN, "Request device token");
        MESSAGES.put(SendRequest.SEND_DEVICE_INFO, "Send device info");
        MESSAGES.put(SendRequest.CLOSE_SESSION, "Close session");
        MESSAGES.put(SendRequest.OPEN_SESSION, "Open session");
        MESSAGES.put(SendRequest.REQUEST_TABLE_DATA, "Request table data");
        MESSAGES.put(SendRequest.AUTHORIZE_DEVICE, "Device authorization");
        MESSAGES.put(SendRequest.AUTHENTICATE_USER, "User authentication");
        MESSAGES.put(SendRequest.SEND_ACKNOWLEDGE, "Send acknowledge to server");

        MESSAGES.put(FetchRequest.END_GROUP, "Ending synchronization group '{}'");
        MESSAGES.put(FetchRequest.OK, "OK");
        // Several response UUIDs share the text "ERROR", so only the UUID logged beside the
        // message tells these cases apart.
        MESSAGES.put(FetchRequest.ERROR, "ERROR");
        MESSAGES.put(FetchRequest.GENERAL_ERROR, "ERROR");
        MESSAGES.put(FetchRequest.INCOMPATIBLE_SERVICE, "The synchronization service has incompatible version.");
        MESSAGES.put(FetchRequest.INCOMPATIBLE_DATABASE, "The server-side database is incompatible with synchronization service.");
        MESSAGES.put(FetchRequest.INCOMPATIBLE_PROJECT, "The server-side project is incompatible");
        MESSAGES.put(FetchRequest.EXCHANGE_ERROR, "ERROR");
        MESSAGES.put(FetchRequest.DATABASE_UPDATING, "The updating process of server-side database is in progress");
        MESSAGES.put(FetchRequest.SERVER_ERROR, "ERROR");
        MESSAGES.put(FetchRequest.INTERNAL_ERROR, "ERROR");
        MESSAGES.put(FetchRequest.PROCESSING_ERROR, "ERROR");
        MESSAGES.put(FetchRequest.DATABASE_UNAVAILABLE, "The synchronization service cannot establish connection with a database");
        MESSAGES.put(FetchRequest.AUTHENTICATION_FAILED, "The authentication failed");
        MESSAGES.put(FetchRequest.NO_FREE_LICENSES, "The project does not have any free licenses");
        MESSAGES.put(FetchRequest.HASP_KEY_NOT_FOUND, "The license service cannot discover HASP key");
        MESSAGES.put(FetchRequest.UNEXPECTED_ERROR, "ERROR");
    }

    @Nullable
    static String getMessage(UUID uuid) {
        // Gives null for a UUID with no entry, and SyncException then carries a null message.
        return MESSAGES.get(uuid);
    }
}
