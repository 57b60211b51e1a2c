/*
 * Shows the summary report on screen through ITableDataSource as a two-field table of parameter
 * names and values, built from the single item of FinalReportSummaryData. The rows and their order
 * follow the same extended and short layouts as FinalReportSummaryPrintable: nine rows when
 * extended mode is on, seven otherwise. getField sends field 0 to the name lookup and field 1 to
 * the value lookup, and those two lookups must keep matching row numbers.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class FinalReportSummaryTable implements ITableDataSource {

	private FinalReportSummaryData _data;
	
	public FinalReportSummaryTable(FinalReportSummaryData data) {
		
		_data = data;	
	}
	
	@Override
	public int getRowCount() {
		// Must equal the number of row cases in getParameterName and getParameterValue for the
		// current mode.
		return _data.isExtMode() ? 9 : 7;
	}

	@Override
	public String getRowCaption(int rowIndex) {
		return "";
	}

	@Override
	public String getRowCaptionHeader() {
		return "";
	}

	/**
	 * The name column already labels each row, so separate row captions are off and the caption
	 * methods return empty strings.
	 */
	@Override
	public boolean isRowCaptionUsed() {
		return false;
	}

	@Override
	public int getFieldCount() {
		return 2;
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		
		// The item is taken from the data on every call, and any field index other than 0 or 1
		// yields an empty string.
		FinalReportSummaryItem item = _data.getItem();
		String value = "";
		// NAME, VALUE

		switch (fieldIndex) {
		case 0:
			value = getParameterName(rowIndex);
			break;

		case 1:
			value = getParameterValue(item, rowIndex);
			break;
		}

		return value;	
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		
		OptimumApplication app = OptimumApplication.app();
	
		// Headers only cover the two fields reported by getFieldCount; other indices get empty
		// text.
		switch (fieldIndex) {
		case 0:
			return app.getString(R.string.IDS_NAME);
			
		case 1:
			return app.getString(R.string.IDS_VALUE);
		}	
	
		return "";
	}

	private String getParameterName(int rowIndex) {

		OptimumApplication app = OptimumApplication.app();

		// Extended mode shows deleted sales at row 3 and invoice creation time at row 8; the short
		// mode drops both and moves payments and distribution ahead of the visit counts.
		if (_data.isExtMode()) {
			switch (rowIndex) {
			case 0:
				return app.getString(R.string.IDS_OVERALL_SALES);

			case 1:
				return app.getString(R.string.IDS_CASH_SALES);

			case 2:
				return app.getString(R.string.IDS_SALES_CREDIT);

			case 3:
				return app.getString(R.string.IDS_SALES_DELETE);

			case 4:
				return app.getString(R.string.IDS_IN_CASH_AT_ALL);

			case 5:
				return app.getString(R.string.IDS_OF_VISITS_AT_ALL);

			case 6:
				return app.getString(R.string.IDS_OF_RESULT_VISITS);

			case 7:
				return app.getString(R.string.IDS_AVERAGE_DISTRIBUTION);

			case 8:
				return app.getString(R.string.IDS_NAKL_CREATE_TOTAL_TIME);

			default:
				break;
			}
		} else {
			switch (rowIndex) {
			case 0:
				return app.getString(R.string.IDS_OVERALL_SALES);

			case 1:
				return app.getString(R.string.IDS_CASH_SALES);

			case 2:
				return app.getString(R.string.IDS_SALES_CREDIT);

			case 3:
				return app.getString(R.string.IDS_PKO_ON_SUM);

			case 4:
				return app.getString(R.string.IDS_AVERAGE_DISTR);

			case 5:
				return app.getString(R.string.IDS_OF_VISITS2);

			case 6:
				return app.getString(R.string.IDS_OF_RESULT_VISITS);

			default:
				break;
			}
		}

		return "";
	}

	private String getParameterValue(FinalReportSummaryItem item, int rowIndex) {
		if (_data.isExtMode()) {
			switch (rowIndex) {
			case 0:
				return ToString.money(item.salesSumm);

			case 1:
				return ToString.money(item.salesSumCash);

			case 2:
				return ToString.money(item.salesSumCredit);

			case 3:
				return ToString.money(item.deletedSalesSum);

			// Row 4's name is IDS_IN_CASH_AT_ALL, and here it shows the printed payments sum.
			case 4:
				// Extended row 4: the cash receipts (payments) sum.
				return ToString.money(item.printedPaymentsSum);

			case 5:
				return Integer.toString(item.visitsCount);

			case 6:
				return Integer.toString(item.visitsWithOrderCount);

			case 7:
				return ToString.real(item.meanVisitDistribution);

			case 8: {
				// Splits the total invoice creation minutes into whole hours and remaining
				// minutes, so 75 gives 1 and 15, then fills the hour-minute resource text.
				int hrs = item.totalWastedTimeMinutes / 60;
				int mnts = item.totalWastedTimeMinutes % 60;
				OptimumApplication app = OptimumApplication.app();
				return String.format(app.getString(R.string.IDS_HOUR_MINUTE,
						hrs, mnts));
			}

			default:
				break;
			}
		} else {
			switch (rowIndex) {
			case 0:
				return ToString.money(item.salesSumm);

			case 1:
				return ToString.money(item.salesSumCash);

			case 2:
				return ToString.money(item.salesSumCredit);

			case 3:
				return ToString.money(item.printedPaymentsSum);

			case 4:
				return ToString.real(item.meanVisitDistribution);

			case 5:
				return Integer.toString(item.visitsCount);

			case 6:
				return Integer.toString(item.visitsWithOrderCount);

			default:
				break;
			}
		}

		return "";
	}
	
	/**
	 * Gives callers the summary data behind this table, for example to reach the same item or mode
	 * flag.
	 */
	public FinalReportSummaryData getData() {
		return _data;
	}

}
