/*
 * Owns the writable GPS database and tracks, per row, which configured databases still need each
 * coordinate. State holds one bit per database, bit (id - 1): new rows get the bits of all
 * configured databases, markSentGPSCoords clears one database's bit, and getUnsentGPSCoords
 * returns the rows whose bit is still set. deleteOldGPSTracks removes old rows only once no
 * configured database's bit remains.
 */
package ru.pelraro.android.optimum.gps.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.app.VersionInfo;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.ui.prefs.DatabaseController;

public class GPSDatabaseWrapper {

    private static final String TAG = "GPS";
    private GPSDatabaseMaintainer _gpsMaintainer;
    private SQLiteDatabase _gpsDatabase;

    public GPSDatabaseWrapper(Context context, VersionInfo version) {
        _gpsMaintainer = new GPSDatabaseMaintainer(context, version);
        // Opening here creates or upgrades the file when the wrapper is constructed; shutDown
        // closes it.
        _gpsDatabase = _gpsMaintainer.getWritableDatabase();
    }

    public boolean writeGPSCoordsToDB(final Coordinate coords) {

        // The mask is computed on each write, so a database configured later is flagged only on
        // rows written after that.
        final int mask = getAllDatabasesMask();

        SQLiteStatement stmt = null;

        try {
            // insert NEW GPS data into database
            {
                stmt = _gpsDatabase
                    .compileStatement("REPLACE INTO DS_MerPointsGPS (pDate, MerPointType, pLat, pLon, fID, "
                                + "State, DopData, Accuracy) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

                // Time is stored as a DateUtil double; a coordinate with the same time replaces
                // the earlier row and resets its State bits to the current mask.
                stmt.bindDouble(1, DateUtil.to(new Date(coords.getTimeMills())));
                stmt.bindLong(2, 0); // MerPointType
                stmt.bindDouble(3, coords.getLatitude());
                stmt.bindDouble(4, coords.getLongitude());
                stmt.bindLong(5, -1); // fID
                stmt.bindLong(6, mask); // State
                stmt.bindString(
                        7,
                        coords.getRecvType().getDescription());
                stmt.bindDouble(8, coords.getAccuracy());

                stmt.execute();
            }

        } catch (Exception e) {
            LoggerGPS.error(TAG, "Error inserting GPS data into database ", e);
            // Any failure while compiling, binding or executing is logged and reported as false
            // instead of being thrown.
            return false;
        } finally {
            if (null != stmt) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    LoggerGPS.error(TAG, "Error inserting GPS data into database ", e);
                    return false;
                }
            }
        }

        return true;
    }

    public void markSentGPSCoords(int databaseID) {
        int mask = getDatabaseMask(databaseID);
        // Clears this database's bit on every row that still has it, whether or not those rows
        // were returned by an earlier getUnsentGPSCoords call.
        DbHelper.execSQL(
            _gpsDatabase,
            "UPDATE DS_MerPointsGPS SET State = (State & ~?) WHERE (State & ?) <> 0",
            mask,
            mask);
    }

    public List<Coordinate> getUnsentGPSCoords(int databaseID) {
        int mask = getDatabaseMask(databaseID);
        List<Coordinate> records = new ArrayList<Coordinate>();

        Cursor c = DbHelper.query(
            _gpsDatabase,
            "SELECT pDate, pLat, pLon FROM DS_MerPointsGPS WHERE (State & ?) <> 0",
            new Object[] { mask });

        if (c.moveToFirst()) {
            do {
                long datetime = DateUtil.from(c.getDouble(0)).getTime();
                double lat = c.getDouble(1);
                double lon = c.getDouble(2);

                Coordinate coord = new Coordinate(lat, lon, datetime);

                records.add(coord);
            } while (c.moveToNext());
        }

        c.close();
        return records;
    }

    public void deleteOldGPSTracks(Date periodStart) {

        // Rows are kept while any configured database still has its bit set; bits of databases no
        // longer configured do not block deletion.
        final int mask = getAllDatabasesMask();

        DbHelper.execSQL(
            _gpsDatabase,
            "DELETE FROM DS_MerPointsGPS WHERE pDate < ? AND (State & ?) = 0",
            periodStart,
            mask);
    }

    private int getDatabaseMask(int databaseID) {
        // Database ids start at 1: id 1 gives mask 1, id 3 gives mask 4.
        return 1 << (databaseID - 1);
    }

    private int getAllDatabasesMask() {
        int result = 0;

        int count = DatabaseController.getDatabaseCount();

        for (int i = 0; i < count; i++) {
            DatabaseController.DatabasePrefs dp = DatabaseController.getDatabaseAt(i);
            int id = dp.getDatabaseID() - 1;
            // For configured ids 1 and 3 this yields 1 | 4 = 5.
            result |= 1 << id;
        }

        return result;
    }

    /**
     * Concurrent calls to this method run one at a time; the file is copied while the connection
     * stays open.
     */
    public synchronized boolean copyGPSDatabaseToFile(String destFile) {
        final String sourceDatabase = OptimumApplication.app()
            .getDatabasePath(_gpsMaintainer.getGPSDatabaseName()).getPath();
        return FileUtils.copyFile(sourceDatabase, destFile);
    }

    public void shutDown() {
        _gpsMaintainer.close();
    }

    public ArrayList<Coordinate> getCoordsInRange(Date timeBegin, Date timeEnd) {
        // The range is half-open: rows at timeBegin are included, rows at timeEnd are not.
        DbOperation dbo = new DbOperation(
                " SELECT pDate, pLat, pLon FROM DS_MerPointsGps " +
                        " WHERE pDate >= ? AND pDate < ?",
                timeBegin, timeEnd);

        GPSCoordsMapper coordMap = new GPSCoordsMapper(dbo);
        coordMap.execQuery(_gpsDatabase);

        return coordMap.getCoordsList();
    }
}
