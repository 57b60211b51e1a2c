/*
 * Adapts loaded payment report data to a generic table of text cells with no row captions. The row
 * count and the rows come from the FinalReportPayData item list. The column set depends on its
 * show-all-payments flag, which adds a shipping type column at index 4 and moves the sum to index
 * 5. getField and getFieldHeader must agree column by column, so a change to one switch needs the
 * same change in the other.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class FinalReportPayTable implements ITableDataSource {

	private FinalReportPayData _data;

	public FinalReportPayTable(FinalReportPayData data) {
		_data = data;

	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public String getRowCaptionHeader() {
		return "";
	}

	@Override
	public String getRowCaption(int index) {
		return "";
	}

	@Override
	public boolean isRowCaptionUsed() {
		return false;
	}

	@Override
	public int getFieldCount() {
		// Six columns with shipping type and five without. Any col outside this range falls
		// through both the field and header switches to an empty string.
		return _data.isShowAllPayments() ? 6 : 5;
	}

	@Override
	public String getField(int row, int col) {

		FinalReportPayDocItem item = _data.getItem(row);

		if (_data.isShowAllPayments()) {

			switch (col) {
			case 0:
				return item.orMasterNumber;

			case 1:
				return item.orNumber;

			case 2:
				// A client id with no known person shows as an empty cell rather than failing.
				Person client = Persons.getClient(item.clientID);
				return client != null ? client.getShortName() : "";

			case 3:
				return ToString.dateShortTime(item.orDate);

			case 4:
				return item.shippingType;

			case 5:
				return ToString.money(item.orItemsSum);

			}

		} else {
			switch (col) {
			case 0:
				return item.orMasterNumber;

			case 1:
				return item.orNumber;

			case 2:
				Person client = Persons.getClient(item.clientID);
				return client != null ? client.getShortName() : "";

			case 3:
				return ToString.dateShortTime(item.orDate);

			case 4:
				// Without the shipping column, the sum sits at index 4.
				return ToString.money(item.orItemsSum);

			}

		}

		return "";
	}

	@Override
	public String getFieldHeader(int col) {

		OptimumApplication app = OptimumApplication.app();

		if (_data.isShowAllPayments()) {

			switch (col) {
			case 0:
				return app.getString(R.string.IDS_PAYED_DOC_SHORT);

			case 1:
				return app.getString(R.string.IDS_DOC_NUMBER);

			case 2:
				return app.getString(R.string.IDS_POINT);

			case 3:
				return app.getString(R.string.IDS_DATE_TIME);

			case 4:
				return app.getString(R.string.IDS_SHIPPING_TYPE);

			case 5:
				return app.getString(R.string.IDS_SUM);
			}

		} else {

			switch (col) {
			case 0:
				return app.getString(R.string.IDS_PAYED_DOC_SHORT);

			case 1:
				return app.getString(R.string.IDS_DOC_NUMBER);

			case 2:
				return app.getString(R.string.IDS_POINT);

			case 3:
				return app.getString(R.string.IDS_DATE_TIME);

			case 4:
				return app.getString(R.string.IDS_SUM);
			}

		}

		return "";
	}

}
