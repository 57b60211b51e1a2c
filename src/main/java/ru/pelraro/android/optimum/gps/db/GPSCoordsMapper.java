/*
 * Collects the rows of a given query into Coordinate objects as a QueryMapper. Columns are read by
 * position, so the query must select date, latitude and longitude in that order.
 */
package ru.pelraro.android.optimum.gps.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.QueryMapper;

class GPSCoordsMapper extends QueryMapper {

	private DbOperation _dbo;
	private ArrayList<Coordinate> _coordinates;

	public GPSCoordsMapper(DbOperation dbo) {
		_dbo = dbo;
		_coordinates = new ArrayList<Coordinate>();
	}

	protected Object[] getParameters(Object param) {
		return null;
	}

	@Override
	protected DbOperation getQuery() {
		return _dbo;
	}

	@Override
	protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
		// pDate is stored as a double and converted through DateUtil into epoch milliseconds.
		final long datetime = DateUtil.from(c.getDouble(0)).getTime();
		double lat = c.getDouble(1);
		double lon = c.getDouble(2);

		Coordinate coord = new Coordinate(lat, lon, datetime);

		_coordinates.add(coord);

		return true;
	}

	public ArrayList<Coordinate> getCoordsList() {
		return _coordinates;
	}

	public Coordinate getCoords() {
		// Returns the first collected row, or null when the query returned none.
		return _coordinates.isEmpty() ? null : _coordinates.get(0);
	}

}
