/*
 * Logs each sent and fetched request for one sync scope. Each method first asks SyncMessages for a
 * name for the request's first UUID and, if there is one, logs an operation line. Otherwise it
 * treats the UUID as a table id in the scope and logs the table name and payload size, writing
 * nothing if no table matches. Sends also log the delete and insert counts given at construction,
 * but only when they are positive.
 */
package ru.pelraro.optimum.sync;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.UUID;

import ru.pelraro.optimum.cache.PacketMeta;
import ru.pelraro.optimum.schema.SyncScope;
import ru.pelraro.optimum.schema.Table;

class SyncLogger implements TrafficListener {
    /**
     * Resolves first UUIDs to tables for the fallback log lines.
     */
    private final SyncScope tableLookup;
    private final long recordsToDelete;
    private final long recordsToInsert;

    SyncLogger(@NonNull SyncScope tableLookup,
               long recordsToDelete,
               long recordsToInsert) {
        this.tableLookup = tableLookup;
        this.recordsToDelete = recordsToDelete;
        this.recordsToInsert = recordsToInsert;
    }

    SyncLogger(@NonNull SyncScope tableLookup) {
        // Minus one marks an unknown count; both checks need a value above zero, so neither count
        // line is printed.
        this(tableLookup, -1, -1);
    }

    @Override
    public void logSend(org.slf4j.Logger log, SendRequest send) {
        UUID sendId = send.getFirst();
        String operationName = SyncMessages.getMessage(sendId);
        if (operationName != null)
            log.info(String.format(Locale.US, "< %1$s %2$s", sendId, operationName), tableLookup.getName());
        else {
            Table table = tableLookup.getTable(sendId);
            if (table != null) {
                log.info(String.format(Locale.US, "< %1$s Send table '%2$s' - %3$d bytes",
                        sendId, table.getName(), send.getPayload().getLength()));
                if (recordsToDelete > 0)
                    log.info("                                       {} records to delete",
                            recordsToDelete);
                if (recordsToInsert > 0)
                    log.info("                                       {} records to insert/update",
                            recordsToInsert);
            }
        }
    }

    @Override
    public void logFetch(org.slf4j.Logger log, FetchRequest fetch) {
        UUID fetchId = fetch.getFirst();
        String operationName = SyncMessages.getMessage(fetchId);
        if (operationName != null)
            log.info(String.format(Locale.US, "> %1$s %2$s", fetchId, operationName), tableLookup.getName());
        else {
            Table table = tableLookup.getTable(fetchId);
            if (table != null) {
                // PARTIAL payloads are labelled delta; any other packet type is labelled all.
                String deltaMark = fetch.getPayload().getType() == PacketMeta.PacketType.PARTIAL ?
                    "delta" : "all";
                log.info(String.format(Locale.US, "> %1$s Fetch %2$s for table '%3$s' - %4$d bytes",
                        fetchId, deltaMark, table.getName(), fetch.getPayload().getLength()));
            }
        }
    }
}
