/*
 * Supplies the final report's summary metrics to the on-screen table interface, one metric per row
 * as a label and a value. The data's extended-mode flag picks the layout, nine rows when set and
 * seven when not, and each row index must mean the same metric in getParameterName and
 * getParameterValue. The switch blocks match those in FinalReportSummaryPrintable case for case,
 * so a change to the row layout has to be made in both files.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class FinalReportSummaryTable implements ITableDataSource {

	public FinalReportSummaryTable(Context context, FinalReportSummaryData data){
		_data = data;
		_context = context;
	}
	
	@Override
	public int getRowCount() {		
		// Must equal the number of cases handled in the matching branch of each switch below.
		return _data.isExtMode() ? 9 : 7;
	}

	@Override
	public int getFieldCount() {
		// Two columns, label and value, which are the only columns getFieldHeader and getField
		// answer for.
		return 2;
	}

	@Override
	public String getField(int row, int column) {
		FinalReportSummaryItem item = _data.getItem();
		switch (column) {
		case 0:			
			return getParameterName(row);			
		case 1:			
			return getParameterValue(item, row);			
		}
		// Any column other than 0 or 1 gives an empty cell instead of an error.
		return "";
	}
	
	@Override
	public String getFieldHeader(int column) {
		switch (column) {
		case 0:			
			return _context.getString(R.string.IDS_NAME);			
		case 1:			
			return _context.getString(R.string.IDS_VALUE);			
		}
		return "";
	}
	
	@Override
	public String getRowCaption(int row) {
		// Rows carry no captions because the label is already in column 0.
		return "";
	}
	
	/**
	 * Extended mode inserts deleted sales at row 3 and a time total at row 8, which moves payments
	 * to row 4 and mean distribution to row 7.
	 */
	private String getParameterName(int row) {
		if(_data.isExtMode()){
			switch (row) {
			case 0:
				return _context.getString(R.string.IDS_OVERALL_SALES);
			case 1:
				return _context.getString(R.string.IDS_CASH_SALES);
			case 2:
				return _context.getString(R.string.IDS_SALES_CREDIT);
			case 3:
				return _context.getString(R.string.IDS_SALES_DELETE);
			case 4:
				return _context.getString(R.string.IDS_IN_CASH_AT_ALL);
			case 5:
				return _context.getString(R.string.IDS_OF_VISITS_AT_ALL);
			case 6:
				return _context.getString(R.string.IDS_OF_RESULT_VISITS);
			case 7:
				return _context.getString(R.string.IDS_AVERAGE_DISTRIBUTION);
			case 8:
				return _context.getString(R.string.IDS_NAKL_CREATE_TOTAL_TIME);
			default:
				return "";
			}
		}
		else{
			switch (row) {
				case 0:
					return _context.getString(R.string.IDS_OVERALL_SALES);
				case 1:
					return _context.getString(R.string.IDS_CASH_SALES);
				case 2:
					return _context.getString(R.string.IDS_SALES_CREDIT);
				case 3:
					return _context.getString(R.string.IDS_PKO_ON_SUM);
				case 4:
					return _context.getString(R.string.IDS_AVERAGE_DISTR);
				case 5:
					return _context.getString(R.string.IDS_OF_VISITS2);
				case 6:
					return _context.getString(R.string.IDS_OF_RESULT_VISITS);
				default:
					return "";
				}
		}
	}
	

	private String getParameterValue(FinalReportSummaryItem item, int row) {
		if(_data.isExtMode()){
			switch (row) {
			case 0:
				return RounderUtils.money(item.salesSumm);
			case 1:
				return RounderUtils.money(item.salesSumCash);
			case 2:
				return RounderUtils.money(item.salesSumCredit);
			case 3:
				return RounderUtils.money(item.deletedSalesSum);
			case 4:
				// Row 4: the cash receipts (payments) sum.
				return RounderUtils.money(item.printedPaymentsSum);
			case 5:
				return Integer.toString(item.visitsCount);
			case 6:
				return Integer.toString(item.visitsWithOrderCount);
			case 7:
				return ToString.amount(item.meanVisitDistribution);
			case 8:
				// 135 minutes becomes 2 hours and 15 minutes, and for a non-negative total the
				// remainder stays below 60.
				int hours = item.totalWastedTimeMinutes/60;
				int minutes = item.totalWastedTimeMinutes%60;
		        return String.format(_context.getString(R.string.IDS_HOUR_MINUTE, hours, minutes));
			default:
				return "";
			}
		}
		else{
			switch (row) {
			case 0:
				return RounderUtils.money(item.salesSumm);
			case 1:
				return RounderUtils.money(item.salesSumCash);
			case 2:
				return RounderUtils.money(item.salesSumCredit);
			case 3:
				return RounderUtils.money(item.printedPaymentsSum);
			case 4:
				return ToString.amount(item.meanVisitDistribution);
			case 5:
				return Integer.toString(item.visitsCount);                         
			case 6:
				return Integer.toString(item.visitsWithOrderCount);				
			default:
				return "";			
			}
		}
	}
	
	/**
	 * Gives callers the data object the rows are read from, including its extended-mode flag.
	 */
	public FinalReportSummaryData getData(){
		return _data;
	}
	
	/**
	 * Set once in the constructor and never reloaded, so the table shows the data as it was when
	 * it was built.
	 */
	private FinalReportSummaryData _data;
	private Context _context;	
}
