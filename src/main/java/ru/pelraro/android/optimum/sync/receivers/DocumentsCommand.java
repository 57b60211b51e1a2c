/*
 * Receives one batch of document data from a sync stream and stores it in up to nine document
 * tables, each through its own nested RecordType receiver, read in a fixed order. The protocol
 * version decides whether 5, 8 or 9 tables follow. On a partial receive the header receiver
 * collects (MasterFID, orID) pairs into a list that every later receiver shares, and
 * RecordType.OnFullReceive deletes rows matching those pairs. On a full receive that list is not
 * created, and the outer OnFullReceive prunes every local document the agent should not keep.
 * Several receivers remap incoming state codes to local ones before the row is stored.
 */
package ru.pelraro.android.optimum.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;

public class DocumentsCommand extends TableReceive {
	/**
	 * Used as the MasterFid filter when pruning documents on a full receive.
	 */
	private final int _agentId;
	/**
	 * Protocol version; it sets how many tables are read and whether some optional columns are
	 * present.
	 */
	private final int _version;

	/**
	 * Shared with every receiver created by getRecordType; it is assigned only on a partial
	 * receive, so on a full receive it stays null and addKey does nothing.
	 */
	private ArrayList<Pair<Integer, Integer>> _keys;
	
	public DocumentsCommand(int agentId, int version) {
		super(null, 0, false);

		_agentId = agentId;
		_version = version;
	}

	@Override
	public boolean noTransactionReceive(DataInputStream stream, SQLiteDatabase dbNoTransaction, boolean state) throws IOException {
		// Row count of the first (header) table; when it is zero the method returns without
		// touching the database and without reading any later counts.
		int dataCount = getRowsCount();
		if (dataCount == 0) {
			return true;
		}

		// A full receive prunes old documents up front, while a partial receive starts an empty
		// key list that the header receiver fills.
		if (isFullReceive())
			OnFullReceive(dbNoTransaction);
		else
			_keys = new ArrayList<Pair<Integer, Integer>>();
		
		// For example, version 183 gives 8 tables (indexes 0 to 7) and version 180 gives 5
		// (header, items, attributes, item details, object attributes); these counts must match
		// getRecordType's index order.
		int count = _version >= 184 ? 9 : _version >= 181 ? 8 : 5;
		for (int i = 0; i < count; ++i) {
			TableReceive tableReceive = getRecordType(i);
			tableReceive.SetDataCount(dataCount, i > 0);
			
			// A failing table only clears the result, and the loop still goes on, so the remaining
			// tables and their counts are read from the stream.
			if (!tableReceive.noTransactionReceive(stream, dbNoTransaction, state))
				state = false;
			
			// The stream has a count before every table except the first, so no count is read
			// after the last table.
			if (i == count - 1) {
				break;
			}
			
			// Считываем кол-во от следующей таблицы (кроме 1-ой)
			dataCount = Types.getInt(stream);
		}
		return state;
	}
	
	/**
	 * Each index gives a new receiver bound to the same key list; the order must follow the table
	 * order in the stream, and index 9 or higher returns null.
	 */
	private TableReceive getRecordType(int index) {
		switch (index) {
		case 0:
			return new DocumentHeader(_keys);
		case 1:
			return new ItemsTable(_keys);
		case 2:
			return new AttributesTable(_keys);
		case 3:
			return new ItemsDetailsTable(_keys);
		case 4:
			return new ObjectsAttributesTable(_keys);
		case 5:
			return new ObjectsAttributesHistoryTable(_keys);
		case 6:
			return new DocRealogrammTable(_keys);
		case 7:
			return new DocPlanogrammComplianceTable(_keys);
		case 8:
			return new DocRealogrammPricesTable(_keys);

		default:
			return null;
		}
	}

	class DocumentHeader extends RecordType
	{
		/**
		 * Column indexes read back in OnReceiveRow; colMasterFID and colDocID make up the key
		 * pair.
		 */
		private final int colDocID = 0, colDocNumber = 1,
				colMasterFID = 16, colState = 10, colType = 11;

