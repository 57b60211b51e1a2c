/*
 * Adds lookups of table cells addressed by table ID and row, plus a row count for each table.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

public interface IStorageTable extends IStorage {
    public Value getValue(String typeName, Value.Type type, int tableID,
            int row) throws IndexOutOfBoundsException;
    public int getRowCount(int tableID);
}
