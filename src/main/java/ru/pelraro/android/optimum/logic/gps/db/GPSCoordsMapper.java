package ru.pelraro.android.optimum.logic.gps.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

/**
 * Maps rows selected with GPSDatabaseWrapper.FIELD_LIST into Coordinate objects; column indexes in
 * handleRecord follow that field order.
 */
class GPSCoordsMapper extends QueryMapper
{
	public GPSCoordsMapper(DbOperation dbo)
	{
		_dbo = dbo;
		_coordinates = new ArrayList<Coordinate>();
	}

	@Override
	protected DbOperation getQuery()
	{
		return _dbo;
	}

	/**
	 * Load data from cursor into business object.
	 * 
	 * @param c An instance of the Cursor containing result set.
	 * @param db Database the cursor was read from.
	 * @return True to continue adding records to list.
	 */
	@Override
	protected boolean handleRecord(Cursor c, SQLiteDatabase db)
	{
		// pDate is stored as a double and converted back to epoch milliseconds through DateUtils.
		final long time = DateUtils.from(c.getDouble(0)).getTime();
		final double lat = c.getDouble(1);
		final double lon = c.getDouble(2);
		final String recvTypeDesc = c.getString(3);
		final double accuracy = c.getDouble(4);
		final double speed = c.getDouble(5);
		// MerPointType 2 marks a stand
		final boolean stand = c.getInt(6) == 2;
		final long prevTime = c.getLong(7);
		final double prevDistance = c.getDouble(8);
		final boolean active = (c.getInt(9) != 0);

		// The receiver type is looked up by the description string saved in DopData.
		final CoreCoordinate.RecvType type = CoreCoordinate.RecvType.findByDesc(recvTypeDesc);
		final Coordinate coordinate = new Coordinate(
				lat, lon, accuracy, 0, speed, time, type, stand, 
				prevTime, prevDistance, active);

		// Every row is kept, so the list holds rows in cursor order.
		_coordinates.add(coordinate);
		// true to continue...
		return true;
	}

	protected Object[] getParameters(Object params)
	{
		return null;
	}

	public ArrayList<Coordinate> getCoordsList()
	{
		return _coordinates;
	}
	
	public Coordinate getCoordinate()
	{
		// An empty result gives null, so callers must check for a missing coordinate.
		if (_coordinates.isEmpty())
			return null;
		
		// Queries ordered by pDate DESC LIMIT 1 make this the latest matching row.
		return _coordinates.get(0);
	}

	private DbOperation _dbo = null;
	private ArrayList<Coordinate> _coordinates = null;
}
