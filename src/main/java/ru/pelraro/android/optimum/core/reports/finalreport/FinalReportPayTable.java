/*
 * Serves the same payment rows to an on-screen table through ITableDataSource, with five fields,
 * or six in all-payments mode. Field positions are fixed numbers here rather than column ids. Both
 * getField and getFieldHeader branch on the mode flag read from the data object, so values and
 * headers stay aligned only while the two switches list fields in the same order. Unlike the
 * printable form, the client comes before the date here.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class FinalReportPayTable implements ITableDataSource {

	private FinalReportPayData _data;
	private Context _context; // для доступа к ресурсам

	public FinalReportPayTable(Context ctx, FinalReportPayData data) {
		_data = data;
		_context = ctx;
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() {
		// The sixth field is the shipping type, inserted at index 4, which moves the sum from
		// index 4 to 5.
		return _data.isShowAllPayments() ? 6 : 5;
	}

	@Override
	public String getField(int rowIndex, int fieldIndex) {
		FinalReportPayDocItem item = _data.getItem(rowIndex);
		if (_data.isShowAllPayments()) {
			switch (fieldIndex) {
			case 0:
				return item.orMasterNumber;
			case 1:
				return item.orNumber;
			case 2:
				Person p = Persons.getClient(item.clientID);
				// A client id with no matching person shows as an empty string.
				return p!=null?p.name():"";
			case 3:
				return ToString.dateTimeShort(item.orDate);
			case 4:
				return item.shippingType;
			case 5:
				// The sum is returned as formatted money text rather than a raw double.
				return RounderUtils.money(item.orItemsSum);
			}
		} else {
			switch (fieldIndex) {
			case 0:
				return item.orMasterNumber;
			case 1:
				return item.orNumber;
			case 2:
				Person p = Persons.getClient(item.clientID);
				return p!=null?p.name():"";
			case 3:
				return ToString.dateTimeShort(item.orDate);
			case 4:
				return RounderUtils.money(item.orItemsSum);
			}
		}

		// A field index outside the current mode's range falls through both switches and yields an
		// empty string.
		return "";
	}

	@Override
	public String getFieldHeader(int fieldIndex) {
		if (_data.isShowAllPayments()) {
			switch (fieldIndex) {
			case 0:
				return _context.getString(R.string.IDS_PAYED_DOC_SHORT);
			case 1:
				return _context.getString(R.string.IDS_DOC_NUMBER);
			case 2:
				return _context.getString(R.string.IDS_POINT);
			case 3:
				return _context.getString(R.string.IDS_DATE_TIME);
			case 4:
				return _context.getString(R.string.IDS_SHIPPING_TYPE);
			case 5:
				return _context.getString(R.string.IDS_SUM);
			}
		} else {
			switch (fieldIndex) {
			case 0:
				return _context.getString(R.string.IDS_PAYED_DOC_SHORT);
			case 1:
				return _context.getString(R.string.IDS_DOC_NUMBER);
			case 2:
				return _context.getString(R.string.IDS_POINT);
			case 3:
				return _context.getString(R.string.IDS_DATE_TIME);
			case 4:
				return _context.getString(R.string.IDS_SUM);
			}
		}

		return "";
	}

	@Override
	public String getRowCaption(int rowIndex) {
		// Rows have no caption.
		return "";
	}

}
