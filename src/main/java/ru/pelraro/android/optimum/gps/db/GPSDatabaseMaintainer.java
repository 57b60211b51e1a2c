/*
 * Opens and versions the separate gps.db3 SQLite file that holds the DS_MerPointsGPS table. The
 * database version is the application's own version number, so any higher app version runs
 * onUpgrade. onUpgrade applies only the steps whose ranges cover the old version and otherwise
 * just logs.
 */
package ru.pelraro.android.optimum.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.android.optimum.app.VersionInfo;
import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Maintains the tables, keeping track of all known GPS-places.
 */
class GPSDatabaseMaintainer extends SQLiteOpenHelper {

    private static final String GPS_DATABASE_NAME = "gps.db3";

    public GPSDatabaseMaintainer(Context context, VersionInfo version) {
        super(context, GPS_DATABASE_NAME, null, version.toInteger());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pDate is the primary key, so at most one row exists per timestamp, and a write with the
        // same time replaces the earlier row.
        db.execSQL("CREATE TABLE DS_MerPointsGPS ("
                + "pDate FLOAT, "
                + "MerPointType INTEGER, "
                + "pLat REAL, "
                + "pLon REAL, "
                + "fID INTEGER, "
                + "State INTEGER, "
                + "DopData TEXT(255), "
                + "Accuracy REAL, "
                + "CONSTRAINT PK_DS_MerPointsGPS "
                + "PRIMARY KEY (pDate))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        Logger.info(
                "OPTIMUM",
                "Upgrade GPS-database structure from %s to %s",
                VersionInfo.toString(oldVer),
                VersionInfo.toString(newVer));

        // Databases older than this threshold get the table created in its current shape, Accuracy
        // column included.
        int newGPSDatabaseVersion = 9019740;

        // before ver 9.1.9.740 updated structure of GPS-database

        if (oldVer < newGPSDatabaseVersion) {
            db.execSQL("CREATE TABLE DS_MerPointsGPS ("
                    + "pDate FLOAT, "
                    + "MerPointType INTEGER, "
                    + "pLat REAL, "
                    + "pLon REAL, "
                    + "fID INTEGER, "
                    + "State INTEGER, "
                    + "DopData TEXT(255), "
                    + "Accuracy REAL, "
                    + "CONSTRAINT PK_DS_MerPointsGPS "
                    + "PRIMARY KEY (pDate))");

            upgradeReport(newGPSDatabaseVersion);
        }

        newGPSDatabaseVersion = 9019750;

        // For versions below 9019740 the CREATE above already includes the Accuracy column, so
        // ALTER only runs for databases whose table was created without it, from 9019740 on.
        if (oldVer >= 9019740 && oldVer < newGPSDatabaseVersion) {
            db.execSQL("ALTER TABLE DS_MerPointsGPS "
                    + "ADD COLUMN Accuracy REAL");

            // upgradeReport only logs; SQLiteOpenHelper stores newVer as the database version
            // after onUpgrade returns.
            upgradeReport(newGPSDatabaseVersion);
        }
    }

    private void upgradeReport(int version) {
        Logger.info(
                "OPTIMUM",
                "The GPS-database structure is updated to version %s",
                VersionInfo.toString(version));
    }

    /**
     * The wrapper uses this to find the file on disk through Context.getDatabasePath.
     */
    public String getGPSDatabaseName() {
        return GPS_DATABASE_NAME;
    }
}
