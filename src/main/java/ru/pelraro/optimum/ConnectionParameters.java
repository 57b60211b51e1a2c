/*
 * Setters for reaching the synchronization server. Each one returns the receiver, so calls chain,
 * as in setHostName(h).setPortNumber(p).
 */
package ru.pelraro.optimum;

/**
 * Parameters of the connection to the synchronization server; every setter returns the same
 * instance.
 */
public interface ConnectionParameters {
    ConnectionParameters useSecureConnection(boolean value);

    ConnectionParameters setConnectionTimeout(int value);

    ConnectionParameters setReadTimeout(int value);

    ConnectionParameters setHostName(String value);

    ConnectionParameters setPortNumber(int value);
}
