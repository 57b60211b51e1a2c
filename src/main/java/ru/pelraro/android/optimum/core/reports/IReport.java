/*
 * Extends the table data source with the queries that a renderer such as ReportHTMLBuilder asks
 * for each row, field and header: clickability, highlighting, spans, icons, widths and full-width
 * title rows. It also covers refreshing from a Bundle, footer, status and error text, the path of
 * the HTML file, and an optional printable form.
 */
package ru.pelraro.android.optimum.core.reports;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.tables.ITableDataSource;

public interface IReport extends ITableDataSource {
	boolean hasUpReport();	
	int isFieldSummary(int row, int field);
	IPrintableReport getPrintable(Bundle args);
	void update(Bundle args);
	String getReportFooter();
	String getError();
	/**
	 * отчет в виде html
	 */
	String url(Context ctx);
	int getReportType();
	String getReportStatus();
	
	/**
	 * Является ли этот отчет печатным.
	 * @return boolean
	 */
	boolean isPrintable();
	boolean isRowToplined(int row);
	int getFieldCountForHeader(int field);
	int getHeaderVerticalSpan(int field, int cellType);
	int getHeaderHorizontalSpan(int field, int cellType);
	
	boolean isRowHighlighted(int row);
	int getFieldIcon(int row, int field);
	int getFieldColsSpan(int row, int field);
	int getColumnWidth(int column);
	boolean isHeaderClickable(int field);
	boolean isRowClickable(int row);
	boolean isRowColspanHeader(int row);
	String getRowColspanHeaderTitle(int rowIndex);
	int getHeaderIcon(int field);
	int getHeaderRows();	
	public final static String REPORT_ID = "report_id";
	public final static String HIDE_UP_BUTTON = "report_hide_up_button";
	/**
	 * A width of zero means no width attribute is written, so the column sizes itself; any other
	 * value is used as a percentage.
	 */
	final static int COLUMN_AUTOFIT = 0;
}
