/*
 * Owns the SQLite file synchronization.db3 through SQLiteOpenHelper. onCreate builds the current
 * session, log and result tables. onUpgrade migrates older layouts in numbered steps. onDowngrade
 * adds missing log columns for stored versions above 9000000 and then reruns the upgrade steps. A
 * static flag lets only one instance be built per process; a second construction throws.
 */
package ru.pelraro.android.optimum.sync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.database.utils.MaintainerHelper;
import ru.pelraro.android.optimum.sync.log.Logger;

public class SyncDatabaseMaintainer extends SQLiteOpenHelper {

    public static final String TAG = "SyncDatabaseMaintainer";
    
    /**
     * Set by the first constructor and never cleared, so any later construction in the same
     * process throws.
     */
    private static boolean _created = false;

    private static final String DATABASE_NAME = "synchronization.db3";

    public SyncDatabaseMaintainer(Context context) {
        // The schema version is whatever MaintainerHelper.getVersionId returns. SQLiteOpenHelper
        // compares it with the stored version to choose among onCreate, onUpgrade and onDowngrade.
        super(context, DATABASE_NAME, null, MaintainerHelper.getVersionId(context, "5.4.4"));
        if(_created)
            throw new IllegalStateException("Only one instance of SyncDatabaseMaintainer allowed per application");
        _created = true;
    }

