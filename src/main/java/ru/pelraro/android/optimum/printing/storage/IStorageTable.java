/*
 * Extends the key lookup with row-indexed reads and a row count for each table id.
 */
package ru.pelraro.android.optimum.printing.storage;

public interface IStorageTable extends IStorage {
	Value getValue(final String fieldType, final Value.Type type, final int tableId, final int row)
			throws IndexOutOfBoundsException;

	int getRowCount(final int tableId);
}
