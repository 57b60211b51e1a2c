/*
 * Reads and writes client service matrix items, sending every write to temp_ClientServiceMatrix,
 * not to ClientServiceMatrix. The fetch query, bound by SMID, prefers a temp row over the main row
 * with the same SMID and attaches any error message stored for the service id. put replaces the
 * temp row, then deletes the stored errors for that service.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.RouteServiceItem;
import ru.pelraro.android.optimum.logic.log.Logger;

public class RouteServiceItemMapper extends ReflectionMapper<RouteServiceItem> {

    public RouteServiceItemMapper() throws SecurityException, NoSuchMethodException, InvalidClassException{
    }

    @Override
    protected String getFetchQuery() {
        // Main rows are kept only when no temp row has the same SMID (the LEFT JOIN with ServiceId
        // IS NULL), then temp rows are added by UNION, so a row written by put takes priority.
        // ErrorMessage is NULL when no error row matches the ServiceID, and several error rows
        // produce several result rows.
        return "SELECT matrix.*, err.ErrMessage AS ErrorMessage " +
                "FROM (SELECT csm.SMID AS SMID, " +
                "csm.ServiceId AS ServiceID, " +
                "csm.MasterFid AS MasterFid, " +
                "csm.fID as fID, " +
                "csm.StartDate as StartDate, " +
                "csm.EndDate as EndDate, " +
                "csm.Period as Period, " +
                "csm.ReqTimeBegin as ReqTimeBegin, " +
                "csm.ReqTimeEnd as ReqTimeEnd, " +
                "csm.ActiveFlag as ActiveFlag " +
                "FROM ClientServiceMatrix csm " +
                "LEFT JOIN temp_ClientServiceMatrix tmp on csm.SMID = tmp.SMID WHERE tmp.ServiceId is null " +
                "UNION " +
                "SELECT SMID, ServiceId, MasterFid, fID, StartDate, EndDate, Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag " +
                "FROM temp_ClientServiceMatrix ) as matrix " +
                " LEFT JOIN ClientServiceMatrixError err on err.ServiceID = matrix.ServiceID " +
                "WHERE matrix.SMID == ? ";
    }

    @Override
    protected Object[] getParameters(Object param) {
        // The query's single placeholder is SMID, so the param passed in must be the SMID.
        return new Object[] {param};
    }

    @Override
    public void put(SQLiteDatabase db, RouteServiceItem object, Object param)
            throws SQLiteException, IOException {

        SQLiteStatement stmt = null;

        // Failures in this block are logged and rethrown, so the DELETE below runs only if
        // the REPLACE succeeded.
        try {
            // REPLACE removes any row that conflicts on a unique constraint before inserting.
            String sql =
                    "REPLACE INTO temp_ClientServiceMatrix " +
                    "(SMID, ServiceId, MasterFid, fID, " +
                    "StartDate, EndDate, Period, " +
                    "ReqTimeBegin, ReqTimeEnd, ActiveFlag)  " +
                    "VALUES (?,?,?,?, ?,?,?, ?,?,?)";

            // Insert new record
            stmt = db.compileStatement(sql);

            stmt.bindLong(1, object.getSmId());
            stmt.bindLong(2, object.getServiceId());
            // The agent id is stored as MasterFid and the client id as fID.
            stmt.bindLong(3, object.getAgent().id());
            stmt.bindLong(4, object.getClient().id());

            stmt.bindDouble(5, DateUtils.to(object.getStartDate()));
            stmt.bindDouble(6, DateUtils.to(object.getEndDate()));
            stmt.bindLong(7, object.getPeriod());

            // Start and end times go into ReqTimeBegin and ReqTimeEnd, converted the same way as
            // the dates above.
            stmt.bindDouble(8, DateUtils.to(object.getStartTime()));
            stmt.bindDouble(9, DateUtils.to(object.getEndTime()));
            stmt.bindLong(10, object.getActiveFlag());

            stmt.execute();
        } catch(Exception ex) {
            Logger.error("RouteServiceItemMapper", "put failed", ex);
            if (ex instanceof SQLiteException)
                throw (SQLiteException) ex;
            // Any other failure, such as a null agent or client, is wrapped in IOException to
            // match the declared throws.
            throw new IOException("put failed", ex);
        } finally {
            if (stmt != null)
                stmt.close();
        }

        // Clearing the errors means the fetch query stops returning an ErrorMessage for this
        // service.
        String sql = "DELETE FROM ClientServiceMatrixError where ServiceID = ? ";
        db.execSQL(sql, new Object[] { object.getServiceId() });

    }
}
