/*
 * Report facade that delegates every table query to a TableData and adds the report type, a
 * catalog setter and a non-printable flag. The catalog set through setProductTreeList is passed to
 * each load, so rows appear only after it is set and update is called. The constructor's own load
 * runs before any catalog exists.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.reports.ICatalogable;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SalesSummaryReport extends Report implements ICatalogable
{
    protected TableData _data = null;
    private List<ProductTreeItem> _productList;
    private Context _context;

    /**
     * @param context context
     * @param parameters parameters
     */
    public SalesSummaryReport(Context context, Bundle parameters)
    {
        _context = context;
        _data = new TableData(_context);
        // _productList is still null here, so Data.loadData returns early and the report starts
        // with zero rows.
        _data.load(parameters, _productList);
    }

    @Override
    public void update(Bundle parameters)
    {
       // Reloads with the given parameters and the catalog last passed to setProductTreeList.
       _data.load(parameters, _productList);
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        return _data.getRowCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#getFieldCount()
     */
    @Override
    public int getFieldCount()
    {
        return _data.getFieldCount();
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#getField(int, int)
     */
    @Override
    public String getField(int rowIndex, int columnIndex)
    {
        return _data.getField(rowIndex, columnIndex);
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#getFieldHeader(int)
     */
    @Override
    public String getFieldHeader(int columnIndex)
    {
        return _data.getFieldHeader(columnIndex);
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.ICatalogable#setProductTreeList(java.util.List)
     */
    @Override
    public void setProductTreeList(List<ProductTreeItem> catalog)
    {
        // Takes effect only on the next update call; rows already loaded are not refiltered.
        _productList = catalog;
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#getReportType()
     */
    @Override
    public int getReportType()
    {
        return Attributes.Value.REPORT_SALES_SUMMARY;
    }

    /*
     * (non-Javadoc)
     *
     * @see ru.pelraro.android.optimum.core.reports.Report#isPrintable()
     */
    @Override
    public boolean isPrintable()
    {
        return false;
    }
}
