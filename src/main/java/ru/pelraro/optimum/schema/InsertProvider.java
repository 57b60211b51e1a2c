package ru.pelraro.optimum.schema;

import androidx.annotation.NonNull;

/**
 * Inserts through a per-table compiled statement; prepared statements must be closed by the
 * caller.
 */
public interface InsertProvider {

    /**
     * Create compiled insert statement for specified table
     *
     * @param table table for insert
     * @return compiled insert statement
     */
    @NonNull
    CompiledInsert prepareInsert(@NonNull Table table);

    /**
     * Create table in the database
     *
     * @param table table to create
     */
    void createTable(@NonNull Table table);
}
