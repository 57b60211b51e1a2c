/*
 * Receives sales-rule usage counts into DS_SalesRulesUsed and then adds local usage from sent
 * sale-action orders. After the base receive succeeds, one query sums the repeat-count attribute
 * per client and rule over orders of type 223 in state 7. Each group's sum is added to any stored
 * UseCount for that rule, client and MasterFID -1, and the total is written back with REPLACE.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesUsedTable extends TableReceive {

	private IAttributeIdsProvider _attributeProvider;
	
	public SalesRulesUsedTable(IAttributeIdsProvider attributeIdsProvider) {
		super("DS_SalesRulesUsed");
		
		_attributeProvider = attributeIdsProvider;
		
		ToReceive(ColumnValueType.R_int, 0, "srID");
		ToReceive(ColumnValueType.R_int, 1, "MasterFID");
		ToReceive(ColumnValueType.R_int, 2, "fID");
		ToReceive(ColumnValueType.R_int, 3);
		ToReceive(ColumnValueType.R_time, 4);
		ToWrite(5, 15);
	}

	@Override
	public boolean noTransactionReceive(DataInputStream dis,
			SQLiteDatabase db, boolean apply) throws IOException
	{
		// A failed base receive skips the merge entirely, so local counts are only added after a
		// successful receive.
		if (!super.noTransactionReceive(dis, db, apply)) {
			return false;
		}
		SQLiteStatement statement = null;
		Cursor cursor = null;
		try {
			final String query = "SELECT ID.AttrValueID, Action.fID2, SUM(Repeat.AttrValueID)"
					+ " FROM DS_Orders AS Action"
					+ " INNER JOIN DS_DocsAttributes AS ID"
					+ " ON Action.orID = ID.DocID AND ID.AttrID = ?"
					+ " INNER JOIN DS_DocsAttributes AS Repeat"
					+ " ON Action.orID = Repeat.DocID AND Repeat.AttrID = ?"
					+ " WHERE Action.OrdType = ? AND Action.fState = ?"
					+ " GROUP BY Action.fID2, ID.AttrValueID";
			final int orderType = 223;	// sale action documents
			final int orderStateSent = 7;
			cursor = DbHelper.query(db, query,
					_attributeProvider.getAttrSaleActionID(),
					_attributeProvider.getAttrSaleActionRepeatCount(),
					orderType, orderStateSent);
			// With no matching orders the statement is never compiled, and the finally block
			// handles the null.
			if (cursor.moveToFirst()) {
				final String selectQuery = "SELECT UseCount FROM DS_SalesRulesUsed"
						+ " WHERE srID = ? AND MasterFID = ? AND fID = ?";
				statement = db.compileStatement(selectQuery);
				final String replaceQuery = "REPLACE INTO DS_SalesRulesUsed (srID, MasterFID, fID, UseCount, ViewDate, fState)"
						+ " VALUES (?, ?, ?, ?, ?, ?)";
				// Merged rows always carry MasterFID -1, so the lookup and the REPLACE address
				// only those rows.
				final int self = -1;
				do {
					int srID = cursor.getInt(0);
					int clientID = cursor.getInt(1);
					int useCount = cursor.getInt(2);
					try {
						statement.bindLong(1, srID);
						statement.bindLong(2, self);
						statement.bindLong(3, clientID);
						// If no row is stored, SQLiteDoneException is thrown and the order sum
						// alone becomes the count. For example, a stored UseCount of 2 plus summed
						// repeats of 1 and 3 gives 6.
						useCount += statement.simpleQueryForLong();
						statement.clearBindings();
					} catch (SQLiteDoneException ex) {
						// no stored use count yet
					}
					DbHelper.execSQL(db, replaceQuery, srID, self, clientID,
							useCount, Invalid.Time, 1);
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

}
