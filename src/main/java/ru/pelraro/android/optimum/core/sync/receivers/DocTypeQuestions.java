/*
 * Receives document-type questions as two record types read one after the other in a single
 * database transaction: headers into DS_DocTypesQuestions, then attributes into
 * DS_DocTypesQuestions_Attributes. A full receive empties both tables first. Otherwise a fresh key
 * list is created and the same list is handed to both record types. Each header row adds its
 * (DocTypeId, DictId, Id) triple to that list. RecordType uses those triples to delete matching
 * rows. The second type's row count is read from the stream between the two parts.
 */
package ru.pelraro.android.optimum.core.sync.receivers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;

public class DocTypeQuestions extends TableReceive {

	private static final String TAG = "DocTypeQuestions";

	/**
	 * Parts are processed in index order: 0 is headers, 1 is attributes.
	 */
	private final int kRecordTypesCount = 2;

	/**
	 * Key columns used both for the header column names and for the WHERE clause of RecordType's
	 * delete query.
	 */
	private static final String[] columns = { "DocTypeId", "DictId", "Id" };

	/**
	 * Stays null until a non-full receive creates it; both record types get the same list.
	 */
	private ArrayList<QuestionID> _keys;

	public DocTypeQuestions() {
		// No table name of its own; the rows go into the two record types' tables.
		super("");
	}

	@Override
	protected void OnFullReceive(SQLiteDatabase db) {
		// A full receive clears both tables before any row arrives.
		db.execSQL("DELETE FROM DS_DocTypesQuestions");
		db.execSQL("DELETE FROM DS_DocTypesQuestions_Attributes");
	}

	@Override
	public boolean onTransactionReceive(DataInputStream in, SQLiteDatabase db,
			boolean fUse) throws IOException {
		int records = getRowsCount();

		// With zero rows it returns true without opening a transaction, so the second part's count
		// is never read.
		if (records == 0) {
			return true;
		}

		try {
			db.beginTransaction();
			if (isFullReceive()) {
				OnFullReceive(db);
			} else {
				// A new list for each partial receive, filled by the header rows of this
				// transaction.
				_keys = new ArrayList<QuestionID>();
			}

			for (int i = 0; i < kRecordTypesCount; i++) {

				TableReceive t = getRecordType(i);
				t.SetDataCount(records, i > 0);

				// A failing part does not stop the next one; the result becomes false, but the
				// transaction is still committed.
				if (!t.onTransactionReceive(in, db, fUse)) {
					fUse = false;
				}

				// the row count of the next record type follows in the stream
				if (i != kRecordTypesCount - 1) {
					// Example: a count of 3 reads three header rows, then an int such as 5 gives
					// five attribute rows; nothing is read after the last part.
					records = Types.getInt(in);
				}
			}

			db.setTransactionSuccessful();
			return fUse;
		} finally {
			// If an exception skips setTransactionSuccessful, ending here rolls back everything,
			// including the full-receive deletes.
			if (db.inTransaction())
				db.endTransaction();
		}
	}

	private TableReceive getRecordType(int i) {
		switch (i) {
		case 0:
			return new DocumentHeader(_keys);
		case 1:
			return new DocTypesQuestionsAttributes(_keys);
		default:
			// Only indexes 0 and 1 are valid.
			return null;
		}
	}

	private static class DocumentHeader extends RecordType {

		private static final int colDocTypeId = 0;
		private static final int colDictId = 1;
		private static final int colId = 2;

		public DocumentHeader(ArrayList<QuestionID> keys) {
			super("DS_DocTypesQuestions", columns, keys);

			// DocTypeId
			ToReceive(ColumnValueType.R_int, colDocTypeId,
					DocTypeQuestions.columns[colDocTypeId]);

			// DictId
			ToReceive(ColumnValueType.R_int, colDictId,
					DocTypeQuestions.columns[colDictId]);

			// Id
			ToReceive(ColumnValueType.R_int, colId,
					DocTypeQuestions.columns[colId]);

			// MainType
			ToReceive(ColumnValueType.R_int, 3);

			ToReceiveActiveFlag();
		}

