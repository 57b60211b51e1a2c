/*
 * Loads the current agent's cash total for one date when it is constructed, and holds it as a
 * single item with the ruble sum, its dollar equivalent and the dollar rate.
 */
package ru.pelraro.android.optimum.ui.reports.cash;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.reports.Reports;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CashReportData
{
	private CashReportItem _item = new CashReportItem();
	private Date _date;
	
	public CashReportData(Date date)
	{
		_date = date;
		loadData();
	}
	
	public CashReportItem getItem()
	{
		return _item;
	}
	
	public int getReportTypeID()
	{
		return Attributes.Value.REPORT_KASSA;
	}
	
	public Date getReportDate()
	{
		return _date;
	}
	
	private final void loadData()
	{
		// The sums are reset before the query runs. If the query returns null, the item shows zero
		// rubles and zero dollars but still carries the rate.
		_item.summRub = 0;
		_item.summUSD = 0;
		_item.usdRate = Reports.getUSDRate();
		
		int agentId = Persons.getAgentId();
		DbOperation dbo = DbOperations.getAgentCashReport(agentId, _date);
		Double summRub = PersistentFacade.getInstance().get(Double.class, dbo);
		if (summRub != null)
		{
			_item.summRub = summRub;
			// Dollars are rubles divided by the rate; for example, 9000 at a rate of 90.0 gives
			// 100.0. A rate of zero gives Infinity, or NaN for 0/0, under double arithmetic.
			_item.summUSD = _item.summRub / _item.usdRate;
		}
	}
	
	public ArrayList<? extends ReportItem> getReportData()
    {
    	// Builds a new one-element list on each call, each wrapping the same item.
    	ArrayList<CashReportItem> _items = new ArrayList<CashReportItem>();
        _items.add(_item);
        return _items;
    }
	
}
