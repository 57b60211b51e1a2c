package ru.pelraro.android.optimum.ui.reports;

import android.content.Context;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.ui.tables.ITableLayout;

/**
 * Provides methods, which must be implemented
 * in the report data container.
 * 
 * Objects implemented this interface must be attached
 * to the corresponding layout class.
 */

public interface IReportView extends ITableDataSource 
{
	/**
	 * Implementations hold the report data and build their own layout through getReportLayout.
	 */
	public int getReportType();
	public void update();
	public String getReportStatus();
	public String getReportCaption();
	/**
	 * bufferSize and prefetchTreshold are passed unchanged to the layout's table buffering.
	 */
	public ITableLayout getReportLayout(Context context, int bufferSize, int prefetchTreshold);
	public CompositeFilter getFilter();
	public boolean isPriceListAvaliable();
	public boolean isClientsAvaliable();
	public boolean isPrintable();
	/**
	 * Presumably only meaningful when isPrintable returns true.
	 */
	public IPrintableReport getPrintable();
}
