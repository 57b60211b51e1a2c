/*
 * Reads the visits section of a sync stream and, for servers from 204, the visit attributes
 * section after it, all in one database transaction. The first section's row count comes from the
 * base header; each later count is read from the stream after the section before it. A full
 * receive first deletes local visits, and for older servers also attributes, whose state is 5 or
 * 15.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_key_date;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;

import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;

public class ReceiverMerPointsVisitsTables extends TableReceive {
	
	private static final String TAG = "MerPointsVisitsCommand";
	/**
	 * Bound as the two parameters of both DELETE statements, so it must keep exactly two elements.
	 */
	private final Integer[] _statesToDelete = {5, 15};
	
	private final int _agentId;
	private final int _serverVersion;
	
	public ReceiverMerPointsVisitsTables(int agentId, int serverVersion) {
		super("");
		_agentId = agentId;
		_serverVersion = serverVersion;
	}

	@Override
	public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db,
			boolean prevResult) throws IOException {

		boolean result = prevResult;
		Logger.info(TAG, "Start receiving visits...");
		
		int recordsCount = getRowsCount();
		// With zero rows nothing is read from the stream and no transaction opens; the method
		// returns true even if prevResult was false.
		if (recordsCount ==0) {
			Logger.info(TAG, "Nothing to receive");
			return true;
		}
		// Servers from 204 give 2 sections, others 1; getRecordType has receivers only for indexes
		// 0 and 1.
		int tablesCount = _serverVersion >= 204 ? 2 : 1;
		
		try {
			db.beginTransaction();
			
			if (isFullReceive()) {
			    Logger.info(TAG, "Full receiving... Delete all records with states %s", 
			            Arrays.toString(_statesToDelete));
				OnFullReceive(db);
			}
			
			for (int tableIndex = 0; tableIndex < tablesCount; tableIndex++) {
				TableReceive table = getRecordType(tableIndex);
				// The second SetDataCount argument is false for the visits section and true for
				// the attributes section.
				boolean multiTable = tableIndex > 0;
				table.SetDataCount(recordsCount, multiTable);
				// A failed section turns the result false, but later sections still run and get
				// false as prevResult.
				boolean ok = table.onTransactionReceive(in, db, result);
				if (!ok) {
					result = false;
				}
				Logger.debug(TAG, "Table %d is inserted %b", tableIndex, ok);
				
				// A count precedes every section but the first: with 2 sections one int is read
				// after section 0 and none after section 1.
				if (tableIndex != tablesCount - 1) {
					recordsCount = Types.getInt(in);
				}
			}
			
			Logger.info(TAG, "Visits updated. %s.", (result ? "Successfully" : "With issues"));
			// The transaction commits even when a section reported failure; only an exception
			// skips this line, and endTransaction then rolls everything back.
			db.setTransactionSuccessful();
			
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		
		return result;
	}
	
	private TableReceive getRecordType(int id) {
		TableReceive result = null;
		
		switch (id) {
		case 0:
			result = new ReceiverMerPointsVisits(_agentId, _serverVersion);
			break;
		case 1:
		    result = new ReceiverPointsVisitsAttributes();
			break;
		}
		
		return result;
	}
	
	/**
	 * A non-static inner class, so its OnFullReceive can call the outer
	 * onFullReceiveVisitsAttributes with the shared _statesToDelete.
	 */
	private class ReceiverPointsVisitsAttributes extends TableReceive {
		
		public ReceiverPointsVisitsAttributes() {
			super("DS_merPointsVisitsAttributes");
			
			// Starting at -1 makes the eight registrations take columns 0 to 7; column 8 then gets
			// 15 for every received row.
			int c = -1;
			ToReceive(R_int, ++c, "OwnerDistID");		
			ToReceive(R_int, ++c, "fID");
			ToReceive(R_key_date, ++c, "vDate");		
			ToReceive(R_int, ++c, "MasterFid");		
			ToReceive(R_int, ++c, "AttrId");		
			ToReceive(R_int, ++c, "RecordId");		
			ToReceive(R_int, ++c); //rowId		
			ToReceive(R_string, ++c); //Value		
			ToWrite(8, Integer.valueOf(15)); //state		
		}
		
		@Override
		protected void OnFullReceive(SQLiteDatabase db) {
			onFullReceiveVisitsAttributes(db);
		}
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		db.execSQL("DELETE FROM DS_merPointsVisits WHERE vState IN (?, ?)", _statesToDelete);
		// From 204 on, the attributes receiver's OnFullReceive override runs the same delete, so
		// it runs here only for older servers.
		if (_serverVersion < 204) {
		    onFullReceiveVisitsAttributes(db);
		}
	}
	
	private void onFullReceiveVisitsAttributes(SQLiteDatabase db) {
        db.execSQL("DELETE FROM DS_merPointsVisitsAttributes WHERE fState IN (?, ?)",
                _statesToDelete);
	}
}
