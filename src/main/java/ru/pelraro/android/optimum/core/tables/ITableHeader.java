/*
 * Contract for a table header that reports how many columns it shows and redraws itself from a
 * scroll offset.
 */
package ru.pelraro.android.optimum.core.tables;

public interface ITableHeader {
	public int getVisibleFieldCount();
	public void setData(ITableDataSource ds, int scrollBase);
}
