/*
 * Receives a composite document stream made of five sections in fixed order: headers, items,
 * attributes, item details and object attributes. The first section's row count comes from the
 * base class, and each later count is read from the stream after the previous section. A full
 * receive first prunes local documents down to the agent's documents in a few kept states. An
 * incremental receive instead shares one key list across all section tables. Headers fill that
 * list with (masterFID, orID) pairs, and each section's OnFullReceive deletes existing rows
 * matching those pairs.
 */
package ru.pelraro.android.optimum.sync.recieverTables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.TableReceive;
import ru.pelraro.android.optimum.sync.common.Types;

public class DocumentsCommand extends TableReceive {

	/**
	 * Pairs of (masterFID, orID) collected from received headers; it stays null during a full
	 * receive, where addKey and RecordType.OnFullReceive then do nothing.
	 */
	private ArrayList<Pair<Integer, Integer>> _keys;
	private final int _agentId;
	/**
	 * Number of sections in the stream, matching the cases in getRecordType.
	 */
	private final int kRecordTypesCount = 5;
	private final int _version;
		
	public DocumentsCommand(int agentId, int version) {
		super(null, 0, false);
		_agentId = agentId;
		_version = version;
	}
	
	@Override
	public boolean noTransactionReceive(DataInputStream input,
			SQLiteDatabase db, boolean ok) throws IOException {
				
		// A zero first count ends the receive with success before any section is read or any local
		// row deleted.
		int count = getRowsCount();

		if (count == 0) {
			return true;
		}
		
		if (isFullReceive()) {
			OnFullReceive(db);
		} else {
			// A fresh list on each call; every section table built below shares it, so headers
			// received first supply the keys used by the later tables.
			_keys = new ArrayList<Pair<Integer, Integer>>();
		}
		

		for (int i = 0; i < kRecordTypesCount; ++i) {
			
			TableReceive table = getRecordType(i);
			// The second argument is true for every section except the header.
			table.SetDataCount(count, i > 0);
			
			boolean result = table.noTransactionReceive(input, db, ok);
			// Once a section fails, ok stays false, but the remaining sections are still received.
			ok = ok ? result : false;
			
			// No count follows the last section, so reading stops here.
			if (i == kRecordTypesCount - 1) {
				break;
			}
			
			count = Types.getInt(input);
		}
		
		return ok;
	}
	
	/**
	 * Builds a new table on each call; an index outside 0 to 4 yields null.
	 */
	private TableReceive getRecordType(int recordType) {
		TableReceive result = null;
		
		switch(recordType) {
		case 0: result = new DocumentHeader(_keys); break;
		case 1: result = new ItemsTable(_keys); break;
		case 2: result = new AttributesTable(_keys); break;
		case 3: result = new ItemsDetailsTable(_keys); break;
		case 4: result = new ObjectsAttributesTable(_keys); break;
		}
		
		return result;
	}
	
	/**
	 * Header rows for DS_Orders; the column constants are received positions, so colMasterFID is
	 * 16 even though it is declared near the end.
	 */
	class DocumentHeader extends RecordType {
		
		private final int colDocID = 0;
		private final int colDocNumber = 1;
		private final int colMasterFID = 16;
		private final int colState = 10;
		private final int colType = 11;
		
		public DocumentHeader(ArrayList<Pair<Integer, Integer>> cache) {
			super("DS_Orders", "orID", cache);
			
			ToReceive(ColumnValueType.R_int, colDocID, "orID");
			ToReceive(ColumnValueType.R_string, colDocNumber);    
			ToReceive(ColumnValueType.R_int, 2);
			ToReceive(ColumnValueType.R_int, 3);
			ToReceive(ColumnValueType.R_int, 4);
			ToReceive(ColumnValueType.R_time, 5);
			ToReceive(ColumnValueType.R_time, 6);
			ToReceive(ColumnValueType.R_double, 8);
			ToReceive(ColumnValueType.R_double, 9);
			ToReceive(ColumnValueType.R_int, colType);
			ToReceive(ColumnValueType.R_string, 7);
			ToReceive(ColumnValueType.R_int, 12);
			ToReceive(ColumnValueType.R_int, 13);
			ToReceive(ColumnValueType.R_int, colState);
			ToReceive(ColumnValueType.R_string, 14);
			ToReceive(ColumnValueType.R_int, 15);
			ToReceive(ColumnValueType.R_int, colMasterFID, "masterFID");
			ToReceive(ColumnValueType.R_int, 17);
			ToReceive(ColumnValueType.R_time, 18);
			ToReceive(ColumnValueType.R_int, 19);
			ToReceive(ColumnValueType.R_int, 20);
			ToReceive(ColumnValueType.R_string, 21);
			ToReceive(ColumnValueType.R_int, 22);
			ToReceive(ColumnValueType.R_int, 23);
			ToReceive(ColumnValueType.R_string, 24);
		}

