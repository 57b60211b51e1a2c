/*
 * Base IReport with inert defaults: one row and no fields, empty captions, a null filter, status,
 * data and printable, not printable, and type 0. Reports.createReport stores every concrete report
 * in a Report variable, so each report it builds extends this class and overrides only what it
 * needs.
 */
package ru.pelraro.android.optimum.ui.reports;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class Report implements IReport
{

	@Override
	public int getRowCount()
	{
		// Reports one row even though there are no fields, so a table built from this base shows a
		// single empty row.
		return 1; 
	}

	@Override
	public String getRowCaption(int row)
	{
		return "";
	}

	@Override
	public boolean isRowCaptionUsed()
	{
		return false;
	}

	@Override
	public String getRowCaptionHeader()
	{
		return "";
	}

	@Override
	public int getFieldCount()
	{
		return 0;
	}

	@Override
	public String getField(int row, int field)
	{
		return "";
	}

	@Override
	public String getFieldHeader(int field)
	{
		return "";
	}

	@Override
	public int getReportType()
	{
			return 0;
	}

	@Override
	public String getReportCaption()
	{
			return "";
	}

	@Override
	public String getReportStatus()
	{
		return null;
	}

	@Override
	public CompositeFilter getFilter()
	{
		return null;
	}

	@Override
	public void update()
	{
	}

	@Override
	public boolean isPrintable()
	{
		return false;
	}

	@Override
	public IPrintableReport getPrintable()
	{
		return null;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData()
	{
		return null;
	}

    /**
     * Unlike the other flags, these two default to true, so a subclass must override them to hide
     * the price list or client choice.
     */
    @Override
    public boolean isPriceListAvaliable() {
        return true;
    }

    @Override
    public boolean isClientsAvaliable() {
        return true;
    }

    @Override
    public boolean isRowHighlighted(int row) {
        return false;
    }

    @Override
    public boolean isRowColspanHeader(int row) {
        return false;
    }

    @Override
    public String getRowColspanHeaderTitle(int row) {
        return "";
    }

}
