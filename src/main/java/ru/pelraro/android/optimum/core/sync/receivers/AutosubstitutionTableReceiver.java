/*
 * Loads autosubstitution data from a sync stream into three tables, always in the order header,
 * conditions, objects. When the receive is full, all three tables are emptied before any rows are
 * read. The first table's row count comes from getRowsCount(). Each later table's count is read as
 * an int from the stream right after the previous table's rows, so the stream must follow this
 * order exactly. A failing sub-table makes the returned result false, but the remaining tables are
 * still read.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class AutosubstitutionTableReceiver extends TableReceive {

    private static final String TAG = "AutosubstitutionCommand";
    /**
     * Number of sub-tables read per receive; getRecordType supplies one for each index from 0 to
     * this value minus one.
     */
    private static final int RECORD_TYPES_COUNT = 3;

    public AutosubstitutionTableReceiver() {
        super("");
    }

    @Override
    public boolean noTransactionReceive(DataInputStream data, SQLiteDatabase db, boolean result) throws IOException {
        Logger.info(TAG, "Start update Autosubstitutions...");
        int importCount = getRowsCount();
        // A zero count for the first table returns at once, so no later counts are read and the
        // conditions and objects tables are skipped too.
        if(importCount == 0){
            Logger.info(TAG, "Nothing to received. Complete.");
            return true;
        }

        if (isFullReceive()) {
            Logger.info(TAG, "Full receiving...");
            OnFullReceive(db);
        }

        int i = 0;
        while(true){
            // A new TableReceive is built on each pass, so one table's column setup never carries
            // into the next.
            TableReceive record = getRecordType(i);
            record.SetDataCount(importCount, isFullReceive());
            boolean b = record.noTransactionReceive(data, db, result);
            // The failure is remembered, but the loop keeps going so the tables that follow are
            // still read from the stream.
            if (!b) result = false;

            Logger.debug(TAG, "Table %d is inserted %b", i, b);

            // No count follows the last table: with 3 types, the loop stops after index 2 before
            // reading another int.
            if (i == RECORD_TYPES_COUNT - 1) break;

            // Count for the next table, read from the stream after the current table's rows.
            importCount = Types.getInt(data);
            ++i;
        }

        Logger.info(TAG, "Autosubstitutions updated. %s.", result ? "Successfully" : "With issues");

        return result;
    }

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        // All three tables are cleared, so a full receive replaces the conditions and objects as
        // well as the headers.
        db.execSQL("DELETE FROM DS_Autosubstitution");
        db.execSQL("DELETE FROM DS_Autosubstitution_Conditions");
        db.execSQL("DELETE FROM DS_Autosubstitution_Objects");
    }

    //DS_Autosubstitution

    private TableReceive getAutosubstitutions() {
        TableReceive autosubstitutions = new TableReceive("DS_Autosubstitution");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 0, "asId");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 1, "dtid");
        autosubstitutions.ToReceive(ColumnValueType.R_string, 2);
        autosubstitutions.ToReceive(ColumnValueType.R_string, 3);
        autosubstitutions.ToReceiveActiveFlag();

        return autosubstitutions;
    }

    private TableReceive getAutosubstitutionsConditions() {
        TableReceive autosubstitutions = new TableReceive("DS_Autosubstitution_Conditions");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 0, "asId");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 1, "AttrId");
        autosubstitutions.ToReceiveActiveFlag();

        return autosubstitutions;
    }

    private TableReceive getAutosubstitutionsObjects() {
        TableReceive autosubstitutions = new TableReceive("DS_Autosubstitution_Objects");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 0, "asId");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 1, "DictId");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 2, "Id");
        autosubstitutions.ToReceive(ColumnValueType.R_int, 3, "AttrId");
        autosubstitutions.ToReceiveActiveFlag();

        return autosubstitutions;
    }

    /**
     * Maps 0, 1 and 2 to the header, conditions and objects layouts; any other index yields null.
     */
    private TableReceive getRecordType(int index) {
        TableReceive record = null;

        switch (index){
            case 0:
                record = getAutosubstitutions();
                break;
            case 1:
                record = getAutosubstitutionsConditions();
                break;
            case 2:
                record = getAutosubstitutionsObjects();
                break;
        }

        return record;
    }

}
