/*
 * Contract for one table's DDL and row deletes; every method is given the database it acts on.
 * getColumns lists all columns and getPrimaryKeys the key columns. prepareDelete hands back a
 * compiled statement that the caller must close. The other mutating methods run their SQL and
 * return nothing.
 */
package ru.pelraro.optimum.schema;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Schema operations on one table; every method works on the database passed in and keeps no
 * connection.
 */
public interface SchemaElement {
    List<Column> getColumns();

    List<Column> getPrimaryKeys();

    /**
     * The caller owns the returned statement and must close it.
     */
    CompiledInsert prepareDelete(SQLiteDatabase db);

    /**
     * Delete the rows whose key has no row in the paired table (the state table of a table, the
     * owner table of a state table)
     *
     * @param db database
     */
    void deleteUnmatchedRows(SQLiteDatabase db);

    /**
     * Drop table from database
     *
     * @param db database
     */
    void dropTable(SQLiteDatabase db);

    /**
     * Create table with it columns
     *
     * @param db database
     */
    void createTable(SQLiteDatabase db);

    /**
     * Delete all records from table
     *
     * @param db database
     */
    void deleteRows(SQLiteDatabase db);
}
