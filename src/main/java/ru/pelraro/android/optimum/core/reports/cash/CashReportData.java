/*
 * Loads the agent's cash total for one date and converts it to US dollars using the rate from
 * Reports; the work happens in the constructor, so getItem returns a filled item.
 */
package ru.pelraro.android.optimum.core.reports.cash;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CashReportData {
	
	private CashReportItem _item;
	private Date _date;
	
	public CashReportData(Date date) {
		_item = new CashReportItem();
		_date = date;
		loadData();
	}
	
	public CashReportItem getItem() {
		return _item;
	}

	public Date getReportDate() {
		return _date;
	}
	
	private void loadData() {
		_item.summRub = 0;
		_item.summUSD = 0;
		_item.usdRate = Reports.getUSDRate();

		DbOperation update = DbOperations.getAgentCashReport(Persons.getAgentId(), _date);
		Double report = PersistentFacade.getInstance().get(Double.class, update);
		if (report != null) {
			_item.summRub = report;
			// A zero rate gives 0 dollars instead of dividing; 7500 roubles at rate 75 gives 100.
			// If the query returns null, both sums stay 0.
			_item.summUSD = _item.usdRate != 0 ? report / _item.usdRate : 0;

		}
	}

	public int getReportTypeID() {
		return Attributes.Value.REPORT_KASSA;
	}
	
}
