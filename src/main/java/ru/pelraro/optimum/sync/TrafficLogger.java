/*
 * Logs only requests whose first UUID has a name in SyncMessages, marking sends with < and fetches
 * with >. As a single enum constant it holds no table scope, so any other request produces no
 * line.
 */
package ru.pelraro.optimum.sync;

import java.util.Locale;

/**
 * Stateless data packet logger.
 */
enum TrafficLogger implements TrafficListener {
    INSTANCE;

    @Override
    public void logSend(org.slf4j.Logger log, SendRequest send) {
        String operationName = SyncMessages.getMessage(send.getFirst());
        if (operationName != null)
            log.info(String.format(Locale.US, "< %1$s %2$s", send.getFirst(), operationName));
    }

    @Override
    public void logFetch(org.slf4j.Logger log, FetchRequest fetch) {
        String operationName = SyncMessages.getMessage(fetch.getFirst());
        if (operationName != null)
            log.info(String.format(Locale.US, "> %1$s %2$s", fetch.getFirst(), operationName));
    }
}
