/*
 * Failure kinds the client's tasks report; update maps its sync statuses onto all but RequiredSync
 * and EngineError.
 */
package com.syrodex.optimum.skynet.retail;

/**
 * Errors passed to the engine, recognition and report listeners; null stands for success.
 */
public enum OSEError {
    RequiredSync,
    SyncError,
    NetworkError,
    EngineError,
    DeviceIsBanned,
    WrongAPIKey,
    NeedUpdate,
    DataError
}
