/*
 * Receives target definitions as a chain of sub-tables read one after another from the same
 * stream: DS_Targets, DS_TargetsObjects, DS_TargetsDetails and, for server schema version 155 or
 * later, DS_TargetsBonusScale. The constructor fixes this order, and it has to match the order in
 * which the tables arrive. noTransactionReceive gives each sub-table its row count and reads the
 * next table's count from the stream between tables.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.Types;

public class ReceiverTargets extends TableReceive {

    /**
     * Sub-tables are kept in stream order, and the list index decides which count read belongs to
     * which table.
     */
    private List<TableReceive> array = new ArrayList<TableReceive>();

    public ReceiverTargets(int srvDBVersion) {
        super();
        array.add(getTargetsTable(srvDBVersion));
        array.add(getTargetsObjectsTable());
        array.add(getTargetsDetailsTable());
        // Servers before version 155 send no bonus scale table, so none is expected in the stream.
        if (srvDBVersion >= 155) {
            array.add(getTargetsBonusScale());
        }
    }
    
    private TableReceive getTargetsObjectsTable() {
        TableReceive table = new TableReceive("DS_TargetsObjects");
        table.ToReceive(ColumnValueType.R_int, 0, "TargetID");
        table.ToReceive(ColumnValueType.R_int, 1, "ObjectTypeID");
        table.ToReceive(ColumnValueType.R_int, 2, "ObjectID");
        table.ToReceive(ColumnValueType.R_int, 3);
        return table;
    }
    
    private TableReceive getTargetsTable(int srvDBVersion) {
        TableReceive table = new TableReceive("DS_Targets");
        table.ToReceive(ColumnValueType.R_int, 0, "TargetID");
        table.ToReceive(ColumnValueType.R_string, 1);
        table.ToReceive(ColumnValueType.R_int, 2);
        table.ToReceive(ColumnValueType.R_string, 3);
        table.ToReceive(ColumnValueType.R_time, 4);
        table.ToReceive(ColumnValueType.R_time, 5);
        table.ToReceive(ColumnValueType.R_double, 6);
        table.ToReceive(ColumnValueType.R_double, 7);
        table.ToReceive(ColumnValueType.R_int, 8);
        table.ToReceiveActiveFlag();
        // Column 9 is not read; it is always written as -1.
        table.ToWrite(9, -1);
        table.ToReceive(ColumnValueType.R_int, 10);
        // For older servers, columns 11 to 13 are not read but are written as zero defaults.
        if (srvDBVersion >= 155) {
            table.ToReceive(ColumnValueType.R_int, 11);
            table.ToReceive(ColumnValueType.R_double, 12);
            table.ToReceive(ColumnValueType.R_int, 13);
        } else {
            table.ToWrite(11, 0);
            table.ToWrite(12, 0.0);
            table.ToWrite(13, 0);
        }
        return table;
    }

    private TableReceive getTargetsDetailsTable() {
        TableReceive table = new TableReceive("DS_TargetsDetails");
        table.ToReceive(ColumnValueType.R_int, 0, "TargetID");
        table.ToReceive(ColumnValueType.R_int, 1, "DetailID");
        table.ToReceive(ColumnValueType.R_int, 2);
        table.ToReceive(ColumnValueType.R_int, 3);
        table.ToReceive(ColumnValueType.R_double, 4);
        return table;
    }

    private TableReceive getTargetsBonusScale() {
        TableReceive table = new TableReceive("DS_TargetsBonusScale");
        table.ToReceive(ColumnValueType.R_int, 0, "TargetID");
        table.ToReceive(ColumnValueType.R_int, 1, "ScaleID");
        table.ToReceive(ColumnValueType.R_double, 2);
        table.ToReceive(ColumnValueType.R_double, 3);
        table.ToReceive(ColumnValueType.R_double, 4);
        table.ToReceive(ColumnValueType.R_double, 5);
        return table;
    }

    @Override
    public boolean noTransactionReceive(DataInputStream is, SQLiteDatabase db, boolean doWriteData) throws IOException {
        // The first count is this receiver's own count, and each later count is read from the
        // stream after the previous table. Example: with four sub-tables and a non-zero first
        // count, three counts are read; with a first count of 0, none is read and every table gets
        // 0.
        int rowCount = getRowsCount();
        for (int i = 0; i < array.size(); i++) {
            TableReceive t = array.get(i);
            t.SetDataCount(rowCount, isFullReceive());
            // A failing table sets doWriteData to false for every later table and for the result,
            // but the loop still goes on through the remaining tables.
            if (!t.noTransactionReceive(is, db, doWriteData)) {
                doWriteData = false;
            }

            if (getRowsCount() > 0 && i < array.size() - 1) {
                rowCount = Types.getInt(is);
            }
        }
        return doWriteData;
    }

}