    @Deprecated
    public SyncDatabaseMaintainer(Context context, VersionInfo version) {
        super(context, DATABASE_NAME, null, version.toInteger());
        
        if(_created)
            throw new IllegalStateException("Only one instance of SyncDatabaseMaintainer allowed per application");
        _created = true;
    }
 

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
        	"CREATE TABLE IF NOT EXISTS DS_SyncSession" +
        	" (id INTEGER PRIMARY KEY AUTOINCREMENT, "+
        	"SyncType INTEGER NOT NULL DEFAULT 0, " +
            "StartDate FLOAT, " +
            "isFull INTEGER, " +
            "isAuto INTEGER, " +
            "DatabaseIndex INTEGER, " +
            "ChannelType INTEGER, " +
            "RecordState INTEGER, "+
            "GUID CHAR(100))"
        );

        
        // CREATE TRIGGER here has no IF NOT EXISTS, so any existing trigger is dropped first to
        // keep the create from failing.
        db.execSQL("DROP TRIGGER IF EXISTS SyncSessionGenerateGUID");
        // After an insert without a GUID, the trigger fills in a random hex string in 8-4-4-4-12
        // groups. The third group starts with 4 and the fourth with one of A, B, 8 or 9.
        // abs(random()) % 4 gives 0 to 3, and adding 1 makes it a valid 1-based substr index.
        db.execSQL("CREATE TRIGGER SyncSessionGenerateGUID AFTER INSERT ON DS_SyncSession " +
                        "FOR EACH ROW " +
                        "WHEN (NEW.GUID IS NULL) "+
                        "BEGIN " +
                        "UPDATE DS_SyncSession SET GUID = (select " +
                        "hex( randomblob(4)) || '-' " +
                        "|| hex( randomblob(2)) || '-' " +
                        "|| '4' || substr( hex( randomblob(2)), 2) || '-' " +
                        "|| substr('AB89', 1 + (abs(random()) % 4) , 1) " +
                        " || substr(hex(randomblob(2)), 2) || '-' " +
                        "|| hex(randomblob(6)) " +
                        ") WHERE rowid = NEW.rowid;" +
                        "END" 
         );
        
        db.execSQL(
            	"CREATE TABLE IF NOT EXISTS DS_SyncLogs" +
            	" (id INTEGER PRIMARY KEY AUTOINCREMENT, "+
            	"sid INTEGER, " +
                "message TEXT, " +
                "severity INTEGER, " +
                "command INTEGER, " +
                "records INTEGER, " +
                "size INTEGER, " +
                "isFull INTEGER, " +
                "time FLOAT)"
            );

        
        // Holds one row per session, keyed by sid; the session queries join it on session.id.
        db.execSQL(
                "CREATE TABLE DS_SyncResults (" +
                "sid INTEGER, " +
                "DateStart FLOAT, " +
                "DateEnd FLOAT, " +
                "SyncResult INTEGER, " +
                "InBytes LONG, " +
                "OutBytes LONG, " +
                "RecordState INTEGER, " +
                "CONSTRAINT PK_DS_SyncResults PRIMARY KEY (" +
                "sid))"
            );
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "Upgrade Synchronization-database structure from %s to %s",
                oldVersion, newVersion);
        
        // A step runs only when the version range crosses its threshold, so a jump from 1 to 5
        // runs this block and then the version 4 block, in that order.
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL(
                    "CREATE TABLE DS_SyncResults (" +
                    "sid INTEGER, " +
                    "DateStart FLOAT, " +
                    "DateEnd FLOAT, " +
                    "SyncResult INTEGER, " +
                    "InBytes LONG, " +
                    "OutBytes LONG, " +
                    "RecordState INTEGER, "+
                    "CONSTRAINT PK_DS_SyncResults PRIMARY KEY (" +
                    "sid))"
                );
            
            // Results must be copied out of the old start, end and isSuccess columns before the
            // table is dropped below. isSuccess = 1 becomes SyncResult 1 and anything else becomes
            // 3; byte counts start at 0.
            db.execSQL("INSERT INTO DS_SyncResults" 
                    + " SELECT id, start, end, " +
                    "(CASE WHEN isSuccess = 1 THEN 1 ELSE 3 END), 0, 0, 5 FROM DS_SyncSession");
            
            // Rows go through a temporary table because the new layout renames columns (type to
            // SyncType, start to StartDate), which ADD COLUMN cannot do.
            db.execSQL("CREATE TABLE DS_SyncSessionTemp (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                	"SyncType INTEGER NOT NULL DEFAULT 0, " +
                    "StartDate FLOAT, " +
                    "isFull INTEGER, " +
                    "isAuto INTEGER, " +
                    "DatabaseIndex INTEGER, " +
                    "ChannelType INTEGER, " +
                    "RecordState INTEGER)"
                );

            db.execSQL("INSERT INTO DS_SyncSessionTemp" 
                    + " (id, SyncType, StartDate, isFull, isAuto, DatabaseIndex, " +
                    "ChannelType, RecordState) " +
                    "SELECT id, type, start, isFull, isAuto, databaseIndex, 5, 5" +
                    " FROM DS_SyncSession");
            
            db.execSQL("DROP TABLE DS_SyncSession");

            // The two SELECT * copies below rely on this table and the temporary one having the
            // same columns in the same order.
            db.execSQL("CREATE TABLE DS_SyncSession (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                	"SyncType INTEGER, " +
                    "StartDate FLOAT, " +
                    "isFull INTEGER, " +
                    "isAuto INTEGER, " +
                    "DatabaseIndex INTEGER, " +
                    "ChannelType INTEGER, " +
                    "RecordState INTEGER)"
                );

            db.execSQL("INSERT INTO DS_SyncSession"
                    +" SELECT * FROM DS_SyncSessionTemp");
            
            db.execSQL("DROP TABLE DS_SyncSessionTemp");

        }
        
        // Rows are saved, the table is emptied, GUID and the trigger are added, and the rows are
        // reinserted. Reinserting fires the AFTER INSERT trigger, so every existing session gets a
        // GUID; ADD COLUMN alone would leave them NULL. Emptying first keeps the reinserted ids
        // from clashing with their own primary keys.
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL("CREATE TABLE DS_SyncSessionTemp (" +
                 	"id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                 	"SyncType INTEGER NOT NULL DEFAULT 0, " +
                     "StartDate FLOAT, " +
                     "isFull INTEGER, " +
                     "isAuto INTEGER, " +
                     "DatabaseIndex INTEGER, " +
                     "ChannelType INTEGER, " +
                     "RecordState INTEGER)"
            );
            
            db.execSQL("INSERT INTO DS_SyncSessionTemp" 
                    + " (id, SyncType, StartDate, isFull, isAuto, DatabaseIndex, " +
                    "ChannelType, RecordState) " +
                    "SELECT id, SyncType, StartDate, isFull, isAuto, DatabaseIndex, " +
                    "ChannelType, RecordState FROM DS_SyncSession");

            db.execSQL("DELETE FROM DS_SyncSession");
            
            db.execSQL("ALTER TABLE DS_SyncSession ADD COLUMN GUID CHAR(100)");
            db.execSQL("DROP TRIGGER  IF EXISTS SyncSessionGenerateGUID");
            db.execSQL("CREATE TRIGGER SyncSessionGenerateGUID AFTER INSERT ON DS_SyncSession " +
                        "FOR EACH ROW " +
                        "WHEN (NEW.GUID IS NULL) "+
                        "BEGIN " +
                        "UPDATE DS_SyncSession SET GUID = (select " +
                        "hex( randomblob(4)) || '-' " +
                        "|| hex( randomblob(2)) || '-' " +
                        "|| '4' || substr( hex( randomblob(2)), 2) || '-' " +
                        "|| substr('AB89', 1 + (abs(random()) % 4) , 1) " +
                        " || substr(hex(randomblob(2)), 2) || '-' " +
                        "|| hex(randomblob(6)) " +
                        ") WHERE rowid = NEW.rowid;" +
                        "END" 
             );
            
            db.execSQL("INSERT INTO DS_SyncSession" 
                    + " (id, SyncType, StartDate, isFull, isAuto, DatabaseIndex, " +
                    "ChannelType, RecordState) " +
                    "SELECT id, SyncType, StartDate, isFull, isAuto, DatabaseIndex, " +
                    "ChannelType, RecordState FROM DS_SyncSessionTemp");

            db.execSQL("DROP TABLE DS_SyncSessionTemp");
        }
        
        upgradeReport(newVersion);
        Logger.info(TAG, "The database structure is updated successfully");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only stored versions above 9000000 are handled; for any other downgrade no schema change
        // is made.
        if (oldVersion > 9000000) {
            // These ADD COLUMN statements are not guarded, so each one fails if its column already
            // exists.
            if (oldVersion < 9019747) {
                db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN "
                        + "severity INTEGER");
                db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN "
                        + "command INTEGER");
                db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN "
                        + "records INTEGER");
                db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN "
                        + "size INTEGER");
                db.execSQL("ALTER TABLE DS_SyncLogs ADD COLUMN "
                        + "isFull INTEGER");
            }
            if (oldVersion < 9019902) {
                // The column may already exist; that error is ignored.
                try {
                    db.execSQL("ALTER TABLE DS_SyncLogs"
                            + " ADD COLUMN time FLOAT");
                } catch (SQLiteException e) {
                    Logger.info(TAG,
                            "Could not update DB to 9.1.99.2 due to field already exists. It is ok.");
                }
            }
            // Passing 1 as the old version makes every upgrade step that newVersion reaches run
            // again; for example, newVersion 4 runs both blocks.
            onUpgrade(db, 1, newVersion);
        }
    }

    private void upgradeReport(int newVersion) {
    	
		Logger.info(TAG,"The Sync-database structure is updated to version %s",newVersion);
	   
    }

    /**
     * Exposes the file name so callers can find the database file without opening a helper.
     */
    public static String getDatabaseFileName() {
        return SyncDatabaseMaintainer.DATABASE_NAME;
    }

}
