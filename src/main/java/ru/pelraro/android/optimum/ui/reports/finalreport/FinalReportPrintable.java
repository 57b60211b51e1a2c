/*
 * Describes the final report as a printable document. It picks a print form asset by the
 * option1044 mode, keeps the reporting period, and hands out one printable table per section, each
 * built over the already loaded ware, sales, payment, delivery and summary data. getTableCount and
 * getTable must list the same sections for each mode: modes 0 and 2 give seven tables, and mode 1
 * gives five. The remaining interface methods return null, so this report has no caption, price
 * list, single values, filter or selected client.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;

public class FinalReportPrintable implements IPrintableReport {

	private static final String PRINT_FORM_NAME_STANDARD = "report_final_standart.opml";
	private static final String PRINT_FORM_NAME_EXTENDED = "report_final_extended.opml";
	private static final String PRINT_FORM_NAME_ALL_PAYMENTS = "report_final_all_payments.opml";

	private Date _startDate;
	private Date _endDate;

	private IPrintForm _form;

	private FinalReportWareData _wareData;
	private FinalReportSalesData _salesData;
	private FinalReportPayData _paymentData;

	private FinalReportDelData _delData;
	private FinalReportSummaryData _summaryData;
	private int _option1044;

	public FinalReportPrintable(String reportName, int option1044, Date start, Date end, FinalReportWareData wareData, FinalReportSalesData salesData,
			FinalReportPayData paymentData, FinalReportDelData delData, FinalReportSummaryData summaryData) {

		_option1044 = option1044;
		_startDate = start;
		_endDate = end;

		// Any option1044 outside 0 to 2 keeps the standard form name.
		String pfName = PRINT_FORM_NAME_STANDARD;

		switch (_option1044) {

		case 0:
			pfName = PRINT_FORM_NAME_STANDARD;
			break;

		case 1:
			pfName = PRINT_FORM_NAME_EXTENDED;
			break;

		case 2:
			pfName = PRINT_FORM_NAME_ALL_PAYMENTS;
			break;

		}

		_form = new AssetPrintForm(10480023, reportName, pfName);

		_wareData = wareData;
		_salesData = salesData;
		_paymentData = paymentData;

		_delData = delData;
		_summaryData = summaryData;
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public Date getReportStartDate() {
		return _startDate;
	}

	@Override
	public Date getReportEndDate() {
		return _endDate;
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	@Override
	public int getTableCount() {

		switch (_option1044) {

		case 0: // standard
		case 2: // all payments
			// Seven sections: wares, three sales tables split by payment type, deliveries,
			// payments and summary.
			return 7;

		case 1: // extended
			// The extended mode merges both credit kinds into one table and has no payments table.
			return 5;

		}

		// Unknown modes report no tables, even though the constructor still chose a form.
		return 0;
	}

	@Override
	public IPrintableReportTable getTable(int index) {

		// Only the all-payments mode asks the payments table to show every payment.
		boolean showAllFlag = (_option1044 == 2);

		if (_option1044 == 1) { // extended

			// Index order here sets the section order in the print. Indices past the mode's count
			// fall through to null.
			switch (index) {
			case 0:
				return new FinalReportWarePrintable(_wareData, true);
			case 1:
				return new FinalReportSalesPrintable(_salesData, SalesTypes.SalesCash, _option1044);
			case 2:
				return new FinalReportSalesPrintable(_salesData, SalesTypes.SalesCredit, _option1044);
			case 3:
				return new FinalReportDelPrintable(_delData, true);
			case 4:
				return new FinalReportSummaryPrintable(_summaryData, true);
			}

		} else {

			switch (index) {

			case 0:
				return new FinalReportWarePrintable(_wareData, false);
			case 1:
				return new FinalReportSalesPrintable(_salesData, SalesTypes.SalesCash, _option1044);
			case 2:
				return new FinalReportSalesPrintable(_salesData, SalesTypes.SalesCreditCash, _option1044);
			case 3:
				return new FinalReportSalesPrintable(_salesData, SalesTypes.SalesCreditCashless, _option1044);
			case 4:
				return new FinalReportDelPrintable(_delData, false);
			case 5:
				return new FinalReportPayPrintable(_paymentData, showAllFlag);
			case 6:
				return new FinalReportSummaryPrintable(_summaryData, false);

			}
		}

		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Value getValueSingle(int index) {
		return null;
	}

	@Override
	public IFilter getFilter() {
		return null;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

}
