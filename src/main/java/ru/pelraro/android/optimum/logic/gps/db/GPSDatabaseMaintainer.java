/*
 * Creates and migrates the SQLite database that stores GPS points, log lines and raw GPS and
 * accelerometer samples. onCreate builds the newest schema directly. onUpgrade adds the tables and
 * column that older versions lack. onDowngrade handles stored versions above 9000000: it first
 * adds the DS_MerPointsGPS table or columns missing for that version, then replays onUpgrade from
 * version 1. Both migration paths tolerate objects that already exist.
 */
package ru.pelraro.android.optimum.logic.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.android.optimum.logic.BuildConfig;
import ru.pelraro.android.optimum.logic.log.Logger;

public class GPSDatabaseMaintainer extends SQLiteOpenHelper {

    /**
     * The file name is also exposed through getGPSDatabaseName, so other code can find this
     * database.
     */
    private static final String GPS_DATABASE_NAME = "gps.db3";
    private static final String TAG = GPSDatabaseMaintainer.class.getSimpleName();

    public GPSDatabaseMaintainer(Context context) {
        super(context, GPS_DATABASE_NAME, null, BuildConfig.VERSION_DB_GPS);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pDate is the primary key, so two points with the same timestamp cannot both be stored.
        db.execSQL("CREATE TABLE DS_MerPointsGPS ("
                + "pDate FLOAT,"
                + " MerPointType INTEGER,"
                + " pLat REAL,"
                + " pLon REAL,"
                + " fID INTEGER,"
                + " State INTEGER,"
                + " DopData TEXT(255),"
                + " Accuracy REAL,"
                + " Speed REAL,"
                + " PrevTime REAL,"
                + " PrevDistance REAL,"
                + " ActiveFlag INTEGER DEFAULT 1,"
                + " isSyncNow INTEGER DEFAULT 0,"
                + " CONSTRAINT PK_DS_MerPointsGPS PRIMARY KEY (pDate)"
                + ")");

        db.execSQL("CREATE TABLE Log (Time INTEGER, Level INTEGER, Tag TEXT,"
                + " Message TEXT, CONSTRAINT PK_Log PRIMARY KEY (Time))");

        db.execSQL("CREATE TABLE RawGPS (Time INTEGER, Source TEXT," +
                                " Extra TEXT, Satellites INTEGER, Latitude REAL," +
                                " Longitude REAL, Accuracy REAL, Speed REAL," +
                                " CONSTRAINT PK_RawGPS PRIMARY KEY (Time))");

        db.execSQL("CREATE TABLE RawACC (Time INTEGER, AccX REAL," +
                                " AccY REAL, AccZ REAL," +
                                " CONSTRAINT PK_RawACC PRIMARY KEY (Time))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "Upgrade GPS-database structure from %s to %s", oldVersion, newVersion);

        // Each block checks a version range rather than an exact version, so an upgrade that jumps
        // several versions runs every block it passes. For example, going from 2 to 5 runs both
        // the version 3 and version 4 blocks.
        if (oldVersion < 3 && newVersion >= 3) {
            // IF NOT EXISTS lets onDowngrade rerun this block through onUpgrade(db, 1, …) without
            // failing when the tables are already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS Log (Time INTEGER, Level INTEGER, Tag TEXT,"
                    + " Message TEXT, CONSTRAINT PK_Log PRIMARY KEY (Time))");

            db.execSQL("CREATE TABLE IF NOT EXISTS RawGPS (Time INTEGER, Source TEXT," +
                    " Extra TEXT, Satellites INTEGER, Latitude REAL," +
                    " Longitude REAL, Accuracy REAL, Speed REAL," +
                    " CONSTRAINT PK_RawGPS PRIMARY KEY (Time))");

            db.execSQL("CREATE TABLE IF NOT EXISTS RawACC (Time INTEGER, AccX REAL," +
                    " AccY REAL, AccZ REAL," +
                    " CONSTRAINT PK_RawACC PRIMARY KEY (Time))");
        }

        if (oldVersion < 4 && newVersion >= 4) {
            // ALTER TABLE fails when the column already exists, for instance after onCreate or the
            // downgrade path. The failure is caught and logged, and the migration goes on.
            try {
                db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN isSyncNow INTEGER DEFAULT 0");
            } catch (Exception e) {
                Logger.info(TAG, "Field isSyncNow already exists. It is ok.");
            }
        }

        upgradeReport(newVersion);
        Logger.info(TAG, "The database structure is updated successfully");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // When the stored version is 9000000 or less, nothing is done.
        if (oldVersion > 9000000) {
            // Each threshold adds what a database below it lacks. For example, stored version
            // 9019745 skips the CREATE, adds Accuracy, then runs the four-column block.
            if (oldVersion < 9019740) {
                db.execSQL("CREATE TABLE DS_MerPointsGPS (pDate FLOAT, MerPointType INTEGER,"
                        + " pLat REAL, pLon REAL, fID INTEGER, State INTEGER, "
                        + "DopData TEXT(255),"
                        + " CONSTRAINT PK_DS_MerPointsGPS PRIMARY KEY (pDate))");
            }

            if (oldVersion < 9019750) {
                db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN Accuracy REAL");
            }

            // All four ALTERs share one try, so if one column already exists, the ALTERs after it
            // in this block are skipped.
            if (oldVersion < 9020001) {
                try {
                    db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN Speed REAL");
                    db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN PrevTime REAL");
                    db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN PrevDistance REAL");
                    db.execSQL("ALTER TABLE DS_MerPointsGPS ADD COLUMN ActiveFlag INTEGER DEFAULT 1");
                } catch (Exception e) {
                    Logger.info(TAG, "Could not update DB to 9.2.0.1 due to field already exists. It is ok.");
                }
            }

            // Passing 1 as the old version makes every onUpgrade block run, which brings in the
            // Log, RawGPS and RawACC tables and isSyncNow.
            onUpgrade(db, 1, newVersion);
        }
    }

    private void upgradeReport(int newVersion) {
        Logger.info(TAG, "The GPS-database structure is updated to version %s", newVersion);
    }

    public static String getGPSDatabaseName() {
        return GPS_DATABASE_NAME;
    }
}
