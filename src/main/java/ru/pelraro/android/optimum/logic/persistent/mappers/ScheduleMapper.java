/*
 * Loads and stores one client's day-by-day schedule in DS_Schedule. A ScheduleID carries the
 * client fid, a date range and a type. getParameters turns it into the fetch bind list, and the
 * query joins each day's ResultID to its name in DS_AttributesValues. fetchObject builds one
 * Schedule from all returned rows. put writes every day status back through one compiled REPLACE
 * statement and then delegates to the base put.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Date;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Schedule;

public class ScheduleMapper extends DbMapper<Schedule> {

	public ScheduleMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}
	
	@Override
	protected Object[] getParameters(Object params) {
		// params must be a ScheduleID, or the cast throws ClassCastException. The order follows
		// the placeholders: MasterFID, the lower and upper ScheduleDate bounds, then Type.
		final ScheduleID scheduleId = (ScheduleID)params;
		
		// the last two values are the excluded record states
		return new Object[]{scheduleId.fID, scheduleId.fromDate, scheduleId.toDate, scheduleId.type, 8, 14};
	}

	@Override
	protected String getFetchQuery() {
		// Both date bounds are inclusive. The LEFT JOIN keeps days whose ResultID has no matching
		// attribute value, and column 3 is then null.
		return "SELECT Schedule.MasterFID, Schedule.ScheduleDate, Schedule.ResultID, Attribute.AttrValueName " +
				"FROM DS_Schedule AS Schedule LEFT JOIN DS_AttributesValues AS Attribute " +
				"ON Attribute.AttrId = 254 " +
				"AND Schedule.ResultID = Attribute.AttrValueID " +
				"WHERE MasterFID = ? AND ScheduleDate >= ? AND ScheduleDate <= ? AND Type = ? AND State NOT IN (?, ?)";
	}
	
	@Override
	public Schedule fetchObject(Cursor c, SQLiteDatabase db) {
		Schedule schedule = null;
		
		// With no rows the method returns null rather than an empty Schedule.
		if (c.moveToFirst()) {
			// The client is read from the first row only, because the query filters on a single
			// MasterFID.
			final int masterId = c.getInt(0);
			final Person client = Persons.getClient(masterId);
			
			schedule = new Schedule(client);
			
			do {
				final Date date = DateUtils.from(c.getDouble(1));
				final Schedule.DayStatus status = new Schedule.DayStatus(c.getInt(2), c.getString(3));
				schedule.setDayStatus(date, status);
			} while (c.moveToNext());
		}
		
		return schedule;
	}

	@Override
	public void put(SQLiteDatabase db, Schedule obj,
			Object params) throws SQLiteException, IOException {
		
		// Only the type is taken from ScheduleID here. The person id comes from the Schedule
		// itself.
		final ScheduleID scheduleId = (ScheduleID)params;
		
		SQLiteStatement stmt = null;
		
		try {
			stmt = db.compileStatement("REPLACE INTO DS_Schedule (" +
					"MasterfID, " +
					"ScheduleDate, " +
					"ResultID, " +
					"Type, " +
					"State) VALUES (?, ?, ?, ?, ?)");
			
			for (Map.Entry<Date, Schedule.DayStatus> entry : obj.getDayStatuses().entrySet()) {
				Date date = entry.getKey();
				Schedule.DayStatus status = entry.getValue();
				
				// The person id and the type are bound again on every iteration, because
				// clearBindings at the end of the loop erases all parameters.
				stmt.bindLong(1, obj.getPerson().id());
				stmt.bindDouble(2, DateUtils.to(date));
				stmt.bindLong(4, scheduleId.type);
				
				if (status != null) {
					stmt.bindLong(3, status.id());
					stmt.bindLong(5, 1L);
				} else {
					// a day without status is stored as deleted
					stmt.bindNull(3);
					stmt.bindLong(5, 8L);
				}
				
				stmt.execute();
				stmt.clearBindings();
			}
			
			// The base put runs only after every day row is written. If an execute throws, it is
			// skipped, and the finally block still closes the statement.
			super.put(db, obj, params);
		} finally {
			// stmt stays null if compileStatement throws, hence the check.
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * The key for both fetch and put. All four public fields feed the fetch query, while put reads
	 * only type.
	 */
	public static class ScheduleID {
		public Integer fID;
		public Integer type;
		public Date fromDate;
		public Date toDate;
		
		public ScheduleID(Integer fID, Integer type, Date fromDate, Date toDate) {
			this.fID = fID;
			this.type = type;
			this.fromDate = fromDate;
			this.toDate = toDate;
		}
	}
}
