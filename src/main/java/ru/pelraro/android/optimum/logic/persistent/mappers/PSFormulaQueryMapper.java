/*
 * Runs a caller-supplied SQL statement and keeps column 0 of each handled row as a double. The
 * result stays 0 when no row is handled.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;

public class PSFormulaQueryMapper extends QueryMapper {
    
    private String _sql;
    private double _result = 0;

    public PSFormulaQueryMapper(String sql){
        _sql = sql;
    }
    
    @Override
    protected DbOperation getQuery() {
        return new DbOperation(_sql);
    }

    /**
     * Each record overwrites the previous value, so getResult holds the value from the last row
     * handled.
     */
    @Override
    protected boolean handleRecord(Cursor cr, SQLiteDatabase db) {
        _result = cr.getDouble(0);
        return true;
    }

    public double getResult(){
        return _result;
    }
}
