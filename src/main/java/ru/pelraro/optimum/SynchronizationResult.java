/*
 * Codes for how a synchronization session ended: success, failure, or one of several error causes.
 */
package ru.pelraro.optimum;

/**
 * Outcome of a synchronization session.
 */
public enum SynchronizationResult {
    SUCCESS,
    FAIL,
    ERROR_NETWORK,
    ERROR_EXCHANGE,
    ERROR_PROJECT_VERSION
}
