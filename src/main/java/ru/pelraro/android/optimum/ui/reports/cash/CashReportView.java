/*
 * Presents the cash report on screen. It owns the date filter and a CashReportData for the
 * selected date. The constructor creates the filter and then calls update, which builds a new
 * CashReportData from the filter's current date, so each update queries again. Field text is the
 * single item's values, formatted. getPrintable wraps the current data and caption for printing.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CashReportView extends Report
{
	private static final int DISPLAYABLE_FIELD_COUNT = 3;
	
	private CashReportFilter _filter;
    private CashReportData _data;
	
	public CashReportView()
	{
		// The filter must exist first, because update reads its date.
		createFilter();
		update();
	}
	
    @Override
    public boolean isPrintable()
    {
    	return true;
    }
    
    @Override
    public IPrintableReport getPrintable()
    {
    	// Each call creates a new printable over the current _data. A printable made before a
    	// later update keeps the older data.
    	return new CashReportPrintable(getReportCaption(), _data);
    }
    
	////////////
	// IReport
	////////////
	
    @Override
    public void update()
    {
        Date date = _filter.getReportDate();
        _data = new CashReportData(date);
    }
    
    @Override
    public CompositeFilter getFilter()
    {
        return _filter;
    }
    
    private void createFilter()
    {
        CashReportFilter.Parameters params = new CashReportFilter.Parameters();
        params.reportDateCaption = OptimumApplication.app().getString(R.string.ReportDateCaption);
        _filter = new CashReportFilter(params);
    }
	
    @Override
    public int getReportType()
    {
        return Attributes.Value.REPORT_KASSA;
    }

    @Override
    public String getReportCaption()
    {
        return OptimumApplication.app().getString(R.string.REPORT_KASSA);
    }
    
    @Override
    public int getFieldCount()
    {
        return DISPLAYABLE_FIELD_COUNT;
    }

    @Override
    public String getField(int row, int fieldIndex)
    {
    	// The row argument is ignored because the data holds one item, and an unknown field index
    	// gives the empty string.
    	CashReportItem item = _data.getItem();
    	
        String result = "";
        switch (fieldIndex)
        {
        	case 0:
        		result = ToString.money(item.summRub);
        		break;
        	case 1:
        		result = ToString.money(item.summUSD);
        		break;
        	case 2:
        		// The rate is formatted as a plain real number, while the two sums use money
        		// formatting.
        		result = ToString.real(item.usdRate);
        		break;
        }
        
        return result;
    }

    @Override
    public String getFieldHeader(int fieldIndex)
    {
        String result = "";
        switch (fieldIndex)
        {
        	case 0:
        		result = OptimumApplication.app().getString(R.string.report_cash_summ_rub);
        		break;
        	case 1:
        		result = OptimumApplication.app().getString(R.string.report_cash_summ_usd);
				break;
        	case 2:
        		result = OptimumApplication.app().getString(R.string.report_cash_usd_rate);
				break;
        }
        
        return result;
    }
    
    @Override
    public ArrayList<? extends ReportItem> getReportData()
    {
        // Delegates to the data object, which returns a fresh one-element list.
        return _data.getReportData();
    }
}
