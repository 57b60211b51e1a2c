/*
 * Reads a table's rows from a server stream and stores them in a SQLite table. Callers first
 * declare columns. ToReceive and ToIgnore fix the order of values on the wire in _receive, while
 * ToReceive and ToWrite map table column indexes to values in _fields. Receive runs the load in
 * one transaction. A full receive clears the table first. Otherwise each row first deletes the row
 * matching its key columns, then inserts the row if its active flag is set. Subclasses can change
 * the clearing, filter rows, react to writes, and give a directory for file fields.
 */
package ru.pelraro.android.optimum.sync.core;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.log.Logger;

public class TableReceive {

	private static final String TAG = "TableReceive";
	private String tableName;
	private int rowsCount;
	/**
	 * Chooses between clearing the table and deleting per row by key; SetDataCount keeps it true
	 * once forceRewrite is set.
	 */
	private boolean _isFullReceive;
	private String fullDeleteQuery = "";
	private boolean forceRewrite;

	/**
	 * Holders in wire order, including ignored ones; getRowData reads into them one by one.
	 */
	private ArrayList<FieldHolder> _receive;
	/**
	 * Holders keyed by table column index, in declaration order. The delete query and deleteFields
	 * both walk it in the same order, so their bind positions match.
	 */
	private LinkedHashMap<Integer, FieldHolder> _fields;

	/**
	 * One instance can sit in both collections, so a value read from the stream into _receive is
	 * also what _fields binds.
	 */
	private static class FieldHolder {
		private String keyFieldName = null;
		private ColumnValueType fieldType;
		private Object value;

		public FieldHolder(ColumnValueType type, String keyFieldName,
				Object defaultValue) {
			super();
			fieldType = type;
			value = defaultValue;
			this.keyFieldName = keyFieldName;
		}

		public FieldHolder(ColumnValueType type, String keyFieldName) {
			this(type, keyFieldName, null);
		}

		public FieldHolder(ColumnValueType type) {
			this(type, null, null);
		}

		public ColumnValueType getType() {
			return fieldType;
		}

		public boolean isKeyField() {
			return keyFieldName != null;
		}

		public String getKeyFieldName() {
			return keyFieldName;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object newValue) {

			value = newValue;
		}

		public void clear() {
			value = null;

		}

	}

	public TableReceive(String tableName, int rowsCount, boolean isFullReceive) {
		this.tableName = tableName;
		this.rowsCount = rowsCount;
		_isFullReceive = isFullReceive;
		_receive = new ArrayList<FieldHolder>();
		_fields = new LinkedHashMap<Integer, FieldHolder>();
	}

	public TableReceive() {
		this("", 0, false);
	}

	public TableReceive(String tableName) {
		this(tableName, 0, false);
	}

	public String getFullDeleteQuery() {
		return fullDeleteQuery;
	}

	public void setFullDeleteQuery(String fullDeleteQuery) {
		this.fullDeleteQuery = fullDeleteQuery;
	}

	/**
	 * Example: SetDataCount(10, false) after setForceRewrite() still gives a full receive;
	 * setFullReceive sets the flag directly and ignores forceRewrite.
	 */
	public void SetDataCount(int count, boolean fullReceive) {
		rowsCount = count;
		_isFullReceive = fullReceive || forceRewrite;
	}

	/** Every receive of this table replaces all its rows, whatever the server's header says. */
	public void setForceRewrite() {
		forceRewrite = true;
	}

	public void ToReceive(ColumnValueType type, int index) {
		this.ToReceive(type, index, null);
	}

	/**
	 * index is the target column position in the table; keyName makes the value part of the
	 * per-row delete condition.
	 */
	public void ToReceive(ColumnValueType type, int index, String keyName) {
		FieldHolder temp = new FieldHolder(type, keyName);
		_receive.add(temp);
		_fields.put(index, temp);
	}

	/**
	 * Consumes a value from the stream but binds it to no column.
	 */
	public void ToIgnore(ColumnValueType type) {
		_receive.add(new FieldHolder(type));
	}

	public void ToReceiveActiveFlag() {
		// The flag only chooses between delete-and-insert and delete-only; it is never stored.
		ToIgnore(ColumnValueType.R_flag);
	}

