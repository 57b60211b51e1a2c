/*
 * Saves a TempRoute into the temp_ route tables and reads routes back from the permanent and temp
 * tables combined. put writes a header, then an agent link in temp_DS_RouteObjects for negative
 * route ids, then a point. Each write uses its own compiled REPLACE statement. getParameters turns
 * a TempRoute.ID into the route date, agent id and client id that the fetch query filters on.
 * Because reading unions the DS_ and temp_DS_ tables, rows written here are returned alongside the
 * permanent ones.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.TempRoute;
import ru.pelraro.android.optimum.logic.log.Logger;

public class TempRouteMapper extends ReflectionMapper<TempRoute> {

	public TempRouteMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException {
	}

	@Override
	protected Object[] getParameters(Object params) {
		Object[] o;
		// Any other params, including null, yields -1 for all three placeholders. These are
		// compared with header.RouteDate, object.id and point.fid.
		if (params instanceof TempRoute.ID) {
			TempRoute.ID tid = (TempRoute.ID) params;
			o = new Object[] { tid.getRouteDate(), tid.getAgentId(),
					tid.getClientId() };
		} else {
			o = new Object[] { -1, -1, -1 };
		}

		return o;
	}

	@Override
	public void put(SQLiteDatabase db, TempRoute obj, Object params)
			throws SQLiteException, IOException {

		// The header is written first; the agent link is added only for routes created on the
		// device, which have negative ids, and the point is written last.
		writeToRouteHeaders(db, obj);
		if(obj.getRouteId() < 0)
			writeToRouteObjects(db, obj);
		writeToRoutePoints(db, obj);

	}

	/**
	 * Every write helper logs its own failure and rethrows it as an SQLiteException, so a failed
	 * header stops the object and point writes.
	 */
	private void writeToRoutePoints(SQLiteDatabase db, TempRoute obj) {
		SQLiteStatement ps = null;
		try {
			ps = db.compileStatement("REPLACE INTO temp_DS_RoutePoints "
					+ "(RouteId, PointId, "
					+ "fID, Start, Duration, "
					+ "Type, ServiceId, PDA, State, DevPointId) "
					+ "VALUES (?,?,?,?, ?,?,?,?,?,?)");
			// Start and Duration are bound in seconds. Type is fixed at 40000006, PDA at 1 and
			// DevPointId at 0.
			ps.bindLong(1, obj.getRouteId());
			ps.bindLong(2, obj.getPointId());
			ps.bindLong(3, obj.getClient().id());
			ps.bindLong(4, obj.getTimeInSecs());
			ps.bindLong(5, obj.getDurationInSecs());
			ps.bindLong(6, 40000006L);
			ps.bindLong(7, obj.getServiceId());
			ps.bindLong(8, 1);
			ps.bindLong(9, obj.getState());
			ps.bindLong(10, 0);

			ps.execute();
		} catch (Exception e) {
			Logger.error("TempRouteMapper", "point put failed", e);
			// The new SQLiteException carries only the cause's text, so the full stack trace is
			// available only in the log.
			throw new SQLiteException("point put failed: " + e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

	}

	private void writeToRouteObjects(SQLiteDatabase db, TempRoute obj) {
		SQLiteStatement ps = null;
		try {
			ps = db.compileStatement("REPLACE INTO temp_DS_RouteObjects (RouteId, DictId, ID) "
					+ "VALUES (?,?,?)");
			ps.bindLong(1, obj.getRouteId());
			// DictId 2 is written with the agent's id. A null agent throws here and surfaces as
			// the SQLiteException below.
			ps.bindLong(2, 2L);
			ps.bindLong(3, obj.getAgent().id());

			ps.execute();
		} catch (Exception e) {
			Logger.error("TempRouteMapper", "object put failed", e);
			throw new SQLiteException("object put failed: " + e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	private void writeToRouteHeaders(SQLiteDatabase db, TempRoute obj) {
		SQLiteStatement ps = null;
		try {
			ps = db.compileStatement("REPLACE INTO temp_DS_RouteHeaders "
					+ "(RouteID, Name, Comment, ExID, " 
					+ "RouteNumber, Type, "
					+ "RouteDate, State, DevRouteId) "
					+ "VALUES (?,?,?,?,?,?,?,?,?)");
			// i tracks placeholders in column order. Inserting a column in the SQL means every
			// later bind shifts by one.
			int i = 1;
			ps.bindLong(i++, obj.getRouteId());
			ps.bindString(i++, "");
			ps.bindString(i++, "");
			ps.bindString(i++, "");
			ps.bindString(i++, "");
			ps.bindLong(i++, 40000004L);
			// Only the date part is stored, as a double. The fetch compares header.RouteDate by
			// equality, so the bound route date must match this date-only value.
			ps.bindDouble(i++, DateUtils.to(DateUtils.dateOnly(obj
					.getDate())));
			// routes with a negative id are new ones created on the device
			ps.bindLong(i++, (obj.getRouteId() < 0 ? 4L
					: 22L));
			ps.bindLong(i++, 0);

			ps.execute();
		} catch (Exception e) {
			Logger.error("TempRouteMapper", "header put failed", e);
			throw new SQLiteException("header put failed: " + e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	@Override
	protected String getFetchQuery() {
		// UNION drops exact duplicate rows between the permanent and temp tables. The points
		// subquery also collapses rows that share RouteID, PointId and Fid into one, taking the
		// other columns from one row of the group. Because WHERE filters on object.id and
		// point.fid, the LEFT JOINs return only headers that have both a matching object and a
		// matching point.
		return "SELECT header.RouteID AS RouteId, point.PointId AS PointId, object.id AS MasterFid,"
				+ " point.fid AS Fid, header.RouteDate AS RouteDate,"
				+ " point.Start AS VisitTime, point.Duration AS Duration, point.ServiceID AS ServiceID, point.State AS State "
				+ "FROM (SELECT * FROM DS_RouteHeaders UNION SELECT * FROM temp_DS_RouteHeaders) AS header "
				+ "LEFT JOIN (SELECT * FROM DS_RouteObjects UNION SELECT * FROM temp_DS_RouteObjects) AS object ON header.RouteID = object.RouteID "
				+ "LEFT JOIN (SELECT * FROM (select * from DS_RoutePoints UNION SELECT * from temp_DS_RoutePoints) GROUP BY RouteID, PointId, Fid) AS point on header.RouteID = point.RouteID "
				+ "WHERE header.RouteDate = ? AND object.id = ? AND point.fid = ?";
	}
}
