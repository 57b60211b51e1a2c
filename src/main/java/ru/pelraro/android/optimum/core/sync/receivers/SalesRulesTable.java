/*
 * Receives DS_SalesRules rows and, for each rule that arrives, deletes that rule's entries from
 * DS_SalesRulesObjects, DS_SalesRulesConditions and DS_SalesRulesUsed. onTransactionReceive
 * compiles the three deletes into a shared array, then runs the base receive, which calls
 * OnReceiveRow for each row. All of this runs in one transaction.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesTable extends TableReceive {
    /**
     * Filled at the start of each onTransactionReceive and closed at its end; OnReceiveRow relies
     * on all three slots being set.
     */
    private SQLiteStatement[] _statements = new SQLiteStatement[3];

    public SalesRulesTable(int protocolVersion) {
        super("DS_SalesRules");

        ToReceive(ColumnValueType.R_int, 0, "ID");
        ToReceive(ColumnValueType.R_int, 1);
        ToReceive(ColumnValueType.R_int, 2);
        ToReceive(ColumnValueType.R_time, 3);
        ToReceive(ColumnValueType.R_time, 4);
        ToReceive(ColumnValueType.R_int, 5);
        ToReceive(ColumnValueType.R_int, 6);
        ToReceive(ColumnValueType.R_int, 7);
        ToReceive(ColumnValueType.R_string, 8);
        ToReceive(ColumnValueType.R_string, 9);
        ToReceiveActiveFlag();
        ToReceive(ColumnValueType.R_int, 10);
        // From version 179 column 11 is read from the stream; older streams get it from ToWrite
        // with 1.
        if (protocolVersion >= 179) {
            ToReceive(ColumnValueType.R_int, 11);
        } else {
            ToWrite(11, 1);
        }
    }

    @Override
    public boolean onTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean doFullReceive) throws IOException {
        // Begins and ends a transaction only when none is active, so an enclosing caller
        // transaction is neither committed nor ended here.
        boolean startTransaction = !db.inTransaction();

        try {
            if (startTransaction) {
                db.beginTransaction();
            }

            // Compiled before super.onTransactionReceive because the base receive calls
            // OnReceiveRow, which executes them.
            _statements[0] = db.compileStatement("DELETE FROM DS_SalesRulesObjects WHERE RuleID = ?");
            _statements[1] = db.compileStatement("DELETE FROM DS_SalesRulesConditions WHERE RuleID = ?");
            _statements[2] = db.compileStatement("DELETE FROM DS_SalesRulesUsed WHERE srID = ?");

            boolean res = super.onTransactionReceive(stream, db, doFullReceive);
            if (startTransaction) {
                db.setTransactionSuccessful();
            }
            return res;
        } finally {
            if (startTransaction && db.inTransaction()) {
                db.endTransaction();
            }
            for (SQLiteStatement statement : _statements) {
                statement.close();
            }
        }
    }

    @Override
    protected boolean OnReceiveRow(boolean status, ArrayList<Object> values) {
        // Column 0 holds the rule ID, bound into each delete; a row for rule 12 removes rule 12's
        // rows from all three dependent tables, and clearBindings leaves each statement ready for
        // the next row.
        Integer ruleId = (Integer) getValue(0);

        for (SQLiteStatement statement : _statements) {
            statement.bindLong(1, ruleId);
            statement.execute();
            statement.clearBindings();
        }

        return true;
    }
}
