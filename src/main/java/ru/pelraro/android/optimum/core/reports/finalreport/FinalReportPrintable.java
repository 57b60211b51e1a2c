/*
 * Assembles the whole final report for printing: it picks a print form asset by the option value
 * and hands out one printable table per report section. The caller loads every data object
 * beforehand and passes them in. getTable wraps the right one in a new printable on each call, so
 * tables are rebuilt rather than cached. Option 1 yields five sections with a single combined
 * credit table and no payments table. Options 0 and 2 yield seven sections, and only option 2
 * turns on the extra payment columns. The remaining IPrintableReport members return null or the
 * stored dates.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;

public class FinalReportPrintable implements IPrintableReport {
	private static final String PRINT_FORM_NAME_STANDARD = "report_final_standart.opml";
	private static final String PRINT_FORM_NAME_EXTENDED = "report_final_extended.opml";
	private static final String PRINT_FORM_NAME_ALL_PAYMENTS = "report_final_all_payments.opml";
	private Context _context;
	private IPrintForm _form;
	private Date _startDate;
	private Date _endDate;
	private int _option1044;
	private FinalReportWareData _wareData;
	private FinalReportSalesData _salesData;
	private FinalReportPayData _paymentData;
	private FinalReportDelData _delData;
	private FinalReportSummaryData _summaryData;

	public FinalReportPrintable(Context context, String printFormPath,
			int option, Date startDate, Date endDate,
			FinalReportWareData wareData, FinalReportSalesData salesData,
			FinalReportPayData paymentData, FinalReportDelData delData,
			FinalReportSummaryData summaryData) {

		_option1044 = option;
		_startDate = startDate;
		_endDate = endDate;
		_context = context;

		// An option other than 0, 1 or 2 keeps the standard form, because the switch has no
		// default branch.
		String formName = PRINT_FORM_NAME_STANDARD;
		switch (_option1044) {
		case 0:
			formName = PRINT_FORM_NAME_STANDARD;
			break;
		case 1:
			formName = PRINT_FORM_NAME_EXTENDED;
			break;
		case 2:
			formName = PRINT_FORM_NAME_ALL_PAYMENTS;
			break;
		}

		_form = new AssetPrintForm(context, 10480023, printFormPath, formName);

		_wareData = wareData;
		_salesData = salesData;
		_paymentData = paymentData;
		_delData = delData;
		_summaryData = summaryData;
	}

	@Override
	public Value getValueSingle(int nMacro) {
		// No single macro values are supplied, so every lookup returns null.
		return null;
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public int getTableCount() {
		// For an option outside 0–2 the count is 0, so a caller iterating by count asks for no
		// tables. getTable itself would still answer with the seven-table layout.
		switch (_option1044) {
		case 0:
		case 2:
			return 7;
		case 1:
			return 5;
		}
		return 0;
	}

	@Override
	public IPrintableReportTable getTable(int index) {
		boolean showAllPayments = _option1044 == 2;

		// In this layout index 2 is SalesCredit, which holds both credit kinds together, and there
		// is no payment table.
		if (_option1044 == 1) { // Расширенный
			switch (index) {
			case 0:
				return new FinalReportWarePrintable(_context, _wareData, true);
			case 1:
				return new FinalReportSalesPrintable(_context, _salesData,
						SalesTypes.SalesCash, _option1044);
			case 2:
				return new FinalReportSalesPrintable(_context, _salesData,
						SalesTypes.SalesCredit, _option1044);
			case 3:
				return new FinalReportDelPrintable(_context, _delData, true);
			case 4:
				return new FinalReportSummaryPrintable(_context, _summaryData,
						true);
			}
		} else { // Стандартный или с доп.колонками
			switch (index) {
			case 0:
				return new FinalReportWarePrintable(_context, _wareData, false);
			case 1:
				return new FinalReportSalesPrintable(_context, _salesData,
						SalesTypes.SalesCash, _option1044);
			case 2:
				// In the other layouts, credit sales are split by payment type into separate
				// tables at indexes 2 and 3.
				return new FinalReportSalesPrintable(_context, _salesData,
						SalesTypes.SalesCreditCash, _option1044);
			case 3:
				return new FinalReportSalesPrintable(_context, _salesData,
						SalesTypes.SalesCreditCashless, _option1044);
			case 4:
				return new FinalReportDelPrintable(_context, _delData, false);
			case 5:
				// showAllPayments is true only for option 2, which selects the six-column payment
				// layout.
				return new FinalReportPayPrintable(_context, _paymentData,
						showAllPayments);
			case 6:
				return new FinalReportSummaryPrintable(_context, _summaryData,
						false);
			}
		}
		// An index past the layout's table count returns null.
		return null;
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public String getReportCaption() {
		return null;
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
	public String getReportPriceListName() {
		return null;
	}
}
