/*
 * Supplies the on-screen table layout for the cash report: the row and header layout resources, a
 * static three-column header and a CashReportRow bound to each row view.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.IReport;
import ru.pelraro.android.optimum.ui.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.ui.tables.ITableHeader;
import ru.pelraro.android.optimum.ui.tables.ITableRow;
import ru.pelraro.android.optimum.ui.tables.StaticTableHeader;

/**
 * Cash report layout. 
 *
 */
public class CashReportLayout extends AbstractTableLayout
{
    /**
     * Matches the three TextViews that CashReportRow fills and the three fields that
     * CashReportView returns.
     */
    private static final int DISPLAYABLE_FIELD_COUNT = 3;

    public CashReportLayout(Context context, IReport data, int linesCount, int row0H)
    {
    	super(context, data, linesCount, row0H);
    }

    @Override
    public int getRowLayoutID()
    {
        return R.layout.report_cash_row;
    }
    
    @Override
    public int getHeaderLayoutID()
    {
        return R.layout.report_cash_header;
    }

    @Override
    public ITableHeader createReportHeader(View headerView)
    {
        // The header is static and is built from the column count alone.
        return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
    }

    @Override
    public ITableRow createRow(View view)
    {
        // Passes the same row resource that getRowLayoutID returns, so the row reports a matching
        // layout ID.
        return new CashReportRow(view, R.layout.report_cash_row);
    }

}
