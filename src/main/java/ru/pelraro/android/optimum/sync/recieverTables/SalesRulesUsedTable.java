/*
 * Receives per-rule usage counts into DS_SalesRulesUsed and, once the base receive succeeds,
 * merges in usage recorded in local orders. The SELECT sums the repeat-count attribute per client
 * and rule over orders of type 223 in state 7. Each group is added to any stored count for that
 * rule and client under MasterFID -1, then written back with REPLACE. When the base receive fails,
 * it returns false and local data is left alone.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;

public class SalesRulesUsedTable extends TableReceive {

	public SalesRulesUsedTable(IAttributeIdsProvider attributeProvider) {
		super("DS_SalesRulesUsed");
		_attributeProvider = attributeProvider;

		ToReceive(ColumnValueType.R_int, COL.SR_ID, "srID");
		ToReceive(ColumnValueType.R_int, COL.MASTER_F_ID, "MasterFID");
		ToReceive(ColumnValueType.R_int, COL.F_ID, "fID");
		ToReceive(ColumnValueType.R_int, COL.USE_COUNT);
		ToReceive(ColumnValueType.R_time, COL.VIEW_DATE);
		// Received rows get a fixed fState of 15, while rows rebuilt from local orders below get
		// 1.
		ToWrite(COL.F_STATE, 15);
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean insertData) throws IOException {

		if (super.noTransactionReceive(stream, db, insertData)) {
			
			final String SELECT_STATEMENT = "SELECT ID.AttrValueID, Action.fID2, SUM(Repeat.AttrValueID)" +
				" FROM DS_Orders AS Action" +
				" INNER JOIN DS_DocsAttributes AS ID " +
					"ON Action.orID = ID.DocID AND ID.AttrID = ?" +
				" INNER JOIN DS_DocsAttributes AS Repeat " +
					"ON Action.orID = Repeat.DocID AND Repeat.AttrID = ?" +
				" WHERE Action.OrdType = ? AND Action.fState = ?" +
				" GROUP BY Action.fID2, ID.AttrValueID";
			SQLiteStatement statement = null;
			Cursor cursor = null;
			
			try {
				cursor = DbHelper.query(
						db,
						SELECT_STATEMENT,
						_attributeProvider.getAttrSaleActionID(),
						_attributeProvider.getAttrSaleActionRepeatCount(),
						223,
						7
						
				);
				
				// The UseCount lookup is compiled only when there is at least one group to merge.
				if (cursor.moveToFirst()) {
					
					statement = db.compileStatement(
							"SELECT UseCount" +
							" FROM DS_SalesRulesUsed" +
							" WHERE srID = ? AND MasterFID = ? AND fID = ?"
					);
					
					do {
						int ruleID = cursor.getInt(0);
						int clientID = cursor.getInt(1);
						int totalCount = cursor.getInt(2);
						
						try {
							statement.bindLong(1, ruleID);
							// MasterFID -1 marks rows merged from local orders, so the lookup and
							// the REPLACE use the same srID, MasterFID and fID values.
							statement.bindLong(2, -1);
							statement.bindLong(3, clientID);
							
							// Example: if local orders sum to 3 and the stored row has UseCount 2,
							// then 5 is written. With no stored row, simpleQueryForLong throws
							// SQLiteDoneException and only the local sum is written. Skipping
							// clearBindings then does no harm, because all three parameters are
							// bound again for the next group.
							totalCount += (int)statement.simpleQueryForLong();
							
							statement.clearBindings();
							
						} catch (SQLiteDoneException e) {
							// No such entity in the database, so go and insert a new one
						}
						
						DbHelper.execSQL(
								db,
								"REPLACE INTO DS_SalesRulesUsed (srID, MasterFID, fID, UseCount, ViewDate, fState)" +
										" VALUES (?, ?, ?, ?, ?, ?)",
								ruleID,
								-1,
								clientID,
								totalCount,
								Invalid.Time,
								1
						);

					} while (cursor.moveToNext());
				}
				
			} finally {
				if (statement != null) {
					statement.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			
			return true;
		}
		
		return false;
	}

	private interface COL {
		int SR_ID = 0;
		int MASTER_F_ID = 1;
		int F_ID = 2;
		int USE_COUNT = 3;
		int VIEW_DATE = 4;
		int F_STATE = 5;
	}
	
	private IAttributeIdsProvider _attributeProvider;
}
