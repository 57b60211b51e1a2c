/*
 * Receives DS_SalesRulesUsed rows, then recomputes local usage counts from order documents. After
 * a successful base receive, a grouped query sums one document attribute per rule and visit, adds
 * any UseCount already stored for that pair under MasterFID -1, and writes the total back with
 * REPLACE. Everything runs in one transaction, begun here only when the caller has none.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesUsedTable extends TableReceive {

    public SalesRulesUsedTable() {
        super("DS_SalesRulesUsed");
        ToReceive(ColumnValueType.R_int, 0, "srID");
        ToReceive(ColumnValueType.R_int, 1, "MasterFID");
        ToReceive(ColumnValueType.R_int, 2, "fID");
        ToReceive(ColumnValueType.R_int, 3);
        ToReceive(ColumnValueType.R_time, 4);
        ToWrite(5, 15);
    }

    @Override
    public boolean onTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean doFullReceive) throws IOException {
        // Owning the transaction only when none is active keeps an enclosing caller transaction
        // from being committed or ended here.
        boolean startTransaction = !db.inTransaction();
        SQLiteStatement stmt = null;
        Cursor cursor = null;

        try {
            if (startTransaction) {
                db.beginTransaction();
            }

            boolean res = super.onTransactionReceive(stream, db, doFullReceive);
            // If the base receive returns false, the recount is skipped but the transaction is
            // still marked successful, so rows written so far are committed and false is returned.
            if (!res) {
                if (startTransaction) {
                    db.setTransactionSuccessful();
                }
                return false;
            }

            // Пересчёт количества использований правил по собранным документам
            cursor = DbHelper.query(db, "SELECT ID.AttrValueID, Action.fID2, SUM(Repeat.AttrValueID)" +
                    " FROM DS_Orders AS Action" +
                    " INNER JOIN DS_DocsAttributes AS ID ON " +
                    "Action.orID = ID.DocID AND ID.AttrID = ?" +
                    " INNER JOIN DS_DocsAttributes AS Repeat ON " +
                    "Action.orID = Repeat.DocID AND Repeat.AttrID = ?" +
                    " WHERE Action.OrdType IN (?, ?) AND Action.fState = ?" +
                    " GROUP BY Action.fID2, ID.AttrValueID",
                943,
                944,
                223,
                16000007,
                7);

            // Each cursor row yields the rule ID from one joined attribute, the visit from fID2
            // and the summed value of the second attribute; no rows means nothing is recounted.
            if (cursor.moveToFirst()) {
                // Compiled once and reused for every cursor row, with all three parameters rebound
                // each time.
                stmt = db.compileStatement("SELECT UseCount FROM DS_SalesRulesUsed WHERE srID = ? AND MasterFID = ? AND fID = ?");
                do {
                    int srId = cursor.getInt(0);
                    int visitId = cursor.getInt(1);
                    int count = cursor.getInt(2);
                    try {
                        stmt.bindLong(1, srId);
                        // MasterFID -1 is the value this method writes, so the lookup finds the
                        // locally computed row: if the query sums 3 for rule 5 on visit 40 and row
                        // (5, -1, 40) holds 2, the stored total becomes 5.
                        stmt.bindLong(2, -1);
                        stmt.bindLong(3, visitId);
                        // Если сам расчитал, то суммируем с тем, что получили
                        count += (int) stmt.simpleQueryForLong();
                        // Runs only when a row was found; on the no-row path the next iteration
                        // rebinds all three parameters anyway.
                        stmt.clearBindings();
                    } catch (SQLiteDoneException e) {
                        // Нет данных, то просто записываем посчитанное после общего пересчёта
                    }

                    // Writes the combined count with an Invalid.Time view date and fState 1;
                    // REPLACE replaces any row that conflicts on a uniqueness constraint instead
                    // of failing.
                    DbHelper.execSQL(db, "REPLACE INTO DS_SalesRulesUsed (srID, MasterFID, fID, UseCount, ViewDate, fState) VALUES (?, ?, ?, ?, ?, ?)",
                        srId,
                        -1,
                        visitId,
                        count,
                        Invalid.Time,
                        1);
                } while (cursor.moveToNext());
            }

            if (startTransaction) {
                db.setTransactionSuccessful();
            }
            return true;
        } finally {
            if (startTransaction && db.inTransaction()) {
                db.endTransaction();
            }
            // stmt stays null when the query returns no rows, and both stay null if an earlier
            // step throws, hence the checks.
            if (stmt != null) {
                stmt.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
