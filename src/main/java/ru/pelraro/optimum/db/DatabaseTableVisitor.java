/*
 * InsertProvider handed to the schema parser when building a database from scratch. For each table
 * it asks the table to create itself in the wrapped database and to compile the insert-or-ignore
 * statement the parser then receives.
 */
package ru.pelraro.optimum.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.schema.CompiledInsert;
import ru.pelraro.optimum.schema.InsertProvider;
import ru.pelraro.optimum.schema.Table;

/**
 * Класс для создания таблиц схемы и подготовки вставки их данных.
 */
class DatabaseTableVisitor implements InsertProvider {
    private final SQLiteDatabase database;

    DatabaseTableVisitor(@NonNull SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void createTable(@NonNull Table table) {
        table.createTable(database);
    }

    @Override
    @NonNull
    public CompiledInsert prepareInsert(@NonNull Table table) {
        return table.insertOrIgnore(database);
    }
}
