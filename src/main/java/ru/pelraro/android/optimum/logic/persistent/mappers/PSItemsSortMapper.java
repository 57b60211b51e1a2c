/*
 * Collects PSItemSort entries for an aspect and group. Each record gives an item, an optional
 * parent and an integer sort value. Repeated occurrences of the same item are numbered 1, 2, 3 in
 * arrival order.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.perfectstore.PSItemSort;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class PSItemsSortMapper extends QueryMapper{
    private ArrayList<PSItemSort> _items;
    /**
     * Counts how many times each item has been seen so far. Matching depends on ObjId's equals and
     * hashCode, and the counts are never reset between runs.
     */
    private HashMap<ObjId, Integer> _repeats;
    private DbOperation _dbo;

    public PSItemsSortMapper(int aspectId, int groupId){
        _items = new ArrayList<PSItemSort>();
        _repeats = new HashMap<ObjId, Integer>();
        _dbo = DbOperations.getPSItemsSort(aspectId, groupId);
    }
    
    @Override
    protected DbOperation getQuery() {
        return _dbo;
    }

    @Override
    protected boolean handleRecord(Cursor cr, SQLiteDatabase db) {
        ObjId item = new ObjId(cr.getInt(0), cr.getInt(1));
        ObjId parent = null;
        // A parent is set only when both of its columns are non-null; a half-filled pair gives no
        // parent.
        if(!cr.isNull(2) && !cr.isNull(3)) {
            parent = new ObjId(cr.getInt(2), cr.getInt(3));
        }
        PSItemSort sort = new PSItemSort(item, parent, cr.getInt(4));
        // For example, when an item arrives for the third time, its count goes from 2 to 3 and
        // that entry is marked as repeat 3.
        Integer repeat = _repeats.get(item);
        if(repeat == null){
            repeat = 0;
        }
        repeat++;
        _repeats.put(item, repeat);
        sort.setRepeat(repeat);
        _items.add(sort);
        return true;
    }
    
    /**
     * Returns the live internal list, which keeps growing if the query runs again.
     */
    public ArrayList<PSItemSort> getItems(){
        return _items;
    }
}
