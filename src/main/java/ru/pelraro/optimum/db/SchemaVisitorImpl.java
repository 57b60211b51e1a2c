/*
 * Supplies the InsertProvider operations for one database: createTable prepares a table to be
 * refilled, and prepareInsert compiles inserts for it.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.schema.AbstractTable;
import ru.pelraro.optimum.schema.CompiledInsert;
import ru.pelraro.optimum.schema.InsertProvider;
import ru.pelraro.optimum.schema.Table;

/**
 * PLAT_Configuration is skipped in any letter case. Every other table is dropped and then created
 * again.
 */
class SchemaVisitorImpl implements InsertProvider {
    private final SQLiteDatabase database;

    SchemaVisitorImpl(@NonNull SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void createTable(@NonNull Table table) {
        // compareToIgnoreCase returns 0 only for a case-insensitive match, so the configuration
        // table and its rows are left as they are.
        if ("PLAT_Configuration".compareToIgnoreCase(table.getName()) != 0) {
            ((AbstractTable) table).dropTable(database);
            table.createTable(database);
        }
    }

    @Override
    @NonNull
    public CompiledInsert prepareInsert(@NonNull Table table) {
        // Inserts are compiled against the same database that createTable works on.
        return table.replaceInto(database);
    }
}