		@Override
		protected boolean OnReceiveRow(boolean isActive, ArrayList<Object> values) {
			
			int docID = (Integer) getValue(colDocID);
			String docNumber = (String) getValue(colDocNumber);			
			Logger.info("DocumentsCommand", "Document header received: orId=%d orNumber=%s", docID, docNumber);

			// Server state is mapped to the local document state; unknown values become 15
			int newState = 15;

			// e.g. server state 0 is stored as 14 and state 2 as 20.
			switch((Integer) getValue(colState)) {
			case 0: newState = 14;
				break;
			case 2:	newState = 20;
				break;
			}
			
			setValue(colState, newState);					
			// Records the document so the incremental deletes can match its existing rows by
			// MasterFid and orID.
			addKey((Integer) getValue(colMasterFID), docID);
			
			return true;
		}		
		
	}
	
	class ItemsTable extends RecordType {
	
		ItemsTable(ArrayList<Pair<Integer, Integer>> cache) {
			super("DS_Orders_Items", "orID", cache);
			
			ToReceive(ColumnValueType.R_int, 1, "orID");
			ToReceive(ColumnValueType.R_int, 2, "iID");
			ToReceive(ColumnValueType.R_double, 3);
			ToReceive(ColumnValueType.R_double, 4);
			ToReceive(ColumnValueType.R_double, 5);
			ToReceive(ColumnValueType.R_int, 6);
			ToReceive(ColumnValueType.R_double, 8);
			ToReceive(ColumnValueType.R_double, 7);
			ToReceive(ColumnValueType.R_int, 11);
			ToReceive(ColumnValueType.R_int, 12, "MasterFID");
			ToReceive(ColumnValueType.R_double, 13);
			ToReceive(ColumnValueType.R_double, 9);
			ToReceive(ColumnValueType.R_double, 10);
			ToWrite(0, 0);
		}	
	}
	
	class AttributesTable extends RecordType {
		
		AttributesTable(ArrayList<Pair<Integer, Integer>> cache) {
			// Keyed by DocID rather than orID, so its delete statement filters on that column.
			super("DS_DocsAttributes", "DocID", cache);
			
			ToReceive(ColumnValueType.R_int, 4, "MasterFID");
			ToReceive(ColumnValueType.R_int, 0, "DocID");
			ToReceive(ColumnValueType.R_int, 1, "AttrID");
			ToReceive(ColumnValueType.R_int, 2);
			ToReceive(ColumnValueType.R_string, 3);
			ToReceive(ColumnValueType.R_int, 5,"DefaultValue");
		}
		
	}
	
	class ItemsDetailsTable extends RecordType {

		ItemsDetailsTable(ArrayList<Pair<Integer, Integer>> cache) {
			super("DS_Orders_Items_Details", "orID", cache);

			ToReceive(ColumnValueType.R_int, 0, "masterFID");
			ToReceive(ColumnValueType.R_int, 1, "orID");
			ToReceive(ColumnValueType.R_int, 2, "iID");
			ToReceive(ColumnValueType.R_int, 3, "Type");
			ToReceive(ColumnValueType.R_int, 4, "PartID");
			ToReceive(ColumnValueType.R_double, 5);
			ToReceive(ColumnValueType.R_double, 6);
			ToReceive(ColumnValueType.R_double, 7);
			ToReceive(ColumnValueType.R_string, 8);
		}
		
	}
	
	class ObjectsAttributesTable extends RecordType {
		
