/*
 * Hands SynchronizationService the application's two databases: the main one from db() and the GPS
 * one from dbGps().
 */
package ru.pelraro.android.optimum.integration;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.sync.SynchronizationService;

public class SynchronizationIntegration implements SynchronizationService.IIntegration {

    @Override
    public SQLiteDatabase getDb() {
        return OptimumApplication.app().db();
    }

    @Override
    public SQLiteDatabase getDbGPS() {
        return OptimumApplication.app().dbGps();
    }
}
