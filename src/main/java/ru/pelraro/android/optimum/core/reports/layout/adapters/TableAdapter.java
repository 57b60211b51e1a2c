package ru.pelraro.android.optimum.core.reports.layout.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract between the table layout and its data; rows and columns of -1 address headers.
 */
public interface TableAdapter {

	/**
	 * Returned by getItemViewType for cells whose views are not recycled.
	 */
	static final int IGNORE_ITEM_VIEW_TYPE = -1;
	
	int getRowCount();
	int getColumnCount();

	/**
	 * Get the width of the specified column (in pixels)
	 */
	int getWidth(int column);
	
	/**
	 * Get the height of the specified row (in pixels)
	 */
	int getHeight(int row);

	/**
	 * Header spans let a header cell cover several rows or columns in a multi-row header.
	 */
	int getHeaderHosizontalSpan(int row, int field);
	int getHeaderVerticalSpan(int row, int field);
	int getHeaderRowsCount();
	int getHeaderColumnsCount(int row);

	View getView(int row, int column, View view, ViewGroup parent);
	int getItemViewType(int row, int column);
	int getViewTypeCount();
	
	void registerDataSetObserver(DataSetObserver observer);
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
