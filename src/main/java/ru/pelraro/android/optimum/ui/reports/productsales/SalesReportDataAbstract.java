/*
 * Holds the state that sales report data shares: the date range given at construction, the row
 * list and the sell total, which subclasses fill. The accessors expose these through
 * ISalesReportData, so the table classes and the report view can read rows and totals without
 * knowing the concrete data class.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public abstract class SalesReportDataAbstract<T extends ReportItem> implements ISalesReportData {
    /**
     * Rows in display order. getItem(i) indexes straight into this list, so an out-of-range i
     * throws IndexOutOfBoundsException.
     */
    protected ArrayList<T> _items = new ArrayList<T>();
    /**
     * Stays 0 unless a subclass sets it, so this base never yields the -1 that the report view
     * treats as absent.
     */
    protected int _sellTotal = 0;

    protected Date _startDate;
    protected Date _endDate;
    public SalesReportDataAbstract(Date startDate, Date endDate) {
        _startDate = startDate;
        _endDate = endDate;
    }


    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public IRow getItem(int i) {
        T item = _items.get(i);
        IRow row = null;
        // An item that does not implement IRow is logged and returned as null, because rows are
        // rendered through IRow.getField.
        if (item instanceof IRow) {
            row = (IRow) item;
        } else {
            Logger.error("SalesReportDataAbstract", "Could not cast to IRow. It's not ok! It is requirement!");
        }
        return row;
    }

    @Override
    public Date startDate() {
        return _startDate;
    }

    @Override
    public Date endDate() {
        return _endDate;
    }

    @Override
    public int getSellTotal() {
        return _sellTotal;
    }

    @Override
    public ArrayList<T> getReportData() {
        // Returns the live list rather than a copy.
        return _items;
    }
}
