/*
 * Collects per-row totals for one document: getQuery asks DbOperations.getOrderItemSums for the id
 * given at construction, and each handled row becomes one DocumentSum in the list that getSum
 * returns.
 */
package ru.pelraro.android.optimum.logic.unload.model.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.unload.model.DocumentSum;

public class DocumentSumMapper extends QueryMapper {
    public DocumentSumMapper(int id){
        _docId = id;
    }
    
    private List<DocumentSum> _sums = new ArrayList<DocumentSum>();
    private final int _docId;

    @Override
    protected DbOperation getQuery() {

        return DbOperations.getOrderItemSums(_docId);
    }

    @Override
    protected boolean handleRecord(Cursor cursor, SQLiteDatabase database) {
        // Column positions are fixed: 0 is the sum, 1 the NDS, 2 the weight and 3 the amount, all
        // read as doubles; a query returning them in another order would silently swap these
        // values.
        DocumentSum sum = new DocumentSum();
        
        sum.setSum(cursor.getDouble(0));
        sum.setNds(cursor.getDouble(1));
        sum.setWeight(cursor.getDouble(2));
        sum.setAmount(cursor.getDouble(3));
        _sums.add(sum);
        
        return true;
    }

    public List<DocumentSum> getSum(){
        return _sums;
    }
}
