/*
 * Adapts VanRemainderData for printing, acting as both the printable report and its only table.
 * The constructor picks the short or full asset print form from the data's form flag and passes
 * along the data's report type id. Caption, price-list name, client, filter and single values are
 * all null, and both report dates are the current date. Column count, types, headers and cells
 * each branch on isShortForm: the short layout has 5 columns and the full one 11. A change to one
 * layout must be made at the same index in all four methods.
 */
package ru.pelraro.android.optimum.core.reports.vanremainder;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class VanRemainderReportPrintable implements IPrintableReport,
		IPrintableReportTable {

	private VanRemainderData _data;

	private Context _context;

	private final IPrintForm _form;
	private static final String PRINT_FORM_NAME = "report_van_remainder.opml";
	private static final String PRINT_FORM_NAME_SHORT = "report_van_remainder_short.opml";

	public VanRemainderReportPrintable(Context context, String fileSystemName, VanRemainderData data) {
		super();
		_data = data;
		_context = context;
		// The data's form flag is set once in its constructor, so the chosen form and the column
		// layouts cannot disagree later.
		String formName = _data.isShortForm() ? PRINT_FORM_NAME_SHORT
				: PRINT_FORM_NAME;
		_form = new AssetPrintForm(context, _data.getReportTypeID(), fileSystemName, formName);
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Date getReportStartDate() {
		// Read again on each call, so start and end give the same current date.
		return DateUtils.nowDate();
	}

	@Override
	public Date getReportEndDate() {
		return DateUtils.nowDate();
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public IPrintableReportTable getTable(int position) {
		// The position is ignored, because getTableCount reports a single table and that table is
		// this object.
		return this;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public Value getValueSingle(int index) {
		return null;
	}

	/**
	 * IPrintableReportTable
	 */
	@Override
	public int getColumnCount() {
		// These counts must match the highest case handled in getColumnType, getColumnHeader and
		// getCell.
		return _data.isShortForm() ? 5 : 11;
	}

	@Override
	public PrintableDataTypes getColumnType(int column) {
		if (_data.isShortForm()) {
			switch (column) {
			case 0:
				return PrintableDataTypes.TypeString;
			case 1:
				return PrintableDataTypes.TypeFloat;
			case 2:
				return PrintableDataTypes.TypeFloat;
			case 3:
				return PrintableDataTypes.TypeFloat;
			case 4:
				return PrintableDataTypes.TypeCurrency;
			}
		} else {
			switch (column) {
			case 0:
				return PrintableDataTypes.TypeString;
			case 1:
				return PrintableDataTypes.TypeString;
			case 2:
				return PrintableDataTypes.TypeFloat;
			case 3:
				return PrintableDataTypes.TypeFloat;
			case 4:
				return PrintableDataTypes.TypeFloat;
			case 5:
				return PrintableDataTypes.TypeFloat;
			case 6:
				return PrintableDataTypes.TypeFloat;
			case 7:
				return PrintableDataTypes.TypeCurrency;
			case 8:
				return PrintableDataTypes.TypeFloat;
			case 9:
				return PrintableDataTypes.TypeFloat;
			case 10:
				return PrintableDataTypes.TypeFloat;
			}
		}

		// A column outside the current layout is typed as a string.
		return PrintableDataTypes.TypeString;
	}

	@Override
	public String getColumnHeader(int column) {
		int id = 0;

		boolean shortForm = _data.isShortForm();

		if (shortForm) {
			switch (column) {
			case 0:
				id = R.string.PRINT_ITEM_NAME;
				break;
			case 1:
				id = R.string.PRINT_BEGIN_AMOUNTS_PCS_SHORT;
				break;
			case 2:
				id = R.string.PRINT_SOLD_PCS_SHORT;
				break;
			case 3:
				id = R.string.PRINT_CURRENT_AMOUNTS_PCS_SHORT;
				break;
			case 4:
				id = R.string.PRINT_COST;
				break;
			}
		} else {
			switch (column) {
			case 0:
				id = R.string.PRINT_ITEM_NAME;
				break;
			case 1:
				id = R.string.PRINT_MARKING_CODE;
				break;
			case 2:
				id = R.string.PRINT_REMAINDER_YESTERDAY_PCS_SHORT;
				break;
			case 3:
				id = R.string.PRINT_BEGIN_AMOUNT;
				break;
			case 4:
				id = R.string.PRINT_ADDED_TO_VAN_PCS_SHORT;
				break;
			case 5:
				id = R.string.PRINT_SOLD_PCS_SHORT;
				break;
			case 6:
				id = R.string.PRINT_CURRENT_AMOUNT_SHORT_PCS_SHORT;
				break;
			case 7:
				id = R.string.PRINT_COST;
				break;
			case 8:
				id = R.string.PRINT_CURRENT_AMOUNT_SHORT;
				break;
			case 9:
				id = R.string.PRINT_PREPACKING;
				break;
			case 10:
				id = R.string.PRINT_ADD_TO_VAN_LONG;
				break;
			}
		}

		// A column outside the current layout gives an empty header.
		return id == 0 ? "" : _context.getString(id);
	}

	@Override
	public Object getCell(int row, int column) {
		// The row must lie in 0 to getRowCount()-1, since the item comes from ArrayList.get.
		VanRemainderItem item = _data.getItem(row);
		// In the short form column 4 holds cost, printed as currency under the cost header.
		if (_data.isShortForm()) {
			switch (column) {
			case 0:
				return item.name;
			case 1:
				// Numeric fields come back as boxed Double values and name and code as String,
				// matching the float, currency and string types from getColumnType.
				return item.begin_amount;
			case 2:
				return item.sales;
			case 3:
				return item.current_amount;
			case 4:
				return item.cost;
			}
		} else {
			switch (column) {
			case 0:
				return item.name;
			case 1:
				return item.code;
			case 2:
				return item.remainder_yesterday;
			case 3:
				return item.begin_amount;
			case 4:
				return item.van_add;
			case 5:
				return item.sales;
			case 6:
				return item.current_amount;
			case 7:
				return item.cost;
			case 8:
				return item.goods_stock;
			case 9:
				return item.prepacking;
			case 10:
				return item.van_add2;
			}
		}
		// A column outside the current layout yields an empty string cell.
		return "";
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}
}
