/*
 * Backs the final report screen and its printout. The constructor reads getOption1044 into two
 * flags, extended mode and show-all-payments, which are passed to the data objects built here.
 * loadData reads a date period and a report type from a Bundle and keeps one table source for that
 * type in _activeTable. The ITableDataSource methods delegate to that source and fall back to zero
 * or empty strings when it is null. getPrintable ignores the active table and builds all five data
 * sets for the full printed report.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class FinalReportView extends Report {
	private Context _context;
	/**
	 * Both flags come from the same option: 1 sets _extMode, 2 sets _showAllPayments, and any
	 * other value leaves both false.
	 */
	private boolean _extMode;
	private boolean _showAllPayments;
	private ITableDataSource _activeTable = null;
	
	public FinalReportView(Context context, Bundle params){		
		_context = context;
		_extMode = (getOption1044() == 1);
		_showAllPayments = (getOption1044() == 2);
		// Data loads during construction, so the view has rows as soon as it exists.
		loadData(params);
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.core.reports.Report#isPrintable()
	 */
	@Override
	public boolean isPrintable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.core.reports.Report#getReportType()
	 */
	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_FINAL;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.core.reports.Report#getPrintable(android.os.Bundle)
	 */
	@Override
	public IPrintableReport getPrintable(Bundle bundle) {
		// A missing period leaves both dates null, and that null is passed on to every data
		// constructor below.
		DatePeriod  dp = null;
		
		if(bundle.containsKey("key_date_period"))
			dp = (DatePeriod) bundle.getSerializable("key_date_period");
		
		Date dateFrom = dp != null ? dp.getStart() : null;
		Date dateTo = dp != null ? dp.getEnd() : null;
		
		FinalReportSalesData salesData = 
				new FinalReportSalesData(dateFrom, dateTo, _showAllPayments);
		FinalReportWareData wareData = 
				new FinalReportWareData(dateFrom, dateTo, _extMode);
		FinalReportDelData delData = 
				new FinalReportDelData(dateFrom, dateTo);
		FinalReportPayData payData =  
				new FinalReportPayData(dateFrom, dateTo, _showAllPayments);
		// The summary receives the four data sets built just above, together with the dates and
		// the extended-mode flag.
		FinalReportSummaryData summaryData = 
				new FinalReportSummaryData(dateFrom, dateTo,
						_extMode, wareData, salesData, payData, delData);
		// The printable gets the raw option value, not only the two flags derived from it.
		return new FinalReportPrintable(
				_context, _context.getString(R.string.REPORT_FINAL), getOption1044(), dateFrom, dateTo, 
				wareData, salesData, payData, delData, summaryData);
	}	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Bundle bundle){
		// Each update rebuilds the active table from scratch and queries again for the new period
		// or type.
		loadData(bundle);
	}
	
	private void loadData(Bundle bundle){
		DatePeriod  dp = null;
		
		if(bundle.containsKey("key_date_period"))
			dp = (DatePeriod) bundle.getSerializable("key_date_period");
		
		Date dateFrom = dp != null ? dp.getStart() : null;
		Date dateTo = dp != null ? dp.getEnd() : null;
		
		// key_type is used as an index into FinalReportTypes.values(), so it must lie between 0
		// and 7; a value of 3, for example, selects SUMMARY.
		final int type = bundle.getInt("key_type", -1);
		switch (FinalReportTypes.values()[type]) {
		case WARE:
			FinalReportWareData wareData = 
					new FinalReportWareData(dateFrom, dateTo, _extMode);
			_activeTable = new FinalReportWareTable(_context, wareData, _extMode);
			break;
		case DEL:
			FinalReportDelData delData = 
					new FinalReportDelData(dateFrom, dateTo);
			_activeTable = new FinalReportDelTable(_context, delData, _extMode);
			break;
		case PAY:
			FinalReportPayData payData =  
					new FinalReportPayData(dateFrom, dateTo, _showAllPayments);
			_activeTable = new FinalReportPayTable(_context, payData);
			break;
		case SUMMARY:
			// The summary case builds its own sales, ware, deleted and payment data for the same
			// period, separate from any table built earlier.
			FinalReportSalesData salesData = 
					new FinalReportSalesData(dateFrom, dateTo, _showAllPayments);
			FinalReportWareData wareData2 = 
					new FinalReportWareData(dateFrom, dateTo, _extMode);
			FinalReportDelData delData2 =
					new FinalReportDelData(dateFrom, dateTo);
			FinalReportPayData payData2 =  
					new FinalReportPayData(dateFrom, dateTo, _showAllPayments);
			FinalReportSummaryData summaryData = 
					new FinalReportSummaryData(dateFrom, dateTo,
							_extMode, wareData2, salesData, payData2, delData2);
			_activeTable = new FinalReportSummaryTable(_context, summaryData);
			break;
		case SALES_CASH:
			// The four sales cases share one data shape and differ only in the SalesTypes value
			// handed to the table.
			_activeTable = new FinalReportSalesTable(_context, 
					new FinalReportSalesData(dateFrom, dateTo, _showAllPayments),
					SalesTypes.SalesCash, getOption1044());
			break;
		case SALES_CREDIT_CASH:
			_activeTable = new FinalReportSalesTable(_context, 
					new FinalReportSalesData(dateFrom, dateTo, _showAllPayments),
					SalesTypes.SalesCreditCash, getOption1044());
			break;
		case SALES_CREDIT_CASHLESS:
			_activeTable = new FinalReportSalesTable(_context, 
					new FinalReportSalesData(dateFrom, dateTo, _showAllPayments),
					SalesTypes.SalesCreditCashless, getOption1044());
			break;
		case SALES_CREDIT:
			_activeTable = new FinalReportSalesTable(_context, 
					new FinalReportSalesData(dateFrom, dateTo, _showAllPayments),
					SalesTypes.SalesCredit, getOption1044());
			break;
		default:
			_activeTable = null;
			break;
		}
	}

	@Override
	public int getRowCount() {
		return _activeTable != null ? _activeTable.getRowCount() : 0;
	}

	@Override
	public int getFieldCount() {
		return _activeTable != null ? _activeTable.getFieldCount() : 0;
	}

	@Override
	public String getField(int row, int column) {
		return _activeTable != null ? _activeTable.getField(row, column) : "";
	}

	@Override
	public String getFieldHeader(int column) {
		// getFieldCount returns 0 when there is no active table, so every column is out of range
		// and the header is empty.
		if(column<0 || column > (getFieldCount()-1))
			return "";
		return _activeTable != null ?
				_activeTable.getFieldHeader(column) : "";
	}

	@Override
	public String getRowCaption(int row) {
		// The same range guard applies to rows: with seven rows, only 0 to 6 reach the table.
		if(row<0 || row > (getRowCount()-1))
			return "";
		return _activeTable != null ?
				_activeTable.getRowCaption(row) : "";
	}

}
