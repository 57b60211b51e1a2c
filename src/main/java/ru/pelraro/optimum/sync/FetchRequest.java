/*
 * Represents one reply received during synchronization. It is a UuidPair whose first UUID, read
 * through getFirst, is either a fixed reply code or a table id, and whose second is the device id.
 * It also carries a DataPacket payload unchanged. The static codes sort replies into plain errors
 * and fatal errors by checking only that first UUID, and the loggers use the same UUID to pick a
 * message name or a table.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import ru.pelraro.optimum.cache.Codecs;
import ru.pelraro.optimum.cache.DataPacket;
import ru.pelraro.optimum.cache.UuidPair;

/**
 * Fetch data request.
 */
class FetchRequest extends UuidPair {
    /**
     * Fixed reply identifiers; only ERROR and GENERAL_ERROR are errors (isError), and INCOMPATIBLE_SERVICE through UNEXPECTED_ERROR are the fatal errors (isFatalError).
     */
    static final UUID END_GROUP = UUID.fromString("a409653d-1f79-45be-be82-193a06cafed3");
    static final UUID OK = UUID.fromString("f54c5b2e-f37b-4a1a-a23f-46eaac835ac3");
    static final UUID ERROR = UUID.fromString("9dd7ced1-fd0f-4dc3-bec6-e01c15626f46");
    static final UUID GENERAL_ERROR = UUID.fromString("4abd9cd2-a746-44f8-8b49-2b7b7ce91b91");
    static final UUID INCOMPATIBLE_SERVICE = UUID.fromString("97653c71-fb12-4bc3-b452-382e1becae63");
    static final UUID INCOMPATIBLE_DATABASE = UUID.fromString("1925f4e6-a769-4ac3-a076-f4a3c10678eb");
    static final UUID INCOMPATIBLE_PROJECT = UUID.fromString("2353b2aa-fac0-4751-900b-b46739e089e3");
    static final UUID EXCHANGE_ERROR = UUID.fromString("30fc475a-904b-4003-9645-6b0c62bf649a");
    static final UUID DATABASE_UPDATING = UUID.fromString("5b0fe5c8-3bd8-45ce-9c2b-ded12bc09822");
    static final UUID SERVER_ERROR = UUID.fromString("ea1fa41e-bb81-4553-90fb-d3cb60aa4825");
    static final UUID INTERNAL_ERROR = UUID.fromString("5af4e463-76c8-4a16-b4d2-e8ab4790441b");
    static final UUID PROCESSING_ERROR = UUID.fromString("7436faca-dadf-4fcd-9180-c9ff317dff74");
    static final UUID DATABASE_UNAVAILABLE = UUID.fromString("7b3b0398-42bf-4588-84e0-18bb3c65567c");
    static final UUID AUTHENTICATION_FAILED = UUID.fromString("6bc3f962-eea4-4cbe-8677-ba0ba8d1ec72");
    static final UUID NO_FREE_LICENSES = UUID.fromString("2e7ac6d9-0567-4068-adbe-e986e1f8fc13");
    static final UUID HASP_KEY_NOT_FOUND = UUID.fromString("dfba4be6-25d3-45ef-890e-40a375690ae1");
    static final UUID UNEXPECTED_ERROR = UUID.fromString("416af5e9-460a-40f0-bb81-966cb108ccee");

    /**
     * END_GROUP through GENERAL_ERROR are left out, so isFatalError is false for them.
     */
    private static final Set<UUID> fatalErrorIds = new HashSet<>(Arrays.asList(
            INCOMPATIBLE_SERVICE, INCOMPATIBLE_DATABASE, INCOMPATIBLE_PROJECT, EXCHANGE_ERROR, DATABASE_UPDATING, SERVER_ERROR, INTERNAL_ERROR, PROCESSING_ERROR, DATABASE_UNAVAILABLE,
            AUTHENTICATION_FAILED, NO_FREE_LICENSES, HASP_KEY_NOT_FOUND, UNEXPECTED_ERROR
    ));

    /**
     * Set once at construction and never replaced; the two-argument constructor fills it with an
     * empty reader.
     */
    private final DataPacket payload;

    /**
     * tableId goes into the first slot of the pair, which isError, isFatalError and both loggers
     * read as the reply code or table id.
     */
    FetchRequest(@NonNull UUID tableId,
                 @NonNull UUID deviceId,
                 @NonNull DataPacket payload) {
        super(tableId, deviceId);
        this.payload = payload;
    }

    /**
     * Defaults to an empty reader so getPayload never returns null.
     */
    FetchRequest(@NonNull UUID tableId, @NonNull UUID deviceId) {
        this(tableId, deviceId, Codecs.emptyReader());
    }

    /**
     * True for ERROR or GENERAL_ERROR only, checked against the first UUID.
     */
    boolean isError() {
        return GENERAL_ERROR.equals(getFirst()) || ERROR.equals(getFirst());
    }

    /**
     * Set lookup on the first UUID: AUTHENTICATION_FAILED gives true, while OK, END_GROUP or a
     * table id give false. isError and isFatalError never both hold, because ERROR and
     * GENERAL_ERROR are not in the set.
     */
    boolean isFatalError() {
        return fatalErrorIds.contains(getFirst());
    }

    @NonNull
    public DataPacket getPayload() {
        return payload;
    }
}
