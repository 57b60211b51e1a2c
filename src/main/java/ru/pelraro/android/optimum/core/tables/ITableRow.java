/*
 * Contract for a row binder that fills its views from one data-source row at a column offset.
 */
package ru.pelraro.android.optimum.core.tables;

public interface ITableRow {
	public int getRowLayoutId();
	public void setData(ITableDataSource ds, int rowIndex, int scrollBase);
}
