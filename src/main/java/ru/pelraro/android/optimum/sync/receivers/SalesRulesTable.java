/*
 * Receives sales rules into DS_SalesRules and, for each received rule, first clears its rows in
 * three dependent tables. noTransactionReceive compiles three DELETE statements keyed by rule id,
 * delegates to the base receive, and closes them afterwards. OnReceiveRow, invoked from that base
 * call, runs all three for the row's id.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;

public class SalesRulesTable extends TableReceive {

	public SalesRulesTable() {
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
	}

	@Override
	public boolean noTransactionReceive(DataInputStream dis,
			SQLiteDatabase db, boolean apply) throws IOException
	{
		try {
			_statements[0] = db.compileStatement(
					"DELETE FROM DS_SalesRulesObjects WHERE RuleID = ?");
			_statements[1] = db.compileStatement(
					"DELETE FROM DS_SalesRulesConditions WHERE RuleID = ?");
			_statements[2] = db.compileStatement(
					"DELETE FROM DS_SalesRulesUsed WHERE srID = ?");
			return super.noTransactionReceive(dis, db, apply);
			
		} finally {
			for (SQLiteStatement statement : _statements) {
				statement.close();
			}
		}
	}
	
	@Override
	protected boolean OnReceiveRow(boolean active,
			ArrayList<Object> values)
	{
		// getValue(0) is the R_int ID column, and the same id fills the single placeholder of each
		// DELETE.
		int id = (Integer) getValue(0);
		for (SQLiteStatement statement : _statements) {
			statement.bindLong(1, id);
			statement.execute();
			statement.clearBindings();
		}
		return true;
	}
	
	/**
	 * Compiled anew on each noTransactionReceive call and closed in its finally block, so
	 * OnReceiveRow depends on running within that call.
	 */
	private SQLiteStatement[] _statements = new SQLiteStatement[3];
}
