/*
 * Loads two consecutive row blocks from a sync stream: first into DS_UnitsItems, then into
 * DS_UnitItems_Mark. onTransactionReceive reads the first block's row count from inherited state
 * and clears both tables on a full receive. It then passes the same stream to a freshly built
 * TableReceive for each block in turn. Between blocks it reads the next block's row count from the
 * stream, so the block order in the stream must match getRecordType. A block that fails only turns
 * the overall result to false, and the next block is still read.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;

public class UnitItemsMarkReceive extends TableReceive {
    /**
     * getRecordType has cases for indices 0 and 1 only, so this count must match them.
     */
    private final static int RECORD_TYPES_COUNT = 2;

    @Override
    protected void OnFullReceive(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + "DS_UnitsItems");
        db.execSQL("DELETE FROM " + "DS_UnitItems_Mark");
    }

    @Override
    public boolean onTransactionReceive(DataInputStream is, SQLiteDatabase db, boolean transactionSuccess) throws IOException {
        Logger.get().info("Start update Unit items ...");
        int nestedRows = getRowsCount();
        // A zero count returns true before anything is deleted or read, so even a full receive
        // with no rows leaves both tables as they were.
        if (nestedRows == 0) {
            Logger.get().info("Nothing to received. Complete.");
            return true;
        }

        if (isFullReceive()) {
            Logger.get().info("Full receiving...");
            OnFullReceive(db);
        }

        for (int i = 0; i < RECORD_TYPES_COUNT; ++i) {
            TableReceive tableHandler = getRecordType(i);
            // Each handler gets the current block's row count and the full-receive flag before it
            // reads its rows from the shared stream.
            tableHandler.SetDataCount(nestedRows, isFullReceive());
            boolean insertState = tableHandler.onTransactionReceive(is, db,
                    transactionSuccess);
            if (!insertState) {
                transactionSuccess = false;
            }
            Logger.get().debug("Table {} is inserted {}", i, insertState);
            // Each block after the first is preceded in the stream by its row count; after the
            // last block nothing more is read.
            if (i == RECORD_TYPES_COUNT - 1) {
                break;
            }
            nestedRows = Types.getInt(is);
        }
        Logger.get().info("UnitItems  updated. {}.",
                (transactionSuccess ? "Successfully" : "With issues"));
        return transactionSuccess;
    }

    private TableReceive getRecordType(int num) {
        switch (num) {
            case 0:
                return ReceiveUnitsItems();
            case 1:
                return UnitItemsMarkReceive();
        }
        return null;
    }

    private TableReceive UnitItemsMarkReceive() {
        TableReceive table = new TableReceive("DS_UnitItems_Mark");
        table.ToReceive(ColumnValueType.R_int, 0, "iid");
        table.ToReceive(ColumnValueType.R_int, 1, "itId");
        table.ToReceive(ColumnValueType.R_int, 2, "OwnerDistId");
        table.ToReceive(ColumnValueType.R_int, 3, "RecordID");
        table.ToReceive(ColumnValueType.R_string, 4);
        table.ToReceive(ColumnValueType.R_string, 5);
        table.ToReceiveActiveFlag();
        return table;
    }

    private TableReceive ReceiveUnitsItems() {
        TableReceive table = new TableReceive("DS_UnitsItems");
        table.ToReceive(ColumnValueType.R_int, 0, "UnitID");
        table.ToReceive(ColumnValueType.R_int, 1, "IID");
        table.ToReceive(ColumnValueType.R_int, 2);
        table.ToReceive(ColumnValueType.R_double, 3);
        table.ToReceive(ColumnValueType.R_int, 4);
        table.ToReceiveActiveFlag();
        return table;
    }
}
