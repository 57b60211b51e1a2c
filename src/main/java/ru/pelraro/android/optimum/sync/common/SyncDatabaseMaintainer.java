/*
 * Manages the SQLite file that holds sync session and sync log records. The constructor hands the
 * file name and the apk version to the framework helper, which uses that version as the schema
 * version. A fresh file gets both tables from onCreate, and a file made by an older version gets
 * its missing log columns from onUpgrade. A static flag allows only one construction per process,
 * and copyDatabaseToFile copies the file that the helper opens to a path the caller gives.
 */
package ru.pelraro.android.optimum.sync.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.app.VersionInfo;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.log.Logger;

public class SyncDatabaseMaintainer extends SQLiteOpenHelper {
	
	/**
	 * getDatabaseFileName also returns this name, so copyDatabaseToFile resolves the same file
	 * that the helper opens.
	 */
	private static final String DATABASE_NAME = "synchronization.db3";

	/**
	 * Set by the first constructor call and never cleared, so a second construction throws even
	 * after the first instance is gone.
	 */
	private static boolean _created;
	
	static {
		_created = false;
	}

	/**
	 * Only one instance of this class may be created per application.
	 * @param apkInfo apk version info.
	 */
	public SyncDatabaseMaintainer(Context context, VersionInfo apkInfo) {
		// Every apk version bump changes the schema version, so an existing file always passes
		// through onUpgrade, even when no step below applies to it.
		super(context, DATABASE_NAME, null, apkInfo.toInteger());
		if (_created)
			throw new IllegalStateException("Only one instance of SyncDatabaseMaintainer allowed per application");
		_created = true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this from failing on a file that already has the table. A fresh file
		// skips onUpgrade, so these columns must match what the upgrade steps produce for older
		// files.
		String sync = "CREATE TABLE IF NOT EXISTS DS_SyncSession" +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT," +
			" type INTEGER NOT NULL DEFAULT 0," +
			" start FLOAT," +
			" end FLOAT," +
			" isSuccess INTEGER  NOT NULL DEFAULT 0," +
			" isFull INTEGER," +
			" isAuto INTEGER," +
			" databaseIndex INTEGER)";
		db.execSQL(sync);
		
		// sid links a log row to its DS_SyncSession row, and SyncLogsPersistent.cleanup joins on
		// it to find the logs of old sessions.
		sync = "CREATE TABLE IF NOT EXISTS DS_SyncLogs" +
			" (id INTEGER PRIMARY KEY AUTOINCREMENT," +
			" sid INTEGER," +
			" message TEXT," +
			" severity INTEGER," +
			" command INTEGER," +
			" records INTEGER," +
			" size INTEGER," +
			" isFull INTEGER," +
			" time FLOAT)";
		db.execSQL(sync);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String report = String.format(
			"Upgrade Synchronization database structure from %s to %s",
			VersionInfo.toString(oldVersion),
			VersionInfo.toString(newVersion)
			);
		
		// The steps are cumulative and checked in ascending order, so an old file runs every later
		// step. For example, oldVersion 9019700 runs both blocks, while 9019750 runs only the
		// second.
		if (oldVersion < 9019747) {
			db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN severity INTEGER");
			db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN command INTEGER");
			db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN records INTEGER");
			db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN size INTEGER");
			db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN isFull INTEGER");
			
			upgradeReport(9019747);
		}
		if (oldVersion < 9019755) {
			// A failing ALTER here, such as one on an existing column, is swallowed so the upgrade
			// still completes, but that step's report is not logged.
			try {
				db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN time FLOAT");
				upgradeReport(9019755);
			}
			catch (Exception exc) {
				// ignore
			}
		}
		
		// The overall report is logged once after the steps, whichever of them ran.
		Logger.info("OPTIMUM", report);
	}
	
	private void upgradeReport(int version) {
		String report = String.format(
			"The Sync-database structure is updated to version %s",
			VersionInfo.toString(version)
			);
		Logger.info("OPTIMUM", report);
	}
	
	public String getDatabaseFileName() {
		return DATABASE_NAME;
	}
	
	/**
	 * Synchronized on this instance so that two copies through it never overlap. The result is
	 * whatever FileUtils.copyFile reports.
	 */
	public synchronized boolean copyDatabaseToFile(String filePath) {
		String dbPath = OptimumApplication.app().getDatabasePath(getDatabaseFileName()).getPath();
		return FileUtils.copyFile(dbPath, filePath);
	}

}
