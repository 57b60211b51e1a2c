/*
 * Lists the outcomes of an authentication and sync run, and marks every value except
 * NeedReinitEngine as recoverable.
 */
package com.syrodex.optimum.skynet.retail.internal.tasks;

import java.util.EnumSet;

public enum SyncStatus {
    Network,
    DeviceIsBanned,
    WrongAPIKey,
    NeedUpdate,
    SyncError,
    DataError,
    NeedReinitEngine;

    private static EnumSet<SyncStatus> recoverableStatuses = EnumSet.of(
            Network,
            DeviceIsBanned,
            WrongAPIKey,
            NeedUpdate,
            SyncError,
            DataError
    );

    /**
     * null, which AuthSyncTask returns when nothing changed, is not recoverable.
     */
    public static boolean isRecoverable(SyncStatus status) {
        return status != null && recoverableStatuses.contains(status);
    }
}
