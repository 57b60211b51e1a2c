/*
 * Adapts a list of item amount rows into a single-table printable report with four columns: the
 * item name, the piece amount, and that amount converted into two larger units. The constructor
 * resolves localized headers, fixes the column types and binds a print form asset. The report side
 * returns this same object as its only table, and the table side reads each cell straight from the
 * row list. Both report dates are the current date, and the filter, client, caption, price list
 * and single values are all null.
 */
package ru.pelraro.android.optimum.ui.reports.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class ItemAmountsReportPrintable implements IPrintableReport, IPrintableReportTable {
	
	/**
	 * Header captions indexed by column, in the same order as _types and the cases in getCell.
	 */
	private final String[] _columns;
	private final PrintableDataTypes[] _types;
	private final IPrintForm _form;
	private final ArrayList<ItemAmountsReportItem> _items;
	
	private static final String PRINT_FORM_NAME = "report_item_amount.opml";
	
	public ItemAmountsReportPrintable(ArrayList<ItemAmountsReportItem> items) {
		Context context = OptimumApplication.app();
		_columns = new String[] { context.getString(R.string.report_rest_product_name),
				context.getString(R.string.report_rest_pcs), 
				context.getString(R.string.report_rest_packs),
				context.getString(R.string.report_rest_pallet) };
		_types = new PrintableDataTypes[] { PrintableDataTypes.TypeString, 
				PrintableDataTypes.TypeFloat, PrintableDataTypes.TypeFloat,
				PrintableDataTypes.TypeFloat };
		// The form is built with id -1 and a null second argument, and is identified only by the
		// asset file name in PRINT_FORM_NAME.
		_form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);
		// A null list becomes an empty one, so row counts and cell lookups never need a null
		// check.
		if (items == null)
			_items = new ArrayList<ItemAmountsReportItem>();
		else
			_items = items;
	}

	@Override
	public IFilter getFilter() {
		return null;
	}

	@Override
	public Date getReportEndDate() {
		return DateUtil.nowDate();
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Date getReportStartDate() {
		return DateUtil.nowDate();
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public PrintableDataTypes getColumnType(int colIndex) {
		if (colIndex < _types.length)
			return _types[colIndex];
		return null;
	}

	@Override
	public String getColumnHeader(int colIndex) {
		if (colIndex < _columns.length)
			return _columns[colIndex];
		return null;
	}

	@Override
	public Object getCell(int rowIndex, int colIndex) {
		// Rows past the end, or at -1, fall through to an empty string rather than failing.
		if (rowIndex < _items.size() && rowIndex != -1) {
			ItemAmountsReportItem item = _items.get(rowIndex);
			switch (colIndex) {
			case 0:
				return item.itemName;
			case 1:
				return item.vanAmount;
			case 2:
				// Divides the piece amount by the rate and formats the result, e.g. vanAmount 24
				// with rate2 6 gives 4. A rate of zero or less returns the raw piece amount
				// unformatted instead of dividing.
				if (item.rate2 > 0) {
					double amount = item.vanAmount / item.rate2;
					return ToString.amount(amount);
				} else
					return item.vanAmount;
			case 3:
				// Same conversion using rate3, e.g. 240 pieces with rate3 120 gives 2.
				if (item.rate3 > 0) {
					double amount = item.vanAmount / item.rate3;
					return ToString.amount(amount);
				} else
					return item.vanAmount;
			}
		}
		return "";
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public Value getValueSingle(int insertId) {
		return null;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int tableId) {
		// Any tableId yields this object, which matches the table count of one above.
		return this;
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	/**
	 * Plain row holder filled by the caller; rate2 and rate3 are the divisors that turn vanAmount
	 * into the third and fourth column values.
	 */
	public static class ItemAmountsReportItem {
		public String itemName;
		public double vanAmount;
		public double rate2;
		public double rate3;
	}

}
