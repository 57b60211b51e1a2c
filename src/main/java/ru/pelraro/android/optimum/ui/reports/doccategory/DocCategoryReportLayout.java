/*
 * Document category report table built on AbstractTableLayout, passing the report data, buffer
 * size and prefetch threshold straight through. It names the header and row layout resources,
 * builds a static header for four columns and creates DocCategoryReportRow binders for the rows.
 */
package ru.pelraro.android.optimum.ui.reports.doccategory;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.IReportView;
import ru.pelraro.android.optimum.ui.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.ui.tables.ITableHeader;
import ru.pelraro.android.optimum.ui.tables.ITableRow;
import ru.pelraro.android.optimum.ui.tables.StaticTableHeader;

public class DocCategoryReportLayout extends AbstractTableLayout
{
	private static final int DISPLAYABLE_FIELD_COUNT = 4;
	
	public DocCategoryReportLayout(Context context, IReportView data,
			int bufferSize, int prefetchTreshold) 
	{
		super(context, data, bufferSize, prefetchTreshold);
	}

	@Override
	public int getHeaderLayoutID() 
	{
		return R.layout.report_doc_category_header;
	}

	@Override
	public int getRowLayoutID() 
	{
		return R.layout.report_doc_category_row;
	}

	@Override
	public ITableHeader createReportHeader(View reportHeaderView) 
	{
		return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
	}
	
	@Override
	public ITableRow createRow(View view) 
	{
		// Same resource as getRowLayoutID, so each row carries the layout id it was created from.
		return new DocCategoryReportRow(view, R.layout.report_doc_category_row);
	}

}
