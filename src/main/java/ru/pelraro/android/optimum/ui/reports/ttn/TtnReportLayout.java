/*
 * TTN report table built on AbstractTableLayout, passing the report data, buffer size and prefetch
 * threshold through to the base class. It provides the header and row layout resources, a static
 * header of five columns and TtnReportRow binders.
 */
package ru.pelraro.android.optimum.ui.reports.ttn;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.IReportView;
import ru.pelraro.android.optimum.ui.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.ui.tables.ITableHeader;
import ru.pelraro.android.optimum.ui.tables.ITableRow;
import ru.pelraro.android.optimum.ui.tables.StaticTableHeader;

public class TtnReportLayout extends AbstractTableLayout 
{
	/** Number of fields, which can be displayed in the row. */
	private static final int DISPLAYABLE_FIELD_COUNT = 5;
	
	public TtnReportLayout(Context context, IReportView data, int bufferSize, int prefetchTreshold)
	{
		super(context, data, bufferSize, prefetchTreshold);
	}
	@Override
	public int getHeaderLayoutID() 
	{
		return R.layout.report_ttn_header;
	}
	@Override
	public int getRowLayoutID() 
	{
		return R.layout.report_ttn_row;
	}
	@Override
	public ITableHeader createReportHeader(View reportHeaderView) 
	{
		return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
	}
	@Override
	public ITableRow createRow(View view) 
	{
		// Uses the same row resource as getRowLayoutID.
		return new TtnReportRow(view, R.layout.report_ttn_row);
	}
}
