/*
 * Builds the final report shown on screen. Each instance reads an agent attribute once, uses it to
 * pick the standard or extended list of report types, and builds the date and type filter from
 * that list. It then loads every data set for the filter's dates and wraps the one matching the
 * selected type in a table. The table methods delegate to that active table and fall back to zero
 * counts or empty strings when none is set. update reruns the whole load with the filter's current
 * values.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class FinalReportView extends Report {

	/**
	 * Standard mode lists the three sales kinds separately and includes PAY, but leaves out
	 * SALES_CREDIT.
	 */
	private static FinalReportTypes[] standardTypes = new FinalReportTypes[] {
		FinalReportTypes.SUMMARY,
		FinalReportTypes.WARE,
		FinalReportTypes.SALES_CASH,
		FinalReportTypes.SALES_CREDIT_CASH,
		FinalReportTypes.SALES_CREDIT_CASHLESS,
		FinalReportTypes.DEL,
		FinalReportTypes.PAY,
	};
	
	/**
	 * Extended mode shows credit sales as the single SALES_CREDIT kind and drops PAY.
	 */
	private static FinalReportTypes[] extendedTypes = new FinalReportTypes[] {
		FinalReportTypes.SUMMARY,
		FinalReportTypes.WARE,
		FinalReportTypes.SALES_CASH,
		FinalReportTypes.SALES_CREDIT,
		FinalReportTypes.DEL,
	};
	
	private FinalReportFilter _filter;

	private FinalReportWareData _wareData;
	private FinalReportSalesData _salesData;
	private FinalReportPayData _paymentData;
	private FinalReportDelData _delData;
	private FinalReportSummaryData _summaryData;
	/**
	 * Read during field initialisation, before the constructor body runs. Elsewhere 1 means
	 * extended mode and 2 means all payments are shown; any other value sets neither flag.
	 */
	private int _option1044 = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_FINAL_PRESALE);
	private FinalReportTypes[] _reportTypes;
	
	/**
	 * Stays null until loadData picks a table, and is reset to null when the selected type matches
	 * no case.
	 */
	private ITableDataSource _activeTable = null;

	public FinalReportView() {
		// option value 1 selects the extended report mode
		_reportTypes = (_option1044 == 1 ? extendedTypes : standardTypes);
				
		// The filter must exist before loadData, because loadData reads both dates and the
		// selected type from it.
		createFilter();
		loadData();
	}

	@Override
	public boolean isPrintable() {
		
		return true;
	}

	@Override
	public IPrintableReport getPrintable() {
		Date startDate = _filter.getReportStartDate();
		Date endDate = _filter.getReportEndDate();
		
		// Passes all five data sets, so the printout is not limited to the type selected on
		// screen.
		return new FinalReportPrintable(
				getReportCaption(), 
				_option1044,
				startDate, endDate, 
				_wareData, _salesData, _paymentData, _delData, _summaryData);
		
	}
	
	@Override
	public int getRowCount() {
		return (_activeTable != null ? _activeTable.getRowCount() : 0);
	}

	@Override
	public int getFieldCount() {
		return (_activeTable != null ? _activeTable.getFieldCount() : 0);
	}
	
	@Override
	public String getField(int rowIndex, int fieldIndex) {
		return (_activeTable != null ? _activeTable.getField(rowIndex, fieldIndex) : "");
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		// Out-of-range indices give an empty string. With no active table getFieldCount is 0, so
		// every index counts as out of range.
		return (fieldIndex < 0 || fieldIndex > getFieldCount() - 1 ? "" : 
			(_activeTable != null ? _activeTable.getFieldHeader(fieldIndex) : ""));
	}

	@Override
	public String getRowCaption(int rowIndex) {
		return (rowIndex < 0 || rowIndex > getRowCount() - 1 ? "" : 
			(_activeTable != null ? _activeTable.getRowCaption(rowIndex) : ""));
	}

	@Override
	public boolean isRowCaptionUsed() {
		return (_activeTable != null ? _activeTable.isRowCaptionUsed() : false);
	}
	
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_FINAL;
	}

	@Override 
	public String getReportCaption() {
		return OptimumApplication.app().getString(R.string.REPORT_FINAL);						
	}

	@Override
	public CompositeFilter getFilter() {
		return _filter;
	}

	@Override
	public void update() {
		loadData();
		
	}

	private void createFilter() {
		FinalReportFilter.Parameters p = new FinalReportFilter.Parameters();
		p.reportStartDateCaption = OptimumApplication.app().
				getString(R.string.custom_report_date_filter);
		p.reportEndDateCaption = OptimumApplication.app().
				getString(R.string.custom_report_date_filter);
		p.reportTypeCaption = OptimumApplication.app().
				getString(R.string.custom_report_type_filter);
		p.types = _reportTypes;
		
		_filter = new FinalReportFilter(p);
	}
	
	private void loadData() {
		Date startDate = _filter.getReportStartDate();
		Date endDate = _filter.getReportEndDate();
		
		
		// Example: option 1 gives extMode true and showAllPayments false, option 2 the reverse,
		// and 0 leaves both false.
		boolean extMode = (_option1044 == 1);
		boolean showAllPayments = (_option1044 == 2);
		
		_wareData = new FinalReportWareData(startDate, endDate, extMode);
		_salesData = new FinalReportSalesData(startDate, endDate, showAllPayments);
		_paymentData = new FinalReportPayData(startDate, endDate, showAllPayments);
		_delData = new FinalReportDelData(startDate, endDate);
		// Built last because it takes the four other data sets as input.
		_summaryData = new FinalReportSummaryData(startDate, endDate, extMode, 
				_wareData, _salesData, _paymentData, _delData);
		
		FinalReportTypes active = _filter.getReportType();

		switch (active) {
			case WARE:
				_activeTable = new FinalReportWareTable(_wareData, extMode);
				break;
			case DEL:
				_activeTable = new FinalReportDelTable(_delData, extMode);
				break;
			case PAY:
				_activeTable = new FinalReportPayTable(_paymentData);
				break;
			case SUMMARY:
				_activeTable = new FinalReportSummaryTable(_summaryData);
				break;
			case SALES_CASH:
				// All sales kinds share one sales data set; the SalesTypes value picks which slice
				// is shown, and the raw option is passed on as well.
				_activeTable = new FinalReportSalesTable(_salesData, SalesTypes.SalesCash, _option1044);
				break;
			case SALES_CREDIT_CASH:
				_activeTable = new FinalReportSalesTable(_salesData, SalesTypes.SalesCreditCash, _option1044);
				break;
			case SALES_CREDIT_CASHLESS:
				_activeTable = new FinalReportSalesTable(_salesData, SalesTypes.SalesCreditCashless, _option1044);
				break;
			case SALES_CREDIT:
				_activeTable = new FinalReportSalesTable(_salesData, SalesTypes.SalesCredit, _option1044);
				break;
			default:
				_activeTable = null;
				break;
		}
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		// Always taken from the summary, whatever type is active.
		return _summaryData.getReportData();
	}

	public int getNumOfStringsInItem() {
		// Requires an active table; unlike getRowCount there is no fallback for null here.
		return _activeTable.getRowCount();
	}
}
