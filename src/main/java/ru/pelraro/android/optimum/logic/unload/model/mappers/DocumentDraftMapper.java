/*
 * Gathers integer pairs from the query that DbOperations.getUnloaded builds for the date given at
 * construction, adding one pair per handled row.
 */
package ru.pelraro.android.optimum.logic.unload.model.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
  Класс, осуществляющий запрос на сбор списка выгружаемых документов. 
 */
public class DocumentDraftMapper extends QueryMapper {

    private List<Pair<Integer, Integer>> _data = new ArrayList<Pair<Integer, Integer>>();
    private Date _date = null;
    
    /**
     * The date is stored as given, null included, and is read only when getQuery builds the
     * operation.
     */
    public DocumentDraftMapper(Date updateDate) {
        _date = updateDate;
    }
    
    @Override
    protected DbOperation getQuery() {
        return DbOperations.getUnloaded(_date);
    }

    @Override
    protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
        // Reads columns 0 and 1 as ints; getValues hands back this same list, so callers see every
        // pair added so far.
        Pair<Integer, Integer> rec = new Pair<Integer, Integer>(cursor.getInt(0), cursor.getInt(1));
        _data.add(rec);
        return true;
    }

    public List<Pair<Integer, Integer>> getValues() {
        return _data;
    }
}
