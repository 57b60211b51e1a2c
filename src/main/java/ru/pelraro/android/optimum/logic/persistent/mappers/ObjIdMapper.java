/*
 * Turns the first two integer columns of the cursor's current row into an ObjId. It has no fetch
 * query or parameters of its own, so callers must supply a cursor whose first two columns hold
 * that pair.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbMapper;

/**
 * Mapper for maping to/from pairs of (dictId, id)
 */
public class ObjIdMapper extends DbMapper<ObjId> {

    @Override
    public ObjId fetchObject(Cursor cr, SQLiteDatabase db) {
        // Column 0 goes to the first constructor argument and column 1 to the second; the cursor
        // is not moved.
        return new ObjId(cr.getInt(0), cr.getInt(1));
    }

    @Override
    protected String getFetchQuery() {
        return null;
    }

    @Override
    protected Object[] getParameters(Object param) {
        return null;
    }
}