		public DocumentHeader(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_Orders", "orID", orderKeys);

			// Columns are registered in call order, which is not index order; for example colType
			// (11) comes before column 7.
			ToReceive(ColumnValueType.R_int, colDocID, "orID"); // Int
			ToReceive(ColumnValueType.R_string, colDocNumber); // String
			ToReceive(ColumnValueType.R_int, 2); // Int
			ToReceive(ColumnValueType.R_int, 3); // Int
			ToReceive(ColumnValueType.R_int, 4); // Int
			ToReceive(ColumnValueType.R_time, 5);
			ToReceive(ColumnValueType.R_time, 6);
			ToReceive(ColumnValueType.R_double, 8); // Double
			ToReceive(ColumnValueType.R_double, 9); // Double
			ToReceive(ColumnValueType.R_int, colType); // Int
			ToReceive(ColumnValueType.R_string, 7); // String
			ToReceive(ColumnValueType.R_int, 12); // Int
			ToReceive(ColumnValueType.R_int, 13); // Int
			ToReceive(ColumnValueType.R_int, colState); // Int
			ToReceive(ColumnValueType.R_string, 14); // String
			ToReceive(ColumnValueType.R_int, 15); // Int
			ToReceive(ColumnValueType.R_int, colMasterFID, "masterFID"); // Int
			ToReceive(ColumnValueType.R_int, 17); // Int
			ToReceive(ColumnValueType.R_time, 18);
			ToReceive(ColumnValueType.R_int, 19); // Int
			ToReceive(ColumnValueType.R_int, 20);
			ToReceive(ColumnValueType.R_string, 21); // String
			ToReceive(ColumnValueType.R_int, 22); // Int
			ToReceive(ColumnValueType.R_int, 23); // Int
			ToReceive(ColumnValueType.R_string, 24); // String
		}

		@Override
		protected boolean OnReceiveRow(boolean active, ArrayList<Object> list) {
			Logger.info("DocumentsCommand", "Document header received: orId=%d orNumber=%s", 
				getValue(colDocID), getValue(colDocNumber));
			
			// Преобразовываем статусы:
			int state = (Integer) getValue(colState);
			switch (state) {
			case 0:
				state = 14;
				break;
			case 2:
				state = 20;
				break;
			default:
				state = 15;
				break;
			}
			setValue(colState, state);

			// The pair order (MasterFID, orID) matches the bind order in getDeleteQuery, so later
			// tables can delete rows of this document by its key.
			addKey((Integer) getValue(colMasterFID), (Integer) getValue(colDocID));
			return true;
		}
	}

	class ItemsTable extends RecordType
	{
		ItemsTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_Orders_Items", "orID", orderKeys);

