/*
 * Table layout for the six-slot scrollable header and rows that wires the header's arrow buttons
 * back to this layout's scrollLeft and scrollRight. The minimum field width given here sets how
 * many columns the header shows, and through getVisibleFieldCount, how many the rows show.
 */
package ru.pelraro.android.optimum.core.tables;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.states.ISimpleCallback;

public class ScrollableTableLayout6x extends AbstractTableLayout {
	/**
	 * Read only when createHeaderLayout calls createReportHeader, by which time the constructor
	 * has set it.
	 */
	private int _minFieldWidth;
	
    public ScrollableTableLayout6x(Context context, ITableDataSource datasource, int width, int height, int minFieldWidth) {
    	super(context, datasource, width, height);
    	
    	_minFieldWidth = minFieldWidth;
    }

    @Override
    public int getHeaderLayoutID() {
        return R.layout.report_scrollable_header6x;
    }

    @Override
    public int getRowLayoutID() {
        return R.layout.report_scrollable_row6x;
    }

    @Override
    public ITableHeader createReportHeader(View reportHeaderView) {
    	// Each callback calls an inherited scroll method, which updates the adapter's offset and
    	// redraws this header.
    	ISimpleCallback left = new ISimpleCallback() {
			@Override
			public void callback() {
				scrollLeft();
			}
    	};
    	ISimpleCallback right = new ISimpleCallback() {
			@Override
			public void callback() {
				scrollRight();
			}
    	};
        return new ScrollableTableHeader6x(reportHeaderView, getWidth(), getHeight(), _minFieldWidth, left, right);
    }

    @Override
    public ITableRow createRow(View view) {
        // Needs createHeaderLayout to have run first, because the visible count comes from the
        // header.
        return new ScrollableTableRow6x(view, getRowLayoutID(), getVisibleFieldCount());
    }
}
