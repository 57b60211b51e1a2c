package ru.pelraro.android.optimum.logic.gps.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.GPSDatabaseMaintainer;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.core.Acceleration;
import ru.pelraro.android.optimum.gps.core.Utils;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;

public class GPSDatabaseWrapper {

	private final static String TAG = "GPS";

	/**
	 * Values stored in MerPointType; GPSCoordsMapper treats only 2 as a stand, so a first-in-day
	 * row reads back as not a stand.
	 */
	private final static long TYPE_STAND    = 2L;
	private final static long TYPE_NOTSTAND = 1L;
	private final static long TYPE_FIRSTINDAY = 4L;

	/**
	 * Column order here is the order GPSCoordsMapper reads by index; reordering breaks mapping.
	 */
	public final static String FIELD_LIST = 
			" pDate, pLat, pLon, DopData, Accuracy, Speed, " +
			"MerPointType, PrevTime, PrevDistance, ActiveFlag ";

	/**
	 * Static method that provides getting coordinate type. 
	 * 
	 * @param current Current coordinate. Can be null.
	 */
	private static long getType(Coordinate current)
	{
		if (current != null && current.isStand()) {
			return TYPE_STAND;
		}
		return TYPE_NOTSTAND;
	}

	public GPSDatabaseWrapper(Context context)
	{
		_gpsMaintainer = new GPSDatabaseMaintainer(context, "2.0.119");
		_gpsDatabase = this.getWritableDatabase();
	}

	/**
	 * Updates the stand coordinate.
	 * 
	 * @param current Current stand coordinate.
	 * @return True if coordinate was updated. False otherwise.
	 */
	public boolean updateStand(Coordinate current)
	{
		if (current == null) {
			LoggerGPS.warn(TAG, "Coordinate could not be null!");
			return false;
		}

		if (!current.isStand())	{
			LoggerGPS.error(TAG, "Coordinate have to be a stand!");
			return false;
		}

		boolean updated = false;
		// Only the latest active coordinate before the current time is compared.
		final Coordinate last = getPreviousCoordinate(current);
		if (last != null) {
			final Date lastDate = new Date(last.getTimeMills());
			final Date currentDate = new Date(current.getTimeMills());
			int daysBewteen = DateUtils.daysBetween(
					DateUtils.dateOnly(lastDate), DateUtils.dateOnly(currentDate));

			if (last.isStand()) { 

				// A stand on the same calendar day is deactivated and cleared from sending before
				// the new stand is written, so only one active stand remains.
				if (daysBewteen == 0) {

					int dbMask = DatabaseController.getAllDatabasesMask();
					DbHelper.execSQL(getWritableDatabase(),
							"UPDATE DS_MerPointsGPS " +
									"SET ActiveFlag = ?, " +
									"State = CASE State WHEN ? THEN 0 ELSE ? & ~State END " +
									"WHERE pdate = ?",
									0, dbMask, dbMask, lastDate);

					if (!current.equalsLatLon(last)) {
						Date updatedDate = new Date(current.getTimeMills());
						LoggerGPS.warn(TAG, 
								"One Stand updates another, but they have different positions! " +
										"Last coordinate date %s and the new coordinate date %s", 
										ToString.dateTime(lastDate), ToString.dateTime(updatedDate));
					}
				}

				// Written even when the previous stand is from another day, in which case the old
				// row is left as it is.
				writeGPSCoordsToDB(current);

				updated = true;
			} else {
				LoggerGPS.error(TAG, "Going to update point which is not the Stand! " +
						"Last coordinate date %s", ToString.dateTime(lastDate));
			}
		} else {
			LoggerGPS.warn(TAG, "There is no last coordinate. Nothing to update.");
		}
		return updated;
	}