	public void ToWrite(int index, Object value) {
		ToWrite(index, value, null);
	}

	/**
	 * Binds a fixed value to a column without reading the stream; with keyName it also takes part
	 * in the delete condition.
	 */
	public void ToWrite(int index, Object value, String keyName) {
		_fields.put(index, new FieldHolder(ColumnValueType.R_const, keyName,
				value));
	}

	// Override this for clean table before receive data from server.
	protected void OnFullReceive(SQLiteDatabase db) {
		// An empty custom query, the default, falls back to deleting every row.
		String query = getFullDeleteQuery().length() > 0 ? getFullDeleteQuery()
				: "DELETE FROM " + getTableName(); //$NON-NLS-1$
		db.execSQL(query);
	}

	// Receive data in a transaction
	// data - data from server
	public final boolean Receive(DataInputStream data, SQLiteDatabase db)
			throws IOException {
		// Returns true only after a commit. An SQLiteException gives false, and an IOException
		// propagates. In both cases the transaction ends without being marked successful, so the
		// changes are rolled back.
		boolean res = false;
		try {
			db.beginTransaction();
			if (noTransactionReceive(data, db, true)) {
				db.setTransactionSuccessful();
				res = true;
			}
		} catch (SQLiteException ex) {
			Logger.warn(TAG, "Database operation failed", ex);
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
		}
		return res;
	}