		@Override
		protected boolean OnReceiveRow(boolean allOK, ArrayList<Object> row) {
			// Every header row records its key triple; addKey ignores it when no list exists.
			addKey((Integer) getValue(colDocTypeId), (Integer) getValue(colDictId), (Integer) getValue(colId));
			
			Logger.debug(TAG, "Command: 259, RecordType=0: " + " DocTypeId="
					+ getValue(colDocTypeId) + " DictId=" + getValue(colDictId)
					+ " Id=" + getValue(colId));

			return true;
		}
	}

	private static class DocTypesQuestionsAttributes extends RecordType {

		public DocTypesQuestionsAttributes(ArrayList<QuestionID> keys) {
			super("DS_DocTypesQuestions_Attributes", columns, keys);

			// DocTypeId
			ToReceive(ColumnValueType.R_int, 0, "DocTypeId");

			// DictId
			ToReceive(ColumnValueType.R_int, 1, "DictId");

			// Id
			ToReceive(ColumnValueType.R_int, 2, "Id");

			// AttId
			ToReceive(ColumnValueType.R_int, 3, "AttrId");

			// RecordId
			ToReceive(ColumnValueType.R_int, 4, "RecordId");

			// AttrValueId
			ToReceive(ColumnValueType.R_int, 5);

			// AttrText
			ToReceive(ColumnValueType.R_string, 6);

		}

		@Override
		protected boolean OnReceiveRow(boolean allOK, ArrayList<Object> row) {

			Logger.debug(TAG, "Command: 259, RecordType=1: " + " DocTypeId="
					+ getValue(0) + " DictId=" + getValue(1) + " Id="
					+ getValue(2) + " AttrId=" + getValue(3) + " RecordId="
					+ getValue(4) + " AttrValueId=" + getValue(5)
					+ " AttrText=" + getValue(6));

			return true;
		}
	}

	/**
	 * Table receiver that carries the shared key list and the key column names for deleting rows
	 * by key.
	 */
	private static class RecordType extends TableReceive {

		private ArrayList<QuestionID> _keys;
		private String[] _columns;

		public RecordType(String tableName, String[] columns,
				ArrayList<QuestionID> keys) {
			super(tableName);
			this._keys = keys;
			this._columns = columns;
		}

		/**
		 * Does nothing when the list is null.
		 */
		protected void addKey(int docTypeId, int dictId, int id) {
			if (_keys != null) {
				_keys.add(new QuestionID(docTypeId, dictId, id));
			}
		}

		@Override
		protected void OnFullReceive(SQLiteDatabase db) {
			// With no keys nothing is deleted.
			if (_keys != null && _keys.size() > 0) {
				SQLiteStatement deleteQuery = getDeleteQuery(db);
				try {
					for (QuestionID s : _keys) {
						// Bind positions 1 to 3 follow the order of columns: DocTypeId, DictId,
						// Id.
						deleteQuery.bindLong(1, s.docTypeId);
						deleteQuery.bindLong(2, s.dictId);
						deleteQuery.bindLong(3, s.id);
						deleteQuery.execute();
						// Bindings are cleared before the next triple is bound.
						deleteQuery.clearBindings();
					}
				} finally {
					deleteQuery.close();
				}
			}
		}

		private SQLiteStatement getDeleteQuery(SQLiteDatabase db) {
			// Example result: "DELETE FROM DS_DocTypesQuestions WHERE DocTypeId = ? AND DictId = ?
			// AND Id = ? ".
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ");
			sb.append(getTableName());

			// With no columns the statement has no WHERE and would empty the whole table.
			if (_columns.length > 0) {
				sb.append(" WHERE ");
			}

			for (int i = 0; i < _columns.length; ++i) {
				if (i > 0) {
					sb.append(" AND ");
				}
				sb.append(_columns[i]);
				sb.append(" = ? ");
			}
			String query = sb.toString();
			Logger.debug(TAG, "259-DELETE-QUERY: " + query);
			return db.compileStatement(query);
		}
	}

	/**
	 * Holds one (DocTypeId, DictId, Id) key triple.
	 */
	private static class QuestionID {
		int docTypeId;
		int dictId;
		int id;

		public QuestionID(int docTypeId, int dictId, int id) {
			this.docTypeId = docTypeId;
			this.dictId = dictId;
			this.id = id;
		}
	}
}
