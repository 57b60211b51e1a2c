/*
 * Describes one synced table and compiles the SQL that loads and deletes its rows. A Builder
 * collects columns and ordered key columns. The table pairs itself with a lazily made StateTable
 * that holds only the key columns. Mode picks the statements: in local modes inserts replace and
 * deletes match by key. In other modes, platform upserts and deletes skip keys that have a state
 * entry. Each statement is wrapped in a CompiledInsert together with its bind columns.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.optimum.cache.RecordWriter;

/**
 * Table split into insertable columns and ordered primary-key columns. keyColumns is null when no
 * pk column was added, and several compile methods then return null.
 */
public class Table extends AbstractTable {
	/**
	 * Holds every column, keys included, because addPkColumn also calls addColumn. It is never
	 * null or empty once built.
	 */
	private final List<Column> insertColumns;
	private final Mode mode;
	private final List<Column> keyColumns;
	/**
	 * Cached by getStateTable. Copies made by withName start with null and build their own.
	 */
	private StateTable stateTable;

	/**
	 * Builds "DELETE FROM a WHERE NOT EXISTS (SELECT 1 FROM b WHERE a.k = b.k ...)", joining on
	 * every column in pk.
	 */
	private static StringBuilder buildDeleteNotExists(AbstractTable aTable, AbstractTable bTable, Collection<Column> pk) {
		StringBuilder sb = new StringBuilder("DELETE FROM ");
		sb.append(aTable).append(" WHERE NOT EXISTS (SELECT 1 FROM ").append(bTable).append(" WHERE ");
		SqlUtils.appendJoinEquality(sb, aTable.toString(), bTable.toString(), pk).append(')');
		return sb;
	}

	/**
	 * Companion table named after the owner with "_STATE" appended. Its only columns are the
	 * owner's key columns.
	 */
	public class StateTable extends AbstractTable {
		StateTable(String baseName) {
			super(baseName + "_STATE");
		}

		@Override
		public List<Column> getPrimaryKeys() {
			return keyColumns;
		}

		@Override
		public void createTable(SQLiteDatabase db) {
			db.execSQL(buildCreateTableSql(this, keyColumns));
		}

		@Override
		public List<Column> getColumns() {
			return keyColumns;
		}

		@Override
		public CompiledInsert prepareDelete(SQLiteDatabase db) {
			// In local modes the state table is cleared row by row by key. Otherwise only keyed
			// rows missing from the owner table are deleted.
			if (mode.isLocal()) {
				// Returns null instead of throwing, so the caller has to handle keyless tables.
				if (keyColumns == null) {
					return null;
				}
				StringBuilder sql = new StringBuilder("DELETE FROM ");
				sql.append(this.toString()).append(" WHERE ");
				SqlUtils.appendEqualsConditions(sql, keyColumns);
				return new CompiledInsert(db.compileStatement(sql.toString()), keyColumns);
			}
			// For a key K this deletes the state row for K only when the owner table has no row
			// for K, so the state entries of rows that still exist are kept.
			StringBuilder sb = Table.buildDeleteNotExists(this, Table.this, keyColumns)
					.append(" AND ");
			SqlUtils.appendEqualsConditions(sb, keyColumns);
			return new CompiledInsert(db.compileStatement(sb.toString()), keyColumns);
		}

		@Override
		public void deleteUnmatchedRows(SQLiteDatabase db) {
			// Runs at once with no bind arguments and removes every state row whose owner row is
			// gone.
			db.execSQL(Table.buildDeleteNotExists(this, Table.this, keyColumns).toString());
		}
	}

	@NonNull
	public StateTable getStateTable() {
		// Created lazily and cached, so every caller shares one instance.
		if (stateTable == null) {
			stateTable = new StateTable(getName());
		}
		return stateTable;
	}

	CompiledInsert compileDeleteByKey(SQLiteDatabase database) {
		// A table with no pk columns cannot match rows by key, so no statement is compiled.
		if (keyColumns == null) {
			return null;
		}
		StringBuilder sql = new StringBuilder("DELETE FROM ");
		sql.append(toString()).append(" WHERE ");
		SqlUtils.appendEqualsConditions(sql, keyColumns);
		return new CompiledInsert(database.compileStatement(sql.toString()), keyColumns);
	}

