/*
 * Product sales report table built on AbstractTableLayout, which receives the report data, buffer
 * size and prefetch threshold unchanged. It supplies the sales header and row layouts, a static
 * header for seven columns and ProductSalesReportRow binders.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.reports.IReportView;
import ru.pelraro.android.optimum.ui.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.ui.tables.ITableHeader;
import ru.pelraro.android.optimum.ui.tables.ITableRow;
import ru.pelraro.android.optimum.ui.tables.StaticTableHeader;

public class ProductSalesReportLayout extends AbstractTableLayout 
{
	/** Number of fields, which can be displayed in the row. */
	private static final int DISPLAYABLE_FIELD_COUNT = 7;
	
	public ProductSalesReportLayout(Context context, IReportView data, int bufferSize, int prefetchTreshold) 
	{
		super(context, data, bufferSize, prefetchTreshold);
	}

	@Override
	public int getHeaderLayoutID() 
	{
		return R.layout.report_sales_header;
	}

	@Override
	public int getRowLayoutID() 
	{
		return R.layout.report_sales_row;
	}

	@Override
	public ITableHeader createReportHeader(View reportHeaderView)
	{
		return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
	}

	@Override
	public ITableRow createRow(View view) 
	{
		return new ProductSalesReportRow(view, R.layout.report_sales_row);
	}	
}
