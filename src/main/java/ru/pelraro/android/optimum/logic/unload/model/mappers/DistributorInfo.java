/*
 * Runs one fixed join query and collects each handled row as a pair of strings, exposed through
 * getValues in the order the rows were handled.
 */
package ru.pelraro.android.optimum.logic.unload.model.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;

public class DistributorInfo extends QueryMapper {

    private List<Pair<String, String>> _data = new ArrayList<Pair<String, String>>();

    /**
     * Binds 2 to the AttrID placeholder; the join requires Faces.fID to equal Attributes.AttrText,
     * so the second selected column repeats the matched fID value as text.
     */
    @Override
    protected DbOperation getQuery() {
        return new DbOperation(
                "SELECT Faces.ExID, Attributes.AttrText"
                        + " FROM DS_FacesAttributes AS Attributes INNER JOIN DS_Faces AS Faces ON Faces.fID = Attributes.AttrText"
                        + " WHERE Attributes.AttrID=?",
                Integer.valueOf(2));
    }

    @Override
    protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
        Pair<String, String> rec = new Pair<String, String>(cursor.getString(0),
                cursor.getString(1));
        _data.add(rec);
        return true;
    }

    /**
     * Returns the live list, not a copy; nothing here clears it, so it holds every pair added so
     * far.
     */
    public List<Pair<String, String>> getValues() {
        return _data;
    }
}
