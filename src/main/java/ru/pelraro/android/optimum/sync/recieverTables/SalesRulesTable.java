/*
 * Receives sales rule rows into DS_SalesRules and, for each received rule, clears that rule's rows
 * in three dependent tables. noTransactionReceive compiles three DELETE statements into the shared
 * _statements array, delegates to the base receive and closes them in a finally block.
 * OnReceiveRow binds the rule ID to each statement.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.TableReceive;

public class SalesRulesTable extends TableReceive {

	/**
	 * Holds the three DELETE statements only for the length of one noTransactionReceive call;
	 * OnReceiveRow depends on them being compiled.
	 */
	private SQLiteStatement []_statements = new SQLiteStatement[3];
	
	public SalesRulesTable() {
		super("DS_SalesRules");
		ToReceive(ColumnValueType.R_int, COL.ID, "ID");
		ToReceive(ColumnValueType.R_int, COL.INVITEM);
		ToReceive(ColumnValueType.R_int, COL.INVGROUP);
		ToReceive(ColumnValueType.R_time, COL.STARTDATE);
		ToReceive(ColumnValueType.R_time, COL.ENDDATE);
		ToReceive(ColumnValueType.R_int, COL.USETIME);
		ToReceive(ColumnValueType.R_int, COL.USELIMIT);
		ToReceive(ColumnValueType.R_int, COL.CPRICE);
		ToReceive(ColumnValueType.R_string, COL.NAME);
		ToReceive(ColumnValueType.R_string, COL.REF);
		ToReceiveActiveFlag();
		ToReceive(ColumnValueType.R_int, COL.ATTR);
	}

	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase db, boolean insertData)
			throws IOException {
		
		try {
			_statements[0] = db.compileStatement("DELETE FROM DS_SalesRulesObjects WHERE RuleID = ?");
			_statements[1] = db.compileStatement("DELETE FROM DS_SalesRulesConditions WHERE RuleID = ?");
			_statements[2] = db.compileStatement("DELETE FROM DS_SalesRulesUsed WHERE srID = ?");

			// The statements are compiled before delegating because OnReceiveRow executes them.
			return super.noTransactionReceive(stream, db, insertData);
			
		} finally {
			for (SQLiteStatement statement : _statements) {
				statement.close();
			}
		}
	}

	@Override
	protected boolean OnReceiveRow(boolean active, ArrayList<Object> fromReceivedRow) {
		// Each statement takes the same single parameter, so rule ID 42 deletes objects and
		// conditions with RuleID 42 and usage rows with srID 42. Bindings are cleared before the
		// next row.
		Integer ruleId = (Integer)getValue(COL.ID);
		
		for (SQLiteStatement statement : _statements) {
			statement.bindLong(1, ruleId);
			statement.execute();

			statement.clearBindings();
		}
		
		return true;
	}
	
	private interface COL {
		int ID = 0;
		int INVITEM = 1;
		int INVGROUP = 2;
		int STARTDATE = 3;
		int ENDDATE = 4;
		int USETIME = 5;
		int USELIMIT = 6;
		int CPRICE = 7;
		int NAME = 8;
		int REF = 9;
		int ATTR = 10;
	}
}
