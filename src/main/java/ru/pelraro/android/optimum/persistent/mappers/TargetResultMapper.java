/*
 * Turns a cursor row into a TargetResult; it has no fetch query, so it only converts rows from
 * cursors handed to fetchObject.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.targets.TargetResult;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class TargetResultMapper extends DbMapper<TargetResult>{

    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[]{id};
    }

    @Override
    public TargetResult fetchObject(Cursor cursor, SQLiteDatabase db) {
        // Column 0 is skipped. Reading starts at index 1 with the detail value, then takes the
        // calculation date as a DateUtil double, the status and the percent.
        final double detailBody = cursor.getDouble(1);
        final Date dateCalc = DateUtil.from(cursor.getDouble(2));
        final int status = cursor.getInt(3);
        final double percent = cursor.getDouble(4);

        TargetResult t = new TargetResult(detailBody, dateCalc, status, percent);

        return t;
    }
}