			// In this table orID is at index 1 and MasterFID at index 12; the delete keys on orID.
			ToReceive(ColumnValueType.R_int, 1, "orID"); // Int
			ToReceive(ColumnValueType.R_int, 2, "iID"); // Int
			ToReceive(ColumnValueType.R_double, 3);
			ToReceive(ColumnValueType.R_double, 4);
			ToReceive(ColumnValueType.R_double, 5);
			ToReceive(ColumnValueType.R_int, 6);
			ToReceive(ColumnValueType.R_double, 8);
			ToReceive(ColumnValueType.R_double, 7);
			ToReceive(ColumnValueType.R_int, 11);
			ToReceive(ColumnValueType.R_int, 12, "MasterFID");
			ToReceive(ColumnValueType.R_double, 13);
			ToReceive(ColumnValueType.R_double, 9); // Double
			ToReceive(ColumnValueType.R_double, 10); // Double
			ToWrite(0, 0);
		}
	}
	
	class AttributesTable extends RecordType
	{
		AttributesTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			// Old rows of this table are deleted by DocID rather than orID.
			super("DS_DocsAttributes", "DocID", orderKeys);

			ToReceive(ColumnValueType.R_int, 4, "MasterFID"); // Int
			ToReceive(ColumnValueType.R_int, 0, "DocID"); // Int
			ToReceive(ColumnValueType.R_int, 1, "AttrID"); // Int
			ToReceive(ColumnValueType.R_int, 2);
			ToReceive(ColumnValueType.R_string, 3);
			ToReceive(ColumnValueType.R_int, 5, "DefaultValue");
		}
	}
	
	/**
	 * Только для версии 181+
	 */
	class DocRealogrammTable extends RecordType {
		private final int colState = 11;
		
		DocRealogrammTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_DocRealogramm", "DocID", orderKeys);

			ToReceive(ColumnValueType.R_int, 0, "OwnerDistID");
			ToReceive(ColumnValueType.R_int, 1, "MasterFID");
			ToReceive(ColumnValueType.R_int, 2, "DocID");
			ToReceive(ColumnValueType.R_int, 3, "FotoOwnerdistid");
			ToReceive(ColumnValueType.R_string, 4, "FotoGuid");

			ToReceive(ColumnValueType.R_int, 5, "PosX");
			ToReceive(ColumnValueType.R_int, 6, "PosY");
			ToReceive(ColumnValueType.R_int, 7);
			ToReceive(ColumnValueType.R_int, 8);
			ToReceive(ColumnValueType.R_int, 9);
			ToReceive(ColumnValueType.R_int, 10);
			ToReceive(ColumnValueType.R_int, colState);
			
			// Column 12 is received only from version 183 on.
			if (_version >= 183) {
				ToReceive(ColumnValueType.R_double, 12);
			}
		}
		
		@Override
		protected boolean OnReceiveRow(boolean active, ArrayList<Object> values) {
			// Преобразовываем статусы:

			int state = (Integer) getValue(colState);

			switch (state) {
			case 0:
				state = 14;
				break;
			case 2:
				state = 20;
				break;
			default:
				state = 15;
				break;
			}

			setValue(colState, state);
			return true;
		}
	}
	
	/**
	 * Только для версии 181+
	 */
	class DocPlanogrammComplianceTable extends RecordType {
		/**
		 * The state is the last registered column, index 18.
		 */
		private final int colState = 18;
		
		DocPlanogrammComplianceTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_DocPlanogrammCompliance", "DocID", orderKeys);

			ToReceive(ColumnValueType.R_int, 0, "OwnerDistID");
			ToReceive(ColumnValueType.R_int, 1, "MasterFID");
			ToReceive(ColumnValueType.R_int, 2, "DocID");
			ToReceive(ColumnValueType.R_int, 3, "FotoOwnerdistid");
			ToReceive(ColumnValueType.R_string, 4, "FotoGuid");
			
			ToReceive(ColumnValueType.R_string, 5, "Guid");
			ToReceive(ColumnValueType.R_int, 6);
			ToReceive(ColumnValueType.R_int, 7);
			ToReceive(ColumnValueType.R_int, 8);
			ToReceive(ColumnValueType.R_int, 9);
			ToReceive(ColumnValueType.R_int, 10);
			ToReceive(ColumnValueType.R_int, 11);
			ToReceive(ColumnValueType.R_int, 12);
			ToReceive(ColumnValueType.R_int, 13);
			ToReceive(ColumnValueType.R_int, 14);
			ToReceive(ColumnValueType.R_int, 15);
			
			ToReceive(ColumnValueType.R_int, 16);
			ToReceive(ColumnValueType.R_string, 17);
			
			ToReceive(ColumnValueType.R_int, colState);
		}
		
		@Override
		protected boolean OnReceiveRow(boolean active, ArrayList<Object> values) {
			// Преобразовываем статусы:

			int state = (Integer) getValue(colState);

			switch (state) {
			case 0:
				state = 14;
				break;
			case 2:
				state = 20;
				break;
			default:
				state = 15;
				break;
			}

			setValue(colState, state);
			return true;
		}
	}
	
	/**
	 * Только для версии 184+
	 */
	class DocRealogrammPricesTable extends RecordType {
		public DocRealogrammPricesTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			// Deletes key on the DocId column.
			super("DS_DocRealogrammPrices", "DocId", orderKeys);
			
			ToReceive(ColumnValueType.R_int, 0, "OwnerDistId");
			ToReceive(ColumnValueType.R_int, 1, "MasterFid");
			ToReceive(ColumnValueType.R_int, 2, "DocId");
			ToReceive(ColumnValueType.R_int, 3, "FotoOwnerDistId");
			ToReceive(ColumnValueType.R_string, 4, "FotoGuid");
			
			ToReceive(ColumnValueType.R_int, 5, "PosX");
			ToReceive(ColumnValueType.R_int, 6, "PosY");
			ToReceive(ColumnValueType.R_int, 7);
			ToReceive(ColumnValueType.R_int, 8);
			ToReceive(ColumnValueType.R_double, 9);
			ToReceive(ColumnValueType.R_int, 10);
			ToReceive(ColumnValueType.R_int, 11);
			ToReceiveActiveFlag();
			ToWrite(12, 15); // всегда 15
			
			ToReceive(ColumnValueType.R_double, 13);
		}
	}
	
	class ObjectsAttributesTable extends RecordType
	{
		ObjectsAttributesTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_Orders_Objects_Attributes", "orID", orderKeys);

			ToReceive(ColumnValueType.R_int, 0, "orID"); // Int
			ToReceive(ColumnValueType.R_int, 1, "MasterFID"); // Int
			ToReceive(ColumnValueType.R_int, 2, "DictID"); // Int
			ToReceive(ColumnValueType.R_int, 3, "ID"); // Int
			ToReceive(ColumnValueType.R_int, 4, "AttrID"); // Int
			ToReceive(ColumnValueType.R_int, 5);
			ToReceive(ColumnValueType.R_string, 6);
			ToReceive(ColumnValueType.R_int, 7, "DefaultValue");
			ToReceive(ColumnValueType.R_int, 8, "DopField");
		}
	}

	/**
	 * Только для версии 181+
	 */
	class ObjectsAttributesHistoryTable extends RecordType {
		ObjectsAttributesHistoryTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_Orders_Objects_Attributes_History", "orID", orderKeys);

			ToReceive(ColumnValueType.R_int, 0, "orID"); // Int
			ToReceive(ColumnValueType.R_int, 1, "MasterFID"); // Int
			ToReceive(ColumnValueType.R_int, 2, "DictID"); // Int
			ToReceive(ColumnValueType.R_int, 3, "ID"); // Int
			ToReceive(ColumnValueType.R_int, 4, "AttrID"); // Int
			ToReceive(ColumnValueType.R_int, 5);
			ToReceive(ColumnValueType.R_string, 6);
			ToReceive(ColumnValueType.R_int, 7, "DefaultValue");
			ToReceive(ColumnValueType.R_int, 8, "OwnerDistId");
			ToReceiveActiveFlag();
			// Both date columns are received as R_key_date.
			ToReceive(ColumnValueType.R_key_date, 9, "StartDate");
			ToReceive(ColumnValueType.R_key_date, 10);
			ToReceive(ColumnValueType.R_int, 11);
		}
	}
	
	class ItemsDetailsTable extends RecordType
	{
		ItemsDetailsTable(ArrayList<Pair<Integer, Integer>> orderKeys) {
			super("DS_Orders_Items_Details", "orID", orderKeys);

			ToReceive(ColumnValueType.R_int, 0, "masterFID");
			ToReceive(ColumnValueType.R_int, 1, "orID"); // orID
			ToReceive(ColumnValueType.R_int, 2, "iID"); // iID
			ToReceive(ColumnValueType.R_int, 3, "Type"); // Type
			ToReceive(ColumnValueType.R_int, 4, "PartID");
			ToReceive(ColumnValueType.R_double, 5);
			ToReceive(ColumnValueType.R_double, 6);
			ToReceive(ColumnValueType.R_double, 7);
			ToReceive(ColumnValueType.R_string, 8);
		}
	}

	/**
	 * Base for every per-table receiver; it keeps the table's key column and the shared key list
	 * used to delete old rows.
	 */
	private class RecordType extends TableReceive
	{
		/**
		 * The same list instance as the outer _keys, so pairs added by the header are seen by
		 * every receiver created later.
		 */
		private ArrayList<Pair<Integer, Integer>> _keys;

		/**
		 * Name of the column that holds the document id in this table, bound as the second delete
		 * parameter.
		 */
		private String _column;

		public RecordType(String tableName, String column, ArrayList<Pair<Integer, Integer>> orderKeys){
			super(tableName);

			_keys = orderKeys;
			_column = column;
		}

		@Override
		protected void OnFullReceive(SQLiteDatabase db) {
			if (_keys != null && _keys.size() > 0) {
				final SQLiteStatement deleteQuery = getDeleteQuery(db);
				try {
					for (Pair<Integer, Integer> keyValues : _keys) {
						int first = keyValues.first;
						int second = keyValues.second;

						deleteQuery.bindLong(1, first);
						deleteQuery.bindLong(2, second);
						deleteQuery.execute();
						deleteQuery.clearBindings();
					}
				} finally {
					// The statement is closed even when an execute throws.
					deleteQuery.close();
				}
			}
		}
		
		/**
		 * Has no effect when the list is null.
		 */
		protected void addKey(int masterFid, int orId) {
			if (_keys != null) {
				_keys.add(new Pair<Integer, Integer>(masterFid, orId));	
			}
		}

		/**
		 * For ItemsTable this builds "DELETE FROM DS_Orders_Items WHERE MasterFid = ? AND orID =
		 * ?", where the first parameter is the MasterFID and the second is the document id.
		 */
		private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {

			return db.compileStatement(
					"DELETE FROM "
							+ getTableName()
							+ " WHERE "
							+ " MasterFid = ? AND "
							+ _column
							+ " = ?"
			);
		}
	}
	
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// AND binds tighter than OR, so an orID is kept when it has this agent's MasterFid and one
		// of the listed states, or when any joined attachment has State 7. A document with several
		// attachments can be listed more than once, which does not matter inside IN.
		Cursor c = DbHelper.query(db, 
				"SELECT orID "
				+ "FROM DS_Orders "
					+ "LEFT JOIN DS_DocAttachments ON DS_DocAttachments.MasterFID = DS_Orders.MasterFID AND DS_DocAttachments.DocID = DS_Orders.OrID "
				+ "WHERE DS_Orders.masterFid = ? "
					+ "AND DS_Orders.fState IN (?, ?, ?, ?, ?) "
					+ "OR DS_DocAttachments.State = ?",
				_agentId, 
				2, 7, 
				13, 19, 
				22,
				7);

        // Builds a list such as "5, 9, ", whose trailing separator is cut off later.
        String toSave = "";
        if (c.moveToFirst()) {
            do {
                toSave += Integer.toString(c.getInt(0)) + ", ";
            } while (c.moveToNext());
        }

        c.close();

        // No document qualifies to be kept, so every document table is emptied.
        if (toSave.length() == 0) {
        	// Then delete all
            db.execSQL("DELETE FROM DS_Orders");
            db.execSQL("DELETE FROM DS_Orders_Items");
            db.execSQL("DELETE FROM DS_Orders_Items_Details");
            db.execSQL("DELETE FROM DS_Orders_Objects_Attributes");
            db.execSQL("DELETE FROM DS_DocsAttributes");
            // These tables are received only from version 181 on, so they are cleared only for
            // those versions.
            if (_version >= 181) {
            	db.execSQL("DELETE FROM DS_Orders_Objects_Attributes_History");
            	db.execSQL("DELETE FROM DS_DocRealogramm");
            	db.execSQL("DELETE FROM DS_DocPlanogrammCompliance");
            	db.execSQL("DELETE FROM DS_DocRealogrammPrices");
            }
        } else {
            // For example, "5, 9, " becomes "5, 9".
            String ids = toSave.substring(0, toSave.length() - 2); // Cut last
            
            // Each query deletes every row that does not both belong to the agent and have a kept
            // id, so rows with another MasterFid are removed as well.
            String[] queries = new String[] {
            		"DELETE FROM DS_Orders WHERE NOT (MasterFid = ? AND orID IN (%s))",
        			"DELETE FROM DS_Orders_Items WHERE NOT (MasterFid = ? AND orID IN (%s))",
        			"DELETE FROM DS_Orders_Items_Details WHERE NOT (MasterFid = ? AND orID IN (%s))",
        			"DELETE FROM DS_Orders_Objects_Attributes WHERE NOT (MasterFid = ? AND orID IN (%s))",
        			"DELETE FROM DS_SalesRulesDocuments WHERE NOT (MasterFid = ? AND orID IN (%s))",
        			
        			"DELETE FROM DS_DocsAttributes WHERE NOT (MasterFid = ? AND DocID IN (%s))",
            };
            // Binds _agentId to the single placeholder in each query; the id list is put into the
            // SQL text with String.format.
            Object[] args = new Object[] { _agentId };
            
            for (String query : queries) {
				db.execSQL(String.format(query, ids), args);
			}
            
            if (_version >= 181) {
            	queries = new String[] {
            			"DELETE FROM DS_Orders_Objects_Attributes_History WHERE NOT (MasterFid = ? AND orID IN (%s))",
            			"DELETE FROM DS_DocRealogramm WHERE NOT (MasterFid = ? AND DocID IN (%s))",
            			"DELETE FROM DS_DocPlanogrammCompliance WHERE NOT (MasterFid = ? AND DocID IN (%s))",
            			"DELETE FROM DS_DocRealogrammPrices WHERE NOT (MasterFid = ? AND DocID IN (%s))",
                };
            	
            	for (String query : queries) {
    				db.execSQL(String.format(query, ids), args);
    			}
            }
        }
    }
}
