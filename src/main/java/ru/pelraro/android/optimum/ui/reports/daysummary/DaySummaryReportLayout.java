/*
 * Day summary report table built on AbstractTableLayout, which receives the report data, buffer
 * size and prefetch threshold unchanged. It supplies the header and row layout resources, a static
 * header sized to three columns and DaySummaryReportRow binders.
 */
package ru.pelraro.android.optimum.ui.reports.daysummary;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.IReportView;
import ru.pelraro.android.optimum.ui.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.ui.tables.ITableHeader;
import ru.pelraro.android.optimum.ui.tables.ITableRow;
import ru.pelraro.android.optimum.ui.tables.StaticTableHeader;

public class DaySummaryReportLayout extends AbstractTableLayout 
{
	/** Number of fields, which can be displayed in the row. */
	private static final int DISPLAYABLE_FIELD_COUNT = 3;
	
	public DaySummaryReportLayout(Context context, IReportView data, int bufferSize, int prefetchTreshold) 
	{
		super(context, data, bufferSize, prefetchTreshold);
	}

	@Override
	public int getHeaderLayoutID() 
	{
		return R.layout.report_day_summary_header;
	}

	@Override
	public int getRowLayoutID() 
	{
		return R.layout.report_day_summary_row;
	}

	@Override
	public ITableHeader createReportHeader(View reportHeaderView) 
	{
		// Built only from the column count; the inflated header view is not consulted.
		return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
	}

	@Override
	public ITableRow createRow(View view) 
	{
		// The layout id passed here is the same resource getRowLayoutID returns, so the row
		// reports the layout it was built for.
		return new DaySummaryReportRow(view, R.layout.report_day_summary_row);
	}	
}
