/*
 * Prints the final report's summary as a two-column table of names and values. Both columns are
 * strings, so every value is formatted here and not by the printer. The data's extended-mode flag
 * sets both the row count and the row layout: nine rows in extended mode, seven otherwise. For
 * each cell, getCellValue fetches the single summary item and passes the row to getParameterName
 * or getParameterValue, whose row numbers must agree with each other and with getRowCount.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;
import ru.pelraro.android.optimum.printing.report.PrintableReportColumn;

public class FinalReportSummaryPrintable extends AbstractReportPrintableTable {
	private static final int NAME = 0;
	private static final int VALUE = 1;

	/**
	 * The column ids are also the switch keys in getCellValue, so NAME and VALUE must stay
	 * distinct.
	 */
	private static final PrintableReportColumn[] columns = {
		new PrintableReportColumn (NAME, R.string.IDS_NAME, PrintableDataTypes.TypeString),
		new PrintableReportColumn (VALUE, R.string.IDS_VALUE, PrintableDataTypes.TypeString),
	};
	
	private FinalReportSummaryData _data;
	/**
	 * Used to resolve each row's label string and the hour-minute format.
	 */
	private Context _context;
	
	public FinalReportSummaryPrintable(Context context, FinalReportSummaryData data, boolean extMode) {
		super(context, columns);
		_data = data;
		_context = context;
	}

	@Override
	public int getRowCount() {
		// These counts equal the number of cases in each branch below, so adding a row means
		// changing this line, both name switches and both value switches.
		return _data.isExtMode() ? 9 : 7;
	}

	@Override
	protected Object getCellValue(int row, int column) {
		// The summary has one item, and the row alone decides which metric of it is shown.
		FinalReportSummaryItem item = _data.getItem();
		switch (column) {
		case NAME:
			return getParameterName(row);			
		case VALUE:
			return getParameterValue(item, row);			
		}
		// Reached only for a column id other than NAME and VALUE, which yields an empty cell.
		return "";
	}

	/**
	 * The two label orders differ: extended mode adds deleted sales at row 3 and a time total at
	 * row 8, and moves mean distribution after the visit counts.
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

	/**
	 * Money sums go through RounderUtils.money, counts through Integer.toString and the mean
	 * distribution through ToString.amount, each kept at the same row as its label.
	 */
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
				// Whole minutes are split into hours and a remainder, so 135 minutes gives 2 hours
				// and 15 minutes, and 45 gives 0 and 45.
				int hours = item.totalWastedTimeMinutes/60;
				int minutes = item.totalWastedTimeMinutes%60;
		        // Context.getString with arguments fills the IDS_HOUR_MINUTE resource with hours
		        // first, then minutes.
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
				// Standard mode has no deleted-sales row, so payments sit at row 3 here, one row
				// earlier than in extended mode.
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
}