	/**
	 * Column order in the statement follows insertColumns, which is also the bind order passed to
	 * CompiledInsert.
	 */
	private CompiledInsert compileInsert(String op, SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder(op)
				.append(" INTO ").append(toString()).append(" (");
		SqlUtils.appendColumnNames(sql, insertColumns, true).append(") VALUES (");
		SqlUtils.appendPlaceholders(sql, insertColumns.size()).append(')');
		return new CompiledInsert(db.compileStatement(sql.toString()), insertColumns);
	}

	public Table withName(@NonNull String name) {
		// The copy shares the same column lists, not copies of them.
		return new Table(name, mode, getColumns(), getPrimaryKeys());
	}

	public CompiledInsert insertOrIgnore(SQLiteDatabase db) {
		// A row whose key already exists is dropped and the stored row is kept.
		return compileInsert("INSERT OR IGNORE", db);
	}

	public CompiledInsert replaceInto(SQLiteDatabase db) {
		// SQLite's REPLACE deletes the row with the conflicting key and inserts the new one, so
		// the incoming values win.
		return compileInsert("REPLACE", db);
	}

	/**
	 * Without platform, existing rows are kept (INSERT OR IGNORE). In local modes, incoming rows
	 * always overwrite.
	 */
	public CompiledInsert compileUpsert(boolean platform, SQLiteDatabase db) {
		if (!platform) {
			return insertOrIgnore(db);
		}
		if (mode.isLocal()) {
			return replaceInto(db);
		}
		// Replace only rows whose key has no entry in the state table.
		AbstractTable stateTable = getStateTable();
		StringBuilder sql = new StringBuilder("REPLACE INTO ")
				.append(toString()).append(" (");
		SqlUtils.appendColumnNames(sql, insertColumns, true).append(") SELECT ");
		// Binds each value as "? AS col" inside a subselect so it can be left-joined against the
		// state table by key. A non-null state OID excludes the row.
		SqlUtils.appendPrefixedColumns(sql, "T", insertColumns).append(" FROM (SELECT");
		// The inner select names each bound value after its column, so T exposes the table's
		// column names and the join can compare them by key.
		SqlUtils.appendQualifiedColumns(sql, " ? AS ", insertColumns).append(") AS T ");
		// OID is SQLite's row id, which is NULL exactly when the left join found no state row.
		// Example: with key id, a row for id 5 is written only if no state row has id 5. Otherwise
		// the SELECT yields nothing and nothing changes.
		SqlUtils.appendLeftJoin(sql, stateTable.toString(), keyColumns)
				.append(" WHERE ").append(stateTable.toString()).append(".OID IS NULL");
		// Bind values still follow insertColumns, one per ? in the inner select.
		return new CompiledInsert(db.compileStatement(sql.toString()), insertColumns);
	}

	@Override
	public CompiledInsert prepareDelete(SQLiteDatabase database) {
		// Local modes delete by exact key. Other modes delete only keyed rows that have no state
		// entry.
		if (mode.isLocal()) {
			return compileDeleteByKey(database);
		}
		if (keyColumns == null) {
			return null;
		}
		StringBuilder sql = buildDeleteNotExists(this, getStateTable(), keyColumns)
				.append(" AND ");
		SqlUtils.appendEqualsConditions(sql, keyColumns);
		return new CompiledInsert(database.compileStatement(sql.toString()), keyColumns);
	}

	@Override
	public void deleteUnmatchedRows(SQLiteDatabase database) {
		// Removes owner rows that have no state row for their key. It mirrors the state table's
		// deleteUnmatchedRows.
		database.execSQL(Table.buildDeleteNotExists(this, getStateTable(), keyColumns).toString());
	}

	public RecordWriter createWriter(SQLiteDatabase database) {
		RowCursor algo = SqlRowCursor.selectAll(this, database);
		return new RecordWriter(algo, insertColumns);
	}

	public RecordWriter createDeleteWriter(SQLiteDatabase database) {
		// Records written through this writer carry only the state table's columns, which are the
		// key columns, taken from the rows that selectMissingOid returns.
		RowCursor algo = SqlRowCursor.selectMissingOid(this, database);
		AbstractTable stateTable = getStateTable();
		// Delete writes bind only the state table's columns, which are the key columns.
		return new RecordWriter(algo, stateTable.getColumns());
	}