	/**
	 * Logs the whole table and the current column values, at error level when an exception is
	 * given and debug level otherwise.
	 */
	protected void dumpObjects(SQLiteDatabase db, Exception e) {
		StringBuilder sb = new StringBuilder("noTransactionReceive()\n"); //$NON-NLS-1$
		Cursor c = null;

		try {
			c = db.rawQuery("SELECT * FROM " + tableName, null); //$NON-NLS-1$
			DatabaseUtils.dumpCursor(c, sb);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		sb.append("Received values:\n"); //$NON-NLS-1$

		for (int i = 0; i < _fields.size(); ++i) {
			sb.append(c.getColumnName(i));
			sb.append(" = "); //$NON-NLS-1$
			sb.append(getValue(i));
			sb.append('\n');
		}

		if (e != null) {
			Logger.error(TAG, sb.toString(), e);
		} else {
			Logger.debug(TAG, sb.toString());
		}
	}

	/**
	 * With apply false the rows are still read, so the stream stays aligned, and passed to
	 * OnReceiveRow, but nothing is written for them. The full-receive clear before the loop runs
	 * either way. The method returns true whenever no exception escapes.
	 */
	public boolean noTransactionReceive(DataInputStream data, SQLiteDatabase db, boolean apply)
			throws IOException {
		SQLiteStatement insertST = null;
		SQLiteStatement deleteST = null;
		boolean res = true;
		boolean activeFlag = true;
		try {
			insertST = makeInsertQuery(db);
			if (_isFullReceive) {
				Logger.info(TAG, "Delete all old records."); //$NON-NLS-1$
				OnFullReceive(db);
			} else {
				Logger.info(TAG, "Make delete query for received entities."); //$NON-NLS-1$
				deleteST = makeDeleteQuery(db);
			}
			
			ArrayList<Object> dumpValues = new ArrayList<Object>(_receive.size());
			// Exactly rowsCount rows must follow in the stream, or reading runs into the next
			// data.
			for (int i = 0; i < rowsCount; ++i) {
				dumpValues.clear();
				activeFlag = getRowData(data);

				for (FieldHolder holder : _receive) {
						Object v = holder.getValue();
						dumpValues.add(v);
				}
				
				// A row rejected here has already been read, so skipping it keeps the stream
				// aligned.
				if (!OnReceiveRow(activeFlag, dumpValues)) {
					continue;
				}
				
				if (!apply) {
					continue;
				}

				// In incremental mode the old row is deleted first, so a changed row is replaced
				// and an inactive row is only removed. In full mode deleteST is null and rows are
				// only inserted.
				boolean deleteExecuted = false;
				try {
					if (deleteST != null) {
						deleteFields(deleteST);
						deleteExecuted = true;
					}
					if (activeFlag) {
						insertFields(insertST);
					}
					OnChangeRow(activeFlag);
				} catch (SQLiteException ex) {
					Logger.warn(TAG, "Insertation failed! Deleted was executed %b ", deleteExecuted);
					// Log all dumpValues with comma separator
					StringBuilder sb = new StringBuilder();
					for(Object v : dumpValues) {
						if( sb.length() > 0 ) {
							sb.append(", ");
						}
						sb.append(v);
					}
					Logger.warn(TAG, "Values which failed to be inserted %s",  sb.toString());
					
					// Log table contents and received values
					dumpObjects(db, ex);  
				}
			}
			dumpValues.clear();

		} finally {
			if (insertST != null) {
				insertST.close();
			}
			if (deleteST != null) {
				deleteST.close();
			}
		}
		return res;
	}

	/**
	 * Reads one value per _receive holder in declaration order, using its type. Example: an int
	 * key, a string and a flag read an int, a UTF-16 string, then a boolean. It returns the last
	 * flag read, or true when no flag is declared.
	 */
	private boolean getRowData(DataInputStream data) throws IOException {
		boolean activeFlag = true;
		for (FieldHolder holder : _receive) {

			ColumnValueType type = holder.getType();
			// A type with no branch below, such as R_const, is left null.
			holder.clear();

			if (type == ColumnValueType.R_int) {
				holder.setValue(Types.getInt(data));
				continue;
			}
			if (type == ColumnValueType.R_string) {
				holder.setValue(Types.getStringUTF16(data));
				continue;
			}
			if (type == ColumnValueType.R_blob) {
				holder.setValue(Types.getBlob(data));
				continue;
			}
			if (type == ColumnValueType.R_file) {
				holder.setValue(Types.getFile(data, getFileDir()));
				continue;
			}
			if (type == ColumnValueType.R_double) {
				holder.setValue(Types.getDouble(data));
				continue;
			}
			if (type == ColumnValueType.R_time) {
				holder.setValue(Types.getDate(data));
				continue;
			}
			if (type == ColumnValueType.R_key_date) {
				holder.setValue(Types.getDate(data));
				continue;
			}
			if (type == ColumnValueType.R_flag) {
				activeFlag = Types.getBoolean(data);
				holder.setValue(activeFlag);
				continue;
			}
		}

		return activeFlag;
	}

	/**
	 * Uses the same skip rule for blob and file keys as makeDeleteQuery, so each value lands on
	 * its placeholder; positions are 0-based here and shifted in bindValue.
	 */
	private void deleteFields(SQLiteStatement deleteST) {
		int i = 0;
		for (FieldHolder holder : _fields.values()) {
			if (holder.isKeyField()
					&& holder.getType() != ColumnValueType.R_blob
					&& holder.getType() != ColumnValueType.R_file) {
				bindValue(deleteST, i++, holder.getValue());
			}
		}
		deleteST.execute();
		deleteST.clearBindings();
	}

	/**
	 * Binds _fields entries 0 to size - 1 by column index, so the declared indexes must be exactly
	 * that range. Parameters past it stay unbound and are inserted as NULL.
	 */
	protected void prepareInsertFields(final SQLiteStatement insertST) {
		for (int i = 0; i < _fields.size(); ++i) {
			bindValue(insertST, i, getValue(i));
		}
	}

	protected void insertFields(final SQLiteStatement insertST) {
		prepareInsertFields(insertST);
		insertST.execute();
		insertST.clearBindings();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getRowsCount() {
		return rowsCount;
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public boolean isFullReceive() {
		return _isFullReceive;
	}

	public void setFullReceive(boolean fullReceive) {
		_isFullReceive = fullReceive;
	}

	/**
	 * Example: an R_int key "id" and an R_key_date key "d" give "DELETE FROM t WHERE  id = ?  AND
	 * CAST((  d - ? + 1) AS INT) = 1". The date test matches when the column minus the bound value
	 * lies in [0, 1): 45000.75 against 45000.0 gives CAST(1.75) = 1.
	 */
	private SQLiteStatement makeDeleteQuery(SQLiteDatabase db) {
		StringBuilder buf = new StringBuilder(String.format(
				"DELETE FROM %s WHERE ", getTableName())); //$NON-NLS-1$
		boolean makeAnd = false;
		for (FieldHolder holder : _fields.values()) {
			if (holder.isKeyField()) {
				String keyName = holder.getKeyFieldName();
				ColumnValueType type = holder.getType();

				if (type == ColumnValueType.R_blob || type == ColumnValueType.R_file) {
						continue; //Blob and file fields are not used in the delete condition
				}
				
				if (makeAnd) {
					buf.append(" AND "); //$NON-NLS-1$
				} else {
					makeAnd = true;
				}

				if (type == ColumnValueType.R_key_date) {
					buf.append(String
							.format(" CAST((  %s - ? + 1) AS INT) = 1", //$NON-NLS-1$
									keyName));
					continue;
				}
				buf.append(String.format(" %s = ? ", keyName)); //$NON-NLS-1$
			}
		}

		return db.compileStatement(buf.toString());
	}

	/**
	 * Takes the column count from a one-row query, which works on an empty table too. Returns 0
	 * and logs if the query fails.
	 */
	private int columnsCount(SQLiteDatabase db) {
		int result = 0;
		Cursor c = null;
		try {
			c = db.rawQuery(
					String.format("SELECT * FROM %s LIMIT 1", getTableName()), //$NON-NLS-1$
					null);
			result = c.getColumnCount();
		} catch (SQLiteException ex) {
			Logger.error(TAG, "columnsCount", ex);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * The insert is positional, with one parameter per table column, so the _fields indexes must
	 * follow the table's column order.
	 */
	private SQLiteStatement makeInsertQuery(SQLiteDatabase db) {
		StringBuilder buf = new StringBuilder("INSERT INTO ");
		buf.append(getTableName());
		buf.append(" VALUES ");
		DbQueryHelper.appendParams(buf, columnsCount(db));
		return db.compileStatement(buf.toString());
	}

	/**
	 * Matches the exact runtime class. Any other class, such as Boolean, binds nothing and leaves
	 * that parameter as it was.
	 */
	protected void bindValue(SQLiteStatement stmt, int pos, Object value) {
		Class<?> cls = value.getClass();
		// WARNING: Binder.indexes start from 1
		pos += 1;
		if (cls == Integer.class) {
			stmt.bindLong(pos, (Integer) value);
			return;
		}
		if (cls == String.class) {
			stmt.bindString(pos, (String) value);
			return;
		}
		if (cls == Double.class) {
			stmt.bindDouble(pos, (Double) value);
			return;
		}
		if (cls == Date.class) {
			stmt.bindDouble(pos, DateUtils.to((Date) value));
			return;
		}
		
		if (cls == byte[].class) {
			stmt.bindBlob(pos, (byte[])value);
			return;
		}
	}

	/**
	 * pos is a column index key in _fields, not a list position.
	 */
	protected Object getValue(int pos) {
		return _fields.get(pos).getValue();
	}

	protected void setValue(int pos, Object value) {
		_fields.get(pos).setValue(value);
	}

	/** Column indexes of the key fields, in the order they were declared. */
	protected List<Integer> getKeyFieldIndexes() {
		List<Integer> res = new ArrayList<Integer>();
		for (Map.Entry<Integer, FieldHolder> field : _fields.entrySet())
			if (field.getValue().isKeyField())
				res.add(field.getKey());
		return res;
	}

	/**
	 * R_const marks ToWrite values. R_key_date is read like R_time but is matched with the range
	 * test in the delete query.
	 */
	public enum ColumnValueType {
		R_int, R_double, R_string, R_time, R_const, R_flag, R_key_date, R_blob, R_file,
	}

	/**
	 * values follow _receive order, ignored columns included; returning false skips the writes for
	 * this row.
	 */
	protected boolean OnReceiveRow(boolean activeFlag,
			ArrayList<Object> values) {
		return true;
	}

	/**
	 * Called after the delete and the insert (if any) succeed, including for inactive rows that
	 * were only deleted.
	 */
	protected void OnChangeRow(boolean activeFlag) {
	}

	/**
	 * Directory for R_file values; null by default, which is passed to Types.getFile as is.
	 */
	protected File getFileDir() {
		return null;
	}
}
