/*
 * Contract for a report shown in the UI: the table data source plus report rows, filter, caption,
 * status, a refresh hook, type id, printable variant, and flags for price list, client choice, row
 * highlighting and column-spanning header rows.
 */
package ru.pelraro.android.optimum.ui.reports;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public interface IReport extends ITableDataSource
{
	public ArrayList<? extends ReportItem> getReportData();
	public CompositeFilter getFilter();
	public String getReportCaption();
	public String getReportStatus();
	public void update();
	public int getReportType();
	public boolean isPrintable();
	public IPrintableReport getPrintable();
	public boolean isPriceListAvaliable();
    public boolean isClientsAvaliable();
    public boolean isRowHighlighted(int row);
    public boolean isRowColspanHeader(int row);
    public String getRowColspanHeaderTitle(int row);
}
