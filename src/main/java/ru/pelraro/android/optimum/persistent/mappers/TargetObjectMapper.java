/*
 * Turns a cursor row into a TargetObject from its first three columns: id, type and state. It
 * defines no fetch query of its own.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.logic.targets.TargetObject;
import ru.pelraro.android.optimum.persistent.DbMapper;

public class TargetObjectMapper extends DbMapper<TargetObject>{

    @Override
    protected String getFetchQuery() {
        // Returns null, so this mapper has no by-id lookup query of its own; rows must come from a
        // cursor handed to fetchObject.
        return null;
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[]{id};
    }

    @Override
    public TargetObject fetchObject(Cursor cursor, SQLiteDatabase db) {
        final int id = cursor.getInt(0);
        final int type = cursor.getInt(1);
        final int state = cursor.getInt(2);

        TargetObject t = new TargetObject(id, type, state);

        return t;
    }
}
