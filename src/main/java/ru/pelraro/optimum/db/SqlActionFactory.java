/*
 * ActionFactory whose methods return anonymous DbAction objects that capture their arguments; no
 * SQL runs until execute receives a database. Create and drop actions call the schema element's
 * own methods, while renames and copies run SQL text built by SqlUtils.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.pelraro.optimum.schema.Column;
import ru.pelraro.optimum.schema.SchemaElement;
import ru.pelraro.optimum.schema.SqlUtils;
import ru.pelraro.optimum.schema.Table;
import ru.pelraro.optimum.schema.Trigger;

class SqlActionFactory implements ActionFactory {
    @Override
    public DbAction dropElement(@NonNull final SchemaElement element) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                element.dropTable(database);
            }
        };
    }

    @Override
    public DbAction createElement(@NonNull final SchemaElement element) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                element.createTable(database);
            }
        };
    }

    @Override
    public DbAction dropTriggers(@NonNull final Table table) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                // The trigger list is built from the table definition and each trigger is dropped.
                // createTriggers below walks the same list to execute them.
                for (Trigger trigger : table.createTriggers()) {
                    trigger.drop(database);
                }
            }
        };
    }

    @Override
    public DbAction createTriggers(@NonNull final Table table) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                for (Trigger trigger : table.createTriggers()) {
                    trigger.execute(database);
                }
            }
        };
    }

    @Override
    public DbAction renameTable(@NonNull Table table, @NonNull String toTable) {
        // The table's toString serves as its current SQL name, here and in the state-table and
        // copy actions.
        return renameByName(table.toString(), toTable);
    }

    @Override
    public DbAction renameStateTable(@NonNull Table.StateTable fromTable, @NonNull Table.StateTable toTable) {
        return renameByName(fromTable.toString(), toTable.toString());
    }

    @Override
    public DbAction copyElement(@NonNull final SchemaElement fromElement, @NonNull final SchemaElement toElement, @NonNull final Map<Column, Column> colInfo) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                // Copies rows from the source element into the target, using the target's column
                // list and the map that pairs target columns with source columns.
                database.execSQL(SqlUtils.insertSelectSql(fromElement.toString(), toElement.toString(), toElement.getColumns(), colInfo));
            }
        };
    }

    private DbAction renameByName(@NonNull final String fromName, @NonNull final String toName) {
        return new DbAction() {
            @Override
            public void execute(SQLiteDatabase database) {
                // Both rename methods share this. The names are captured now, and the SQL is built
                // only when execute runs.
                database.execSQL(SqlUtils.renameTableSql(fromName, toName));
            }
        };
    }
}