	/**
	 * Writes current coordinate to DB.
	 * 
	 * After writing in DB it deletes or deactivates the newer active 
	 * coordinates of the same day.
	 * 
	 * @param current Current GPS coordinates received from receivers.
	 * @return True if coordinate was saved successfully. False otherwise.
	 */
	@SuppressLint("DefaultLocale") 
	public boolean writeGPSCoordsToDB(Coordinate current)
	{
		long type = getType(current);		

		Coordinate last = getPreviousCoordinate(current);
		// No previous active point, or one from another day, marks this point as the first of its
		// day, overriding the stand type.
		if (last == null || !DateUtils.isSameDay(last.getTimeMills(), current.getTimeMills())) {		
			type = TYPE_FIRSTINDAY;
		} 

		boolean written = writeCoordinate(getWritableDatabase(), current, type);
		LoggerGPS.info(TAG, "Write coordinate to DB: %s", current);

		if (written) {
			// Runs only after a successful write, so a failed insert never removes existing later
			// points.
			processNewerCoordinates(getWritableDatabase(), new Date(current.getTimeMills()));
		}
		return written;
	}

	/** Deletes or deactivates the active coordinates newer than the given date 
	 * up to the end of its day.
	 * 
	 * @param db DB that is used for update.
	 * @param min Date of latest coordinate. 
	 */
	private static void processNewerCoordinates(SQLiteDatabase db, Date min)
	{
		int dbMask = DatabaseController.getAllDatabasesMask();
		Date max = DateUtils.dateEnd(min); 

		// 1. Delete active coordinates that have not been sent anywhere.
		// 2. Deactivate remaining active coordinates.
		db.beginTransaction();
		// Both steps share one transaction so later points are either all handled or none are.
		try {
			{
				// Delete active coordinates that have not been sent anywhere.
				SQLiteStatement stmt =
						db.compileStatement("DELETE FROM DS_MerPointsGPS " +
								"WHERE pDate > ? AND pDate < ? " +
								"AND ActiveFlag = ? " +
								"AND State = ?");

				stmt.bindDouble(1, DateUtils.to(min));
				stmt.bindDouble(2, DateUtils.to(max));
				stmt.bindLong(3, (long)1);
				stmt.bindLong(4, dbMask);

				int rowsDeleted = stmt.executeUpdateDelete();

				if (rowsDeleted > 0) {
					final long minMillis = min.getTime();

					final long maxMillis = max.getTime();

					LoggerGPS.info(TAG, 
							"Deleted newer coordinates: from %s (%s ms) to %s (%s ms)",
							Utils.dateTime(min), minMillis, Utils.dateTime(max), maxMillis);

					LoggerGPS.info(TAG, "Deleted newer coordinates: %s", dbMask);

					LoggerGPS.info(TAG, "Deleted newer coordinates: %d rows", rowsDeleted);
				}
			}

			{
				// Deactivate remaining active coordinates.
				SQLiteStatement stmt =
						db.compileStatement("UPDATE DS_MerPointsGPS " +
								"SET ActiveFlag = ?, State = ? & ~State " +
								"WHERE pDate > ? " + 
								"AND pDate < ? " +
								"AND ActiveFlag = ?");

				stmt.bindLong(1, (long)0);
				stmt.bindLong(2, dbMask);
				stmt.bindDouble(3, DateUtils.to(min));
				stmt.bindDouble(4, DateUtils.to(max));
				stmt.bindLong(5, (long)1);

				int rowsUpdated = stmt.executeUpdateDelete();

				if (rowsUpdated > 0) {
					final long minMillis = min.getTime();
					final long maxMillis = max.getTime();

					LoggerGPS.info(TAG, "Updated newer coordinates: from %s (%s ms) to %s (%s ms)",
							Utils.dateTime(min), minMillis, Utils.dateTime(max), maxMillis);

					LoggerGPS.info(TAG, "Updated newer coordinates: %s", dbMask);

					LoggerGPS.info(TAG, "Updated newer coordinates: %d rows", rowsUpdated);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		} 
	}

	public static boolean writeCoordinate(SQLiteDatabase db, Coordinate coordinate)
	{
		return writeCoordinate(db, coordinate, getType(coordinate));
	}


	/** Writes coordinate to DB.
	 * 
	 * @param db DB to write to.
	 * @param current Coordinate.
	 * @param type Coordinate type stored as MerPointType.
	 * @return True if coordinate was written. False otherwise.
	 */
	@SuppressLint("DefaultLocale") 
	public static boolean writeCoordinate(SQLiteDatabase db, Coordinate coordinate, long type)
	{
		int dbMask = DatabaseController.getAllDatabasesMask();

		try {
			// REPLACE overwrites any row with the same key, so rewriting a point at the same time
			// replaces it.
			final String sql = " REPLACE INTO DS_MerPointsGPS " +
					" (pDate, MerPointType, pLat, pLon, fID, State, DopData, Accuracy, " +
					"Speed, PrevTime, PrevDistance, ActiveFlag) " +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			final SQLiteStatement stmt = db.compileStatement(sql);
			try {
				int index = 1;
				stmt.bindDouble(index++, DateUtils.to(new Date(coordinate.getTimeMills())));
				stmt.bindLong(index++, type);
				stmt.bindDouble(index++, coordinate.getLatitude());
				stmt.bindDouble(index++, coordinate.getLongitude());
				stmt.bindLong(index++, -1);			// fId
				// Every database bit is set, meaning the row is still pending for all of them.
				stmt.bindLong(index++, dbMask);		// State
				stmt.bindString(index++, coordinate.getRecvType().getDescription());
				stmt.bindDouble(index++, coordinate.getAccuracy());
				stmt.bindDouble(index++, coordinate.getSpeed());
				stmt.bindLong(index++, coordinate.getPrevTimeMillis());
				stmt.bindDouble(index++, coordinate.getPrevDistance());
				// ActiveFlag is bound as a double 1 or 0, matching the ActiveFlag = 1 checks
				// elsewhere.
				stmt.bindDouble(index++, coordinate.isActive() ? 1 : 0);
				stmt.execute();
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}

			return true;
		} catch (Exception e) {
			LoggerGPS.error(TAG, "Error inserting GPS data into database ", e);
		}
		return false;
	}

	/**
	 * Method clears coordinate flag that is used for sending to server.
	 */
	public void markSentGPSCoords(int DBId) {
		// Clears only this database's bit; rows other databases still need stay pending.
		final int toBeMarked = getDatabaseMask(DBId);
		DbHelper.execSQL(getWritableDatabase(), 
				"UPDATE DS_MerPointsGPS SET State = (State & ~?) " +
						"WHERE (State & ?) <> 0", toBeMarked, toBeMarked);
	}

	/** Returns list of unsent coordinates for current session id.
	 * 
	 * @param DBId current session id.
	 */
	public List<Coordinate> getUnsentGPSCoords(int DBId)
	{
		final int expected = getDatabaseMask(DBId);

		final String sql = "SELECT pDate, pLat, pLon FROM DS_MerPointsGPS "+ 
				"WHERE (State & ?) <> 0";
		List<Coordinate> list = new ArrayList<Coordinate>();
		Cursor c = DbHelper.query(getWritableDatabase(), sql, expected);
		// Load it straight away
		if (c.moveToFirst()) {
			do {
				long time = DateUtils.from(c.getDouble(0)).getTime();
				double latitude = c.getDouble(1);
				double longitude = c.getDouble(2);
				list.add(new Coordinate(latitude, longitude, time));
			} while (c.moveToNext());
		}
		c.close();

		return list;
	}

	public Cursor getUnsent(int DBId) {
		final int expected = getDatabaseMask(DBId);
		// Speed is multiplied by 3.6 and PrevTime divided by 1000, e.g. 10 becomes 36 and 5000
		// becomes 5.
		final String sql = " SELECT pDate, pLat, pLon, speed * 3.6, PrevTime/1000, " +
				"PrevDistance, MerPointType, ActiveFlag " +
				" FROM DS_MerPointsGPS " +
				"WHERE (State & ?) <> 0 ";
		return DbHelper.query(getWritableDatabase(), sql, expected);
	}

	/**
	 * Removes old GPS data.
	 * 
	 * @param max Latest date.
	 */
	public void deleteOldGPSTracks(Date max) {
		int all = DatabaseController.getAllDatabasesMask();
		// Only rows older than max whose State has no bits left, that is already sent everywhere,
		// are removed.
		DbHelper.execSQL(getWritableDatabase(),
				"DELETE FROM DS_MerPointsGPS " + 
						"WHERE pDate < ? " +
						"AND (State & ?) = 0", max, all);
	}

	public void shutDown() {
		_gpsMaintainer.close();
	}

	/**
	 * Gets the last coordinate's data.
	 * It is a latest one that was created and was marked as active.
	 * 
	 * 
	 * @return Coordinate or null that can be found.
	 */
	public Coordinate getLastCoordinate()
	{
		final String sql = String.format(
				" SELECT %s " +
						"FROM DS_MerPointsGps " + 
						"WHERE pDate < ? AND ActiveFlag = ? " + 
						"ORDER BY pDate DESC LIMIT 1 ", GPSDatabaseWrapper.FIELD_LIST);

		// Upper bound is now, so points stamped in the future are ignored.
		DbOperation dbo = new DbOperation(sql, DateUtils.now(), 1);

		GPSCoordsMapper mapper = new GPSCoordsMapper(dbo);
		mapper.execQuery(getWritableDatabase());

		return mapper.getCoordinate();
	}


	/**
	 * Gets the last active coordinate created before the given one.
	 * 
	 * 
	 * @param date Search's restiction.
	 * @return Coordinate or null that can be found.
	 */
	public Coordinate getPreviousCoordinate(Coordinate date)
	{
		// Null falls back to the latest active point before now.
		if (date == null) {
			return getLastCoordinate();
		}

		final String sql = String.format(
				" SELECT %s " +
						"FROM DS_MerPointsGps  WHERE pDate < ? AND ActiveFlag = ? " + 
						"ORDER BY pDate DESC limit 1", GPSDatabaseWrapper.FIELD_LIST);

		DbOperation dbo = new DbOperation(sql, new Date(date.getTimeMills()), 1);

		GPSCoordsMapper mapper = new GPSCoordsMapper(dbo);
		mapper.execQuery(getWritableDatabase());

		return mapper.getCoordinate();
	}

	/**
	 * Gets coordinates in range.
	 * 
	 * @param  min Lower range.
	 * @param  max Higher range, exclusive. 
	 * 
	 * @return List of coordinates.
	 */
	public ArrayList<Coordinate> getCoordsInRange(Date min, Date max)
	{
		final String sql = String.format(
				" SELECT %s FROM DS_MerPointsGps WHERE pDate >= ? AND pDate < ?", 
				GPSDatabaseWrapper.FIELD_LIST);
		DbOperation dbo = new DbOperation(sql, min, max);

		GPSCoordsMapper mapper = new GPSCoordsMapper(dbo);
		mapper.execQuery(getWritableDatabase());

		return mapper.getCoordsList();
	}

	/**
	 * Gets all GPS coordinates from the DS_MerPointsGps.
	 * 
	 * @return List of coordinates.
	 */
	public ArrayList<Coordinate> getAllCoordinates() {
		final String sql = String.format(" SELECT %s FROM DS_MerPointsGps ", FIELD_LIST);
		DbOperation dbo = new DbOperation(sql);
		GPSCoordsMapper mapper = new GPSCoordsMapper(dbo);
		mapper.execQuery(getWritableDatabase());
		return mapper.getCoordsList();
	}

	/**
	 * Purges the DS_MerPointsGps table.
	 */
	public void deleteAllCoordinates() {
		DbHelper.execSQL(getWritableDatabase(), "DELETE FROM DS_MerPointsGPS");
	}

	private SQLiteDatabase getWritableDatabase() {
		// Reopens through the maintainer when the cached handle is missing or has been closed.
		if (_gpsDatabase == null || !_gpsDatabase.isOpen()) {
			if (_gpsDatabase != null && !_gpsDatabase.isOpen()) {
				Logger.warn(TAG, "GPS database was closed. Reopen GPS database.");
			}
			_gpsDatabase = db();
		}
		return _gpsDatabase;
	}

	/**
	 * Gets the GPS database.
	 *
	 * @return GPS database.
	 */
	public synchronized SQLiteDatabase db() {
		return _gpsMaintainer.getWritableDatabase();	
	}

	public static String getDatabaseName()
	{
		return GPSDatabaseMaintainer.getGPSDatabaseName();
	}

	/**
	 * Log a message to the DB
	 */
	public void logMessageToDB(long timestamp, int level, String tag, String message) {
		DbOperation op = new DbOperation("REPLACE INTO Log VALUES (?, ?, ?, ?)",
				timestamp, level, tag, message);

		DbHelper.execSQL(getWritableDatabase(), op.sql(), op.parameters());
	}

	/**
	 * Writes raw GPS coordinate to DB.
	 * 
	 * @param current Current GPS coordinates received from receivers.
	 */
	public void writeRawCoordinateToDB(Coordinate current) {
		DbOperation op = new DbOperation(
				"REPLACE INTO RawGPS (Time, Source, Extra, Satellites, Latitude, Longitude, Accuracy, Speed) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				current.getTimeMills(), current.getRecvType().getDescription(),
				current.getExtra(), current.getSatellites(),
				current.getLatitude(), current.getLongitude(),
				current.getAccuracy(), current.getSpeed());

		DbHelper.execSQL(getWritableDatabase(), op.sql(), op.parameters());
	}

	public void writeRawAccelerationToDB(Acceleration current) {
		// A sample older than the last cached one clears the cache so the batch stays in time
		// order.
		if (!_accelerationCache.isEmpty() && 
				_accelerationCache.getLast().getTime() > current.getTime()) {
			_accelerationCache.clear();
		}
		_accelerationCache.add(current);

		// Samples are flushed in one transaction once the batch spans more than 10 seconds, e.g.
		// times 0 and 10001 ms.
		if (_accelerationCache.getLast().getTime() - _accelerationCache.getFirst().getTime() > 
		10 * 1000) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.beginTransaction();
				for (final Acceleration acc : _accelerationCache) {
					DbOperation op = new DbOperation(
							"REPLACE INTO RawACC (Time, AccX, AccY, AccZ) VALUES (?, ?, ?, ?)",
							acc.getTime(), acc.getX(), acc.getY(), acc.getZ());

					DbHelper.execSQL(db, op.sql(), op.parameters());
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			_accelerationCache.clear();
		}
	}

	public Coordinate getLastAvailableCoord(int effectFactor) {
		// A non-positive window returns null without querying.
		if (effectFactor <= 0) {
			return null;
		}

		final Date current = DateUtils.now();
		// Looks back effectFactor seconds from now, e.g. 60 gives the last minute, both ends
		// inclusive.
		final Date border = addSeconds(current, -effectFactor);
		final String sql = String.format(
				" SELECT %s " +
						"FROM DS_MerPointsGps WHERE pDate >= ? AND pDate <= ? " + 
						"ORDER BY pDate DESC LIMIT 1", GPSDatabaseWrapper.FIELD_LIST);

		final DbOperation dbo = new DbOperation(sql, border, current);

		final GPSCoordsMapper mapper = new GPSCoordsMapper(dbo);
		mapper.execQuery(getWritableDatabase());

		return mapper.getCoordinate();
	}

	private Date addSeconds(Date date, int seconds) {
		Date result = null;
		if (date != null) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.SECOND, seconds);
			result = cal.getTime();
		}
		return result;
	}

	private int getDatabaseMask(int DBId) {
		int expected = 1;
		// DBId 1 gives bit 1, DBId 3 gives 4; DBId must be at least 1 for a valid bit.
		expected <<= (DBId - 1);
		return expected;
	}

	private LinkedList<Acceleration> _accelerationCache = new LinkedList<Acceleration>();
	private GPSDatabaseMaintainer _gpsMaintainer;
	private SQLiteDatabase _gpsDatabase;
}
