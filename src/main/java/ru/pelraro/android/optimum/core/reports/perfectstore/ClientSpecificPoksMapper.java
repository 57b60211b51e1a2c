/*
 * Runs the query from DbOperations.getPokGuidsByClient for the given id. It gathers every non-null
 * integer from the first four columns of each row into one set, so duplicates across rows and
 * columns collapse. Read the set with getSet after the query has run.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ClientSpecificPoksMapper extends QueryMapper {

    private int _fid;
    private HashSet<Integer> _set;

    public ClientSpecificPoksMapper(int fid) {
        super();
        _fid = fid;
        _set = new HashSet<Integer>();
    }

    @Override
    protected DbOperation getQuery() {
        return DbOperations.getPokGuidsByClient(_fid);
    }

    @Override
    protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
        // Each row can hold up to four ids; null columns are skipped so they add nothing to the
        // set.
        for (int i = 0; i < 4; i++) {
            if (!c.isNull(i)) {
                int id = c.getInt(i);
                _set.add(id);
            }
        }
        return true;
    }

    public HashSet<Integer> getSet() {
        return _set;
    }
}
