/*
 * Reads the last recorded location through the query from DbOperations.getLastLocation. The query
 * takes no parameters, and the decoded point is kept for getCoords.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.gps.GPSCoords;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.QueryMapper;

public class GPSCoordsMapper extends QueryMapper {

    private GPSCoords _coordinates = null;
    
    protected Object[] getParameters(Object id) {
        return null;
    }

    @Override
    protected DbOperation getQuery() {
        return DbOperations.getLastLocation();
    }

    @Override
    protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
        
        
        // Expects three columns in order: a date stored as a double, then latitude, then
        // longitude. The date becomes milliseconds for GPSCoords.
        Date date = DateUtil.from(c.getDouble(0));
        double lat = c.getDouble(1);
        double lon = c.getDouble(2);
        _coordinates = new GPSCoords(lat, lon, date.getTime());

        return true;
    }
    
    /**
     * Null until a record has been handled.
     */
    public GPSCoords getCoords() {
        return _coordinates;
    }

}
