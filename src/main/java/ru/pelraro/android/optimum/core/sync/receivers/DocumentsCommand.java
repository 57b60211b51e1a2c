/*
 * Loads documents and their dependent rows from a sync stream into SQLite, all inside one
 * transaction. onTransactionReceive runs a fixed sequence of table receivers, starting with the
 * document headers, and reads each next table's row count from the stream between them; the
 * protocol version decides how many tables there are. On a full receive, OnFullReceive first
 * deletes every local document row except the ones that match the kept-state query. Otherwise a
 * fresh list of (MasterFID, document id) pairs is shared by all receivers: DocumentHeader fills
 * it, and each RecordType's OnFullReceive deletes existing rows that match those pairs.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;

public class DocumentsCommand extends TableReceive {
    private final int _agentId;
	private final int _version;
	/**
	 * Created only on a partial receive and passed to every receiver built afterwards. On a full
	 * receive it is not reset here.
	 */
	private ArrayList<Pair<Integer, Integer>> _keys;
	
	public DocumentsCommand(int agentId, int version) {
		super(null, 0, false);
		_agentId = agentId;
		_version = version;
	}

    // tables : DS_Orders, DS_Orders_Items, DS_Orders_Items_Details, DS_Orders_Objects_attributes
	@Override
	public boolean onTransactionReceive(DataInputStream ds, SQLiteDatabase db,
			boolean forceReplace) throws IOException {
		// number of rows
		int numRows = getRowsCount();
		// With zero header rows nothing more is read from the stream and no transaction is
		// started.
		if (numRows == 0)
			return true;

		try 
		{
			// All tables commit together. If any receiver throws, setTransactionSuccessful is
			// skipped, so endTransaction in the finally block rolls back every table.
			db.beginTransaction();

			if (isFullReceive())
				OnFullReceive(db);
			else
				_keys = new ArrayList<Pair<Integer,Integer>>();

			// Number of tables in the stream: 5 (indices 0-4) below version 180, 8 for versions
			// 180-183, and 9 from 184. For example, version 182 gives count 8, so
			// DocRealogrammPricesTable at index 8 is never built.
			int count = 5;
			if (_version >= 184)
				count = 9;
			else if (_version >= 180)
				count = 8;

			// Each receiver is built from the current _keys list, which is the same list object
			// every pass. The later tables therefore see the keys that DocumentHeader added at
			// index 0.
			for (int i = 0; i < count; ++i) {
				TableReceive receiver = getRecordType(i);
				// Set by OnFullReceive when some documents are kept.
				if (isForceRewrite())
					receiver.setForceRewrite();
				receiver.SetDataCount(numRows, i > 0);
				// after a failed table the following ones are received without replacing
				if (!receiver.onTransactionReceive(ds, db, forceReplace))
					forceReplace = false;
				// The last table has no count after it, so the loop exits before reading another
				// int from the stream.
				if (i == count - 1)
					break;
				// read .. for tables except DS_Orders
				numRows = Types.getInt(ds);
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			// Guards against calling endTransaction when no transaction is open.
			if (db.inTransaction())
				db.endTransaction();
		}
		
		// Returns the incoming forceReplace unchanged if every receiver succeeded, and false once
		// any receiver returned false.
		return forceReplace;
	}

	/**
	 * Index order here must match the order of the tables in the stream. Any index outside 0-8
	 * throws.
	 */
	private TableReceive getRecordType(int type) {
		switch (type) {
		case 0: return new DocumentHeader(_keys);
		case 1: return new ItemsTable(_keys);
		case 2: return new AttributesTable(_keys);
		case 3: return new ItemsDetailsTable(_keys);
		case 4: return new ObjectsAttributesTable(_keys);
		case 5: return new ObjectsAttributesHistoryTable(_keys);
		case 6: return new DocRealogrammTable(_keys);
		case 7: return new DocPlanogrammComplianceTable(_keys);
		case 8: return new DocRealogrammPricesTable(_keys);
		}
		throw new IllegalArgumentException("Unknown record type " + type);
	}

	/**
	 * The query keeps documents for this agent whose fState is 2, 7, 13, 19 or 22, plus any
	 * document whose attachment has State 7. Because AND binds tighter than OR, the attachment
	 * condition applies whatever the masterFid.
	 */
	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// read all "undelivered" document IDs
		final String idsQuery = "SELECT orID FROM DS_Orders " +
	    "LEFT JOIN DS_DocAttachments " +
	    "ON DS_DocAttachments.MasterFID = DS_Orders.MasterFID " +
	    "AND DS_DocAttachments.DocID = DS_Orders.OrID " +
	    "WHERE DS_Orders.masterFid = ? " +
	    "AND DS_Orders.fState IN (?, ?, ?, ?, ?) " +
	    "OR DS_DocAttachments.State = ?";

	    final Cursor cursor = DbHelper.query(db, idsQuery, _agentId,
                // Orders fState values
                2, 7, 13, 19, 22,
                // DocAttachments state values
                7);
	    // Builds a list with a trailing separator. For example, ids 5 and 9 give "5, 9, ".
	    String ids = "";
		if (cursor.moveToFirst()) {
			do {
				ids += cursor.getInt(0);
				ids += ", ";
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Nothing to keep, so every document table is emptied. The four later tables only exist in
		// the stream from version 180.
		if (ids.length() == 0) {
			String sql = "DELETE FROM DS_Orders";
			db.execSQL(sql);

			sql = "DELETE FROM DS_Orders_Items";
			db.execSQL(sql);

			sql = "DELETE FROM DS_Orders_Items_Details";
			db.execSQL(sql);

			sql = "DELETE FROM DS_Orders_Objects_Attributes";
			db.execSQL(sql);

			sql = "DELETE FROM DS_DocsAttributes";
			db.execSQL(sql);

			if (_version >= 180) {
                sql = "DELETE FROM DS_Orders_Objects_Attributes_History";
                db.execSQL(sql);

				sql = "DELETE FROM DS_DocRealogramm";
				db.execSQL(sql);

                sql = "DELETE FROM DS_DocPlanogrammCompliance";
                db.execSQL(sql);

                sql = "DELETE FROM DS_DocRealogrammPrices";
                db.execSQL(sql);
			}
		} else {
			// Makes onTransactionReceive call setForceRewrite on every receiver it builds.
			setForceRewrite();

			// Drops the trailing ", ", so "5, 9, " becomes "5, 9".
			ids = ids.substring(0, ids.length() - 2);
			// Each statement keeps only rows whose MasterFid is this agent and whose id is in the
			// list; all other rows, including other agents' rows, are deleted. The id list is
			// spliced in with String.format because a single bound parameter cannot expand into an
			// IN list. The values are integers read from the cursor.
			String[] sqls = new String[] {
			    "DELETE FROM DS_Orders WHERE NOT (MasterFid = ? AND orID IN (%s))",
			    "DELETE FROM DS_Orders_Items WHERE NOT (MasterFid = ? AND orID IN (%s))",
			    "DELETE FROM DS_Orders_Items_Details WHERE NOT (MasterFid = ? AND orID IN (%s))",
			    "DELETE FROM DS_Orders_Objects_Attributes WHERE NOT (MasterFid = ? AND orID IN (%s))",
			    "DELETE FROM DS_SalesRulesDocuments WHERE NOT (MasterFid = ? AND orID IN (%s))",
			    "DELETE FROM DS_DocsAttributes WHERE NOT (MasterFid = ? AND DocID IN (%s))"
	    	};
			for (String sql : sqls) {
				sql = String.format(sql, ids);
				db.execSQL(sql, new Object[]{_agentId});
			}

			// Same pruning for the tables added in version 180.
			if (_version >= 180) {
				sqls = new String[]{
                        "DELETE FROM DS_Orders_Objects_Attributes_History WHERE NOT (MasterFid = ? AND orID IN (%s))",
						"DELETE FROM DS_DocRealogramm WHERE NOT (MasterFid = ? AND DocID IN (%s))",
                        "DELETE FROM DS_DocPlanogrammCompliance WHERE NOT (MasterFid = ? AND DocID IN (%s))",
                        "DELETE FROM DS_DocRealogrammPrices WHERE NOT (MasterFid = ? AND DocID IN (%s))"
                };
				for (String sql : sqls) {
					sql = String.format(sql, ids);
					db.execSQL(sql, new Object[]{_agentId});
				}
			}
		}
	}
	
	/**
	 * Base for every table receiver. It holds the table's document-id column and its own reference
	 * to the shared key list; its private _keys shadows the outer field.
	 */
	private class RecordType extends TableReceive  {
		public RecordType(String table, String column, ArrayList<Pair<Integer, Integer>> keys) {
			super(table);
			_keys = keys;
			_column = column;
		}
		
		/**
		 * For each collected pair it deletes rows matching MasterFid and the document column. One
		 * compiled statement is rebound and reused per pair, and it is closed in the finally block
		 * even if an execute throws. A null or empty list deletes nothing.
		 */
		@Override
		protected void OnFullReceive(SQLiteDatabase db) {
			final int MASTER_FID_INDEX = 1;
			final int DOC_ID_INDEX = 2;

			if (_keys != null && _keys.size() > 0) {
				SQLiteStatement stmt = getDeleteQuery(db);
				try {
					for (Pair<Integer, Integer> key : _keys) {
						stmt.bindLong(MASTER_FID_INDEX, key.first);
						stmt.bindLong(DOC_ID_INDEX, key.second);
						stmt.execute();
						stmt.clearBindings();
					}
				} finally {
					stmt.close();
				}
			}
		}

		/**
		 * A no-op when the list is null, which is the case for receivers built during a full
		 * receive on a fresh command. Duplicate pairs are kept, and each runs its own delete.
		 */
		protected void addKey(int master, int doc) {
			if (_keys != null)
				_keys.add(new Pair<Integer, Integer>(master, doc));
		}

		/**
		 * For DS_Orders this yields "DELETE FROM DS_Orders WHERE  MasterFid = ? AND orID = ?".
		 * Parameter 1 is the master id and parameter 2 is the document id.
		 */
		private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
			final String sql = "DELETE FROM " + getTableName() + " " +
					"WHERE  MasterFid = ? " +
					"AND " + _column + " = ?";
			return db.compileStatement(sql);			
		}

		private ArrayList<Pair<Integer, Integer>> _keys;
		private String _column;
	}

    /**
     * Receives DS_Orders rows. It is the only receiver that adds keys, so later tables rely on it
     * running first.
     */
    class DocumentHeader extends RecordType {
		private final int colDocID = 0;
		private final int colDocNumber = 1;
        private final int colMasterFID = 16;
		private final int colState = 10;
        private final int colType = 11;

        public DocumentHeader(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_Orders", "orID", keys);

			// The calls are not in column order (8, 9 and 11 come before 7); keep their sequence
			// when editing.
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

            // Column 25 is present only from version 178.
            if (_version >= 178) {
                ToReceive(ColumnValueType.R_int, 25);
            }
		}
		
		/**
		 * Maps the incoming state to a stored one: 0 becomes 14, 2 becomes 20, and any other value
		 * becomes 15. For example, a row arriving with state 2 is stored with 20. The state value
		 * must be non-null, or unboxing throws NullPointerException.
		 */
		@Override
		protected boolean OnReceiveRow(boolean isInsert, ArrayList<Object> listBefore) {

			// change document state from mobile
			int state = (Integer) getValue(colState);
			switch (state)
			{
			case 0:
				setValue(colState, 14);
				break;
			case 2:
				setValue(colState, 20);
				break;
			default:
				setValue(colState, 15);
				break;
			}

			// Records (masterFID, orID) so that later tables can delete their old rows for this
			// document.
			addKey((Integer) getValue(colMasterFID), (Integer) getValue(colDocID));

			return true;
		}
	}

	/**
	 * Receives DS_Orders_Items. Columns 8 and 7, and 13, 9 and 10, are received in that order, not
	 * in index order.
	 */
	class ItemsTable extends RecordType {
		ItemsTable(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_Orders_Items", "orID", keys);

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
			// column 0 is not received and always written as 0
			ToWrite(0, 0);

            // Column 14 is present from version 178 and is registered after the constant column 0.
            if (_version >= 178) {
                ToReceive(ColumnValueType.R_int, 14);
            }
		}
	}

    /**
     * Receives DS_DocsAttributes, keyed by DocID instead of orID. Column 4 (MasterFID) is received
     * first.
     */
    class AttributesTable extends RecordType {
		AttributesTable(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_DocsAttributes", "DocID", keys);

			ToReceive(ColumnValueType.R_int, 4, "MasterFID");
			ToReceive(ColumnValueType.R_int, 0, "DocID");
			ToReceive(ColumnValueType.R_int, 1, "AttrID");
			ToReceive(ColumnValueType.R_int, 2);
			ToReceive(ColumnValueType.R_string, 3);
			ToReceive(ColumnValueType.R_int, 5, "DefaultValue");

            // OwnerDistId (column 6) is present only from version 178.
            if (_version >= 178) {
                ToReceive(ColumnValueType.R_int, 6, "OwnerDistId");
            }
		}
	}

	/**
	 * Receives DS_Orders_Items_Details; column 9 is present only from version 178.
	 */
	class ItemsDetailsTable extends RecordType {
		ItemsDetailsTable(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_Orders_Items_Details", "orID", keys);
			ToReceive(ColumnValueType.R_int, 0, "masterFID");
			ToReceive(ColumnValueType.R_int, 1, "orID");
			ToReceive(ColumnValueType.R_int, 2, "iID");
			ToReceive(ColumnValueType.R_int, 3, "Type");
			ToReceive(ColumnValueType.R_int, 4, "PartID");
			ToReceive(ColumnValueType.R_double, 5);
			ToReceive(ColumnValueType.R_double, 6);
			ToReceive(ColumnValueType.R_double, 7);
			ToReceive(ColumnValueType.R_string, 8);

			if (_version >= 178) {
				ToReceive(ColumnValueType.R_int, 9);
			}
		}
	}

	/**
	 * Receives DS_Orders_Objects_Attributes; column 9 is present only from version 178.
	 */
	class ObjectsAttributesTable extends RecordType {
		ObjectsAttributesTable(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_Orders_Objects_Attributes", "orID", keys);
			ToReceive(ColumnValueType.R_int, 0, "orID");
			ToReceive(ColumnValueType.R_int, 1, "MasterFID");
			ToReceive(ColumnValueType.R_int, 2, "DictID");
			ToReceive(ColumnValueType.R_int, 3, "ID");
			ToReceive(ColumnValueType.R_int, 4, "AttrID");
			ToReceive(ColumnValueType.R_int, 5);
			ToReceive(ColumnValueType.R_string, 6);
			ToReceive(ColumnValueType.R_int, 7, "DefaultValue");
			ToReceive(ColumnValueType.R_int, 8, "DopField");

            if (_version >= 178) {
                ToReceive(ColumnValueType.R_int, 9);
            }
		}
	}

    /**
     * Receives the history table, which exists only when count reaches index 5 (version 180 and
     * up). Column 9 and the active flag are taken before column 8, and both date columns use
     * R_key_date.
     */
    class ObjectsAttributesHistoryTable extends RecordType {
        ObjectsAttributesHistoryTable(ArrayList<Pair<Integer, Integer>> keys) {
            super("DS_Orders_Objects_Attributes_History", "orID", keys);

            ToReceive(ColumnValueType.R_int, 0, "orID");
            ToReceive(ColumnValueType.R_int, 1, "MasterFID");
            ToReceive(ColumnValueType.R_int, 2, "DictID");
            ToReceive(ColumnValueType.R_int, 3, "ID");
            ToReceive(ColumnValueType.R_int, 4, "AttrID");
            ToReceive(ColumnValueType.R_int, 5);
            ToReceive(ColumnValueType.R_string, 6);
            ToReceive(ColumnValueType.R_int, 7, "DefaultValue");
            ToReceive(ColumnValueType.R_int, 9, "OwnerDistId");
            ToReceiveActiveFlag();
            ToReceive(ColumnValueType.R_int, 8, "DopField");
            ToReceive(ColumnValueType.R_key_date, 10, "StartDate");
            ToReceive(ColumnValueType.R_key_date, 11);
            ToReceive(ColumnValueType.R_int, 12);
        }
    }

	/**
	 * Receives DS_DocRealogramm, keyed by DocID. It is read from version 180 on.
	 */
	class DocRealogrammTable extends RecordType {
		private final int colState = 11;

		DocRealogrammTable(ArrayList<Pair<Integer, Integer>> keys) {
			super("DS_DocRealogramm", "DocID", keys);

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
            // Column 12 is added at version 181, and columns 13-19 at version 192.
            if (_version >= 181) {
                ToReceive(ColumnValueType.R_double, 12);
            }

			if (_version >= 192) {
				ToReceive(ColumnValueType.R_int, 13);
				ToReceive(ColumnValueType.R_int, 14);
				ToReceive(ColumnValueType.R_int, 15);
				ToReceive(ColumnValueType.R_int, 16);
				ToReceive(ColumnValueType.R_int, 17);
                ToReceive(ColumnValueType.R_int, 18);
				ToReceive(ColumnValueType.R_int, 19);
			}
		}

		/**
		 * Uses the same state mapping as DocumentHeader (0 to 14, 2 to 20, otherwise 15) but adds
		 * no keys.
		 */
		@Override
		protected boolean OnReceiveRow(boolean isInsert, ArrayList<Object> listBefore) {
			// change document state from mobile
			final int state = (Integer) getValue(colState);
			switch (state)
			{
				case 0:
					setValue(colState, 14);
					break;
				case 2:
					setValue(colState, 20);
					break;
				default:
					setValue(colState, 15);
					break;
			}
			return true;
		}
	}

    /**
     * Receives DS_DocPlanogrammCompliance at index 7, read from version 180. Its state is in
     * column 18.
     */
    class DocPlanogrammComplianceTable extends RecordType {
        private final int colState = 18;

        DocPlanogrammComplianceTable(ArrayList<Pair<Integer, Integer>> keys) {
            super("DS_DocPlanogrammCompliance", "DocID", keys);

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

			// Column 19 is present only from version 192.
			if (_version >= 192) {
				ToReceive(ColumnValueType.R_int, 19);
			}
        }

        /**
         * Applies the same state mapping as the header to column 18: 0 to 14, 2 to 20, otherwise
         * 15.
         */
        @Override
        protected boolean OnReceiveRow(boolean isInsert, ArrayList<Object> listBefore) {
            int state = (Integer) getValue(colState);
            switch (state)
            {
                case 0:
                    setValue(colState, 14);
                    break;
                case 2:
                    setValue(colState, 20);
                    break;
                default:
                    setValue(colState, 15);
                    break;
            }
            return true;
        }
    }

    /**
     * Receives DS_DocRealogrammPrices at index 8, so only version 184 and up. Its delete column is
     * spelled "DocId".
     */
    class DocRealogrammPricesTable extends RecordType {
        public DocRealogrammPricesTable(ArrayList<Pair<Integer, Integer>> keys) {
            super("DS_DocRealogrammPrices", "DocId", keys);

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
            // After the active flag, column 12 is not received and is written as the constant 15,
            // in the same way as ToWrite(0, 0) in ItemsTable. Column 13 follows it.
            ToReceiveActiveFlag();
            ToWrite(12, 15);
            ToReceive(ColumnValueType.R_double, 13);
        }
    }
}