		ObjectsAttributesTable(ArrayList<Pair<Integer, Integer>> cache) {
			super("DS_Orders_Objects_Attributes", "orID", cache);
			
			ToReceive(ColumnValueType.R_int, 0, "orID");
			ToReceive(ColumnValueType.R_int, 1, "MasterFID");
			ToReceive(ColumnValueType.R_int, 2, "DictID");
			ToReceive(ColumnValueType.R_int, 3, "ID");
			ToReceive(ColumnValueType.R_int, 4, "AttrID");
			ToReceive(ColumnValueType.R_int, 5);
			ToReceive(ColumnValueType.R_string, 6);
			ToReceive(ColumnValueType.R_int, 7,"DefaultValue"); 
			// Column 8 is received only when _version is at least 165; for lower values the row
			// carries columns 0 to 7.
			if (_version >= 165)
			    ToReceive(ColumnValueType.R_int, 8,"DopField");
		}
		
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {

		
		// Documents of this agent in states 2, 7, 13, 19 or 22 survive a full receive; every other
		// document row is removed.
		final String queryDocsIds = "SELECT orID FROM DS_Orders WHERE masterFid = ? AND fState IN (?, ?, ?, ?, ?)";		
		Cursor cursor = DbHelper.query(db, queryDocsIds, _agentId, 2, 7, 13, 19, 22); 
		String ids = "";
		
		if (cursor.moveToFirst()) {
			do {
				// Builds a comma list, e.g. ids 12 and 15 give "12, 15, ", which is trimmed below
				// to "12, 15".
				ids += cursor.getInt(0);
				ids += ", ";
			} while (cursor.moveToNext());
		}
		cursor.close();

		// With nothing to keep, every document table is emptied outright.
		if (ids.length() == 0) {
			db.execSQL("DELETE FROM DS_Orders");
			db.execSQL("DELETE FROM DS_Orders_Items");
			db.execSQL("DELETE FROM DS_Orders_Items_Details");
			db.execSQL("DELETE FROM DS_Orders_Objects_Attributes");
			db.execSQL("DELETE FROM DS_DocsAttributes");
		} else {
		
			ids = ids.substring(0, ids.length() - 2);
				
			// Each template gets the id list through String.format and the agent id as a bound
			// argument, deleting rows not both owned by the agent and in the kept list.
			String queries[] = { 
				"DELETE FROM DS_Orders WHERE NOT (MasterFid = ? AND orID IN (%s))",
				"DELETE FROM DS_Orders_Items WHERE NOT (MasterFid = ? AND orID IN (%s))", 
				"DELETE FROM DS_Orders_Items_Details WHERE NOT (MasterFid = ? AND orID IN (%s))", 
				"DELETE FROM DS_Orders_Objects_Attributes WHERE NOT (MasterFid = ? AND orID IN (%s))",
				"DELETE FROM DS_SalesRulesDocuments WHERE NOT (MasterFid = ? AND orID IN (%s))",
				"DELETE FROM DS_DocsAttributes WHERE NOT (MasterFid = ? AND DocID IN (%s))"
			};
				
			Object[] key = { _agentId };
			for (String queryTemplate : queries) {
				String query = String.format(queryTemplate, ids);
				db.execSQL(query, key);
			}
		}
	}
	
    /**
     * Base for the five section tables: holds the shared key list and the column that identifies a
     * document in its own table.
     */
    private class RecordType extends TableReceive {
		
		private ArrayList<Pair<Integer, Integer>> _keys;
		private String _column; 
		
		public RecordType(String table, String column, ArrayList<Pair<Integer, Integer>> cache) {
			super(table);
		
			_keys = cache;
			_column = column;
			
		}
		
		@Override
		protected void OnFullReceive(SQLiteDatabase db) {
			
			// No keys means nothing to delete: the list is null in full receive mode or empty
			// until a header adds one.
			if (_keys == null || _keys.size() <= 0) {
				return;
			}
			
			// One compiled statement is reused for every pair: bind MasterFid and the document id,
			// execute, then clear bindings before the next pair.
			SQLiteStatement query = getDeleteQuery(db);
			try {
				for (Pair<Integer, Integer> value: _keys) {
					
 
					query.bindLong(1, value.first);
					query.bindLong(2, value.second);
					query.execute();
					query.clearBindings();
				}
			} finally {
				query.close();
			}
		}
		
		protected void addKey(int masterId, int orId) {
			
			if (_keys == null) {
				return;
			}
			_keys.add(new Pair<Integer, Integer>(masterId, orId));
		}
		
		private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {

			// Built from getTableName() and _column, binding MasterFid as parameter 1 and the
			// document id as parameter 2; for ItemsTable the id column is orID.
			String formatedQuery = "DELETE FROM " + getTableName() + " WHERE  MasterFid = ? AND " + _column + " = ?";
			return db.compileStatement(formatedQuery);
		}
	}
	

}
