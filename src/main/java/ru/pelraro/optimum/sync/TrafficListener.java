/*
 * Callback for logging each outgoing and incoming request to a supplied slf4j logger.
 */
package ru.pelraro.optimum.sync;

/**
 * Interface for traffic listeners.
 */
interface TrafficListener {
    void logSend(org.slf4j.Logger log, SendRequest data);

    void logFetch(org.slf4j.Logger log, FetchRequest data);
}
