/*
 * Builds and runs SQLite AFTER triggers that keep a table's state table in step with changes to
 * that table. create assembles the statement text: the trigger name is the event prefix joined to
 * the table name, and the body replaces a state-table row from the state table's columns read off
 * NEW or OLD. execute creates the trigger and drop removes it by name.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * An AFTER trigger on a Table that copies the affected row's key into the state table.
 */
public class Trigger {
	private final String triggerName;
	private final String sql;

	static Trigger create(TriggerEvent event, Table table) {
		SchemaElement stateTable = table.getStateTable();
		// For an INSERT on a table named Orders the name is I_Orders, passed through
		// SqlUtils.quote.
		StringBuilder tn = SqlUtils.quote(event.prefix + table.getName());
		StringBuilder sql = new StringBuilder("CREATE TRIGGER ")
				.append(tn).append(" AFTER ").append(event).append(" ON ").append(table);
		sql.append(" BEGIN").append(" REPLACE INTO ").append(stateTable);
		sql.append(" VALUES (");
		SqlUtils.appendPrefixedColumns(sql, event.target, stateTable.getColumns()).append("); END;");
		return new Trigger(tn.toString(), sql.toString());
	}

	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TRIGGER " + triggerName);
	}

	public void execute(SQLiteDatabase db) {
		db.execSQL(sql);
	}

	@Override
	public String toString() {
		return sql;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Trigger trigger = (Trigger) o;

		// Equality ignores case in the SQL text, as does hashCode.
		return sql.compareToIgnoreCase(trigger.sql) == 0;
	}

	@Override
	public int hashCode() {
		int h = 0;
		// Lower-casing the upper-cased character mirrors compareToIgnoreCase, so triggers that are
		// equal get the same hash.
		for (int i = 0; i < sql.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(sql.charAt(i)));
		return h;
	}

	private Trigger(String triggerName, String triggerSql) {
		this.triggerName = triggerName;
		sql = triggerSql;
	}

	enum TriggerEvent {
		INSERT("I_", "NEW"),
		UPDATE("U_", "NEW"),
		/**
		 * SQLite offers only OLD in DELETE triggers, while INSERT and UPDATE read the new row.
		 */
		DELETE("D_", "OLD");

		private final String prefix;
		private final String target;

		TriggerEvent(String prefix, String target) {
			this.prefix = prefix;
			this.target = target;
		}
	}
}
