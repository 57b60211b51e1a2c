/*
 * Supplies a grid by index: row and field counts, field headers, row captions and cell text.
 */
package ru.pelraro.android.optimum.core.tables;

/**
 * Интерфейс источника данных для таблицы.
 */
public interface ITableDataSource {
	int getRowCount();
	int getFieldCount();

	String getFieldHeader(int field);

	String getRowCaption(int row);
	String getField(int row, int field);
}
