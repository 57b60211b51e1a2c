/*
 * Supplies the sync service with the application's main and GPS SQLite databases, asking the
 * application singleton afresh on each call.
 */
package ru.pelraro.android.optimum.integration;

import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.sync.SyncService;

public class SyncIntegration implements SyncService.IIntegration {
	
	public SyncIntegration(){}

	@Override
	public SQLiteDatabase getDb() {
		return OptimumApplication.app().db();
	}
	
	@Override
	public SQLiteDatabase getDbGPS() {
		return OptimumApplication.app().dbGps();
	}

}
