/*
 * Table layout that pairs the ten-column dynamic header and row resources with
 * DynamicTableHeader10x and DynamicTableRow10x.
 */
package ru.pelraro.android.optimum.core.tables;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.core.R;

public class DynamicTableLayout10x extends AbstractTableLayout {
    public DynamicTableLayout10x(Context context, ITableDataSource datasource, int width, int height) {
    	super(context, datasource, width, height);
    }

    @Override
    public int getHeaderLayoutID() {
        return R.layout.report_dynamic_header10x;
    }

    @Override
    public int getRowLayoutID() {
        return R.layout.report_dynamic_row10x;
    }

    @Override
    public ITableHeader createReportHeader(View reportHeaderView) {
        return new DynamicTableHeader10x(reportHeaderView, getWidth(), getHeight());
    }

    @Override
    public ITableRow createRow(View view) {
        // getVisibleFieldCount reads the header, so rows can be created only after
        // createHeaderLayout. The count is always 10 here.
        return new DynamicTableRow10x(view, getRowLayoutID(), getVisibleFieldCount());
    }
}