	/**
	 * Builds one trigger per TriggerEvent, in enum declaration order.
	 */
	public Trigger[] createTriggers() {
		Trigger.TriggerEvent[] events = Trigger.TriggerEvent.values();
		Trigger[] response = new Trigger[events.length];
		// Index i holds the trigger for events[i], so a trigger can be found by its event's
		// ordinal.
		for (int i = 0; i < events.length; ++i) {
			response[i] = Trigger.create(events[i], this);
		}
		return response;
	}

	public Mode getMode() {
		return mode;
	}

	@Override
	public List<Column> getColumns() {
		return insertColumns;
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		database.execSQL(buildCreateTableSql(this, keyColumns));
	}

	@Override
	public List<Column> getPrimaryKeys() {
		return keyColumns;
	}

	/**
	 * Tables come only from the Builder or from withName, and the lists are stored without
	 * copying.
	 */
	private Table(String name, Mode mode, List<Column> columns, List<Column> pkColumns) {
		super(name);
		this.mode = mode;
		insertColumns = columns;
		keyColumns = pkColumns;
	}

	public enum Mode {
		CIS(1),
		MOBILE(2),
		EARLY(3),
		LATER(4);

		private final int code;

		/**
		 * CIS and LATER count as local. MOBILE and EARLY do not.
		 */
		public boolean isLocal() {
			return this == CIS || this == LATER;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Unknown codes fall back to MOBILE rather than failing.
		 */
		static Mode fromCode(int code) {
			for (Mode mode : values()) {
				if (mode.code == code) {
					return mode;
				}
			}
			// Example: fromCode(0) or fromCode(9) returns MOBILE, which is also the builder
			// default.
			return MOBILE;
		}

		Mode(int code) {
			this.code = code;
		}
	}

	public static class Builder {
		private String name;
		private Mode mode = Mode.MOBILE;
		private List<Column> columns;
		/**
		 * Keyed by pk ordinal. SparseArray iterates keys in ascending order, so ordinals 3, 1
		 * become the key order 1, 3. A repeated ordinal replaces the earlier column, while
		 * addColumn still appends it.
		 */
		private final SparseArray<Column> orderedColumns = new SparseArray<>();

		public Builder setName(@NonNull String name) {
			this.name = name;
			return this;
		}

		public Builder setMode(@NonNull Mode mode) {
			this.mode = mode;
			return this;
		}

		public Builder addColumn(@NonNull Column column) {
			// Checked here because the annotation does not stop a null at run time.
			if (column == null) {
				throw new NullPointerException("column == null");
			}
			if (columns == null) {
				columns = new ArrayList<>();
			}
			columns.add(column);
			return this;
		}

		public Builder addPkColumn(@NonNull Column column, int ord) {
			// Ordinals start at 1; 0 and negative values are rejected.
			if (ord < 1) {
				throw new IllegalArgumentException("order < 1");
			}
			// The key column also joins the full column list and is inserted like any other
			// column. Passing it to addColumn as well would list it twice.
			addColumn(column);
			orderedColumns.put(ord, column);
			return this;
		}

		public Table build() {
			// TextUtils.isEmpty treats null and "" alike, so an unset name fails here.
			if (TextUtils.isEmpty(name)) {
				throw new IllegalStateException("Table name is not specified. " +
						"Make sure that you call 'setName' method.");
			}
			if (columns == null || columns.isEmpty()) {
				throw new IllegalStateException("There is no specified columns. " +
						"Make sure that you call 'addColumn' or 'addPkColumn' methods.");
			}
			// The column list is handed over and then dropped, so the built table is not affected
			// by reuse.
			Table table = new Table(name, mode, columns, toColumnList(orderedColumns));
			// Reset the builder so it can be reused for the next table.
			name = null;
			mode = Mode.MOBILE;
			columns = null;
			// This empties the same SparseArray object. toColumnList has already copied its
			// entries into a new list, so the built table is not affected.
			orderedColumns.clear();
			return table;
		}

		static List<Column> toColumnList(SparseArray<Column> items) {
			// An empty map gives null, not an empty list. Callers test keyColumns for null.
			if (items.size() == 0) {
				return null;
			}
			List<Column> response = new ArrayList<>(items.size());
			for (int i = 0, n = items.size(); i < n; ++i) {
				response.add(items.get(items.keyAt(i)));
			}
			return response;
		}
	}
}
