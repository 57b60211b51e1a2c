package ru.pelraro.android.optimum.core.common.table.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for a two-dimensional table.
 */
public interface TableAdapter {

    /**
     * Returned from {@link #getItemViewType(int, int)} to indicate
     * that the item should be ignored.
     */
    int IGNORE_ITEM_VIEW_TYPE = -1;

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * @return total count of data rows
     */
    int getRowCount();

    /**
     * @return total count of data columns
     */
    int getColumnCount();

    /**
     * Return height for a row.
     *
     * @param index row index
     * @return height of the row
     */
    int getHeight(int index);

    /**
     * Return width for a column.
     *
     * @param index column index
     * @return width of the column
     */
    int getWidth(int index);

    /**
     * Returns the view type of the item.
     *
     * @param rowIndex    row index
     * @param columnIndex column index
     * @return item view type
     */
    int getItemViewType(int rowIndex, int columnIndex);

    /**
     * Returns number of unique view types.
     *
     * @return view type count
     */
    int getViewTypeCount();

    /**
     * Returns the view for the cell.
     *
     * @param row         row index
     * @param column      column index
     * @param convertView view to reuse, may be null
     * @param adapterView parent view
     * @return cell view
     */
    View getView(int row, int column, View convertView, ViewGroup adapterView);

    /**
     * Number of columns a header cell spans horizontally, as spelled in the interface.
     */
    int getHeaderHosizontalSpan(int row, int column);

    /**
     * Number of rows a header cell spans vertically.
     */
    int getHeaderVerticalSpan(int row, int column);

    /**
     * Number of header rows shown above the data rows.
     */
    int getHeaderRowsCount();

    /**
     * Header column count may differ per header row, so it is asked for each row index.
     */
    int getHeaderColumnsCount(int rowIndex);
}
