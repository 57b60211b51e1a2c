/*
 * Supplies the summary report to the print table framework as two string columns, a parameter name
 * and its value, over the single FinalReportSummaryItem held by FinalReportSummaryData. The row
 * set follows the data's extended-mode flag: nine rows including deleted sales and total invoice
 * creation time, or seven rows otherwise. getCellValue routes by column ID to a name lookup and a
 * value lookup that share one row numbering, so the two switches must change together.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.reports.AbstractReportPrintableTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;
import ru.pelraro.android.optimum.ui.reports.PrintableReportColumn;

public class FinalReportSummaryPrintable extends AbstractReportPrintableTable {

	private static final int NAME = 0;
	private static final int VALUE = 1;

	/**
	 * The column IDs NAME and VALUE are what getCellValue switches on. Both columns print as
	 * strings, with headers taken from string resources.
	 */
	private static final PrintableReportColumn columns[] = {
			new PrintableReportColumn(NAME, R.string.IDS_NAME,
					PrintableDataTypes.TypeString),
			new PrintableReportColumn(VALUE, R.string.IDS_VALUE,
					PrintableDataTypes.TypeString) };

	private FinalReportSummaryData _data;

	public FinalReportSummaryPrintable(FinalReportSummaryData data,
			boolean extMode) {
		super(columns);

		_data = data;
	}

	@Override
	public int getRowCount() {
		// The counts equal the cases in getParameterName and getParameterValue for each mode; any
		// index beyond them yields empty text.
		return _data.isExtMode() ? 9 : 7;
	}

	@Override
	protected Object getCellValue(int rowIndex, int columnID) {
		FinalReportSummaryItem item = _data.getItem();
		String value = "";
		// NAME, VALUE

		switch (columnID) {
		case NAME:
			value = getParameterName(rowIndex);
			break;

		case VALUE:
			value = getParameterValue(item, rowIndex);
			break;

		}

		return value;
	}

	private String getParameterName(int rowIndex) {

		OptimumApplication app = OptimumApplication.app();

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
			// The short layout puts payments at row 3 and distribution at row 4, ahead of the
			// visit counts, unlike the extended order.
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

			case 4:
				// Row 4 in extended mode: the cash receipts (payments) sum.
				return ToString.money(item.printedPaymentsSum);

			case 5:
				return Integer.toString(item.visitsCount);

			case 6:
				return Integer.toString(item.visitsWithOrderCount);

			case 7:
				return ToString.real(item.meanVisitDistribution);

			case 8: {
				// Total minutes are split into hours and remainder, so 135 gives 2 and 15.
				// getString then places these into the hour-minute resource text.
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
			// Rows here must line up with the short-mode names in getParameterName: payments sum
			// at 3, distribution at 4, visit counts at 5 and 6.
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
}
