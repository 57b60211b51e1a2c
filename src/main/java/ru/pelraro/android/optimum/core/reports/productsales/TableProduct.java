/*
 * Exposes product sales rows as both an on-screen table source and a printable report table:
 * group, code, name and stock counts for each product. Each row index is resolved through
 * ISalesReportData to an item whose getField dispatches through the Fields enum. The enum's
 * declaration order, not the Row field order, sets the columns: group, code, name, initial rest,
 * rest, sell, loaded. Column titles come from the static _context in enum initializers, so the
 * constructor must run before Fields is first touched, and later contexts do not change titles
 * already built.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class TableProduct implements ITableDataSource, IPrintableReportTable {

	protected ISalesReportData _data = null;
	/**
	 * Shared by all instances and written by each constructor, but read only once, when Fields
	 * initializes.
	 */
	private static Context _context;

	public static final class Row extends ReportItem implements IRow {
		public String group;
		public int iid;
		public String code;
		public String name;
		

		/**
		 * Stock counts for the item; rest is shown before sell even though sell is declared first
		 * here.
		 */
		public int initialRest;
		public int sell;
		public int loaded;
		public int rest;

		@Override
		public String getField(int fld) {
			return Fields.getValue(fld, this);
		}

	}

	/**
	 * The ordinal of each constant is its column index, so reordering constants reorders both
	 * screen and print columns.
	 */
	protected enum Fields {

				Groupd(_context.getString(R.string.report_sales_group),PrintableDataTypes.TypeString) {
					@Override
					public String getValue(Row item) {
						return item.group;
					}
				},
				Code(_context.getString(R.string.report_sales_code), PrintableDataTypes.TypeString) {
					@Override
					public String getValue(Row item) {
						return item.code;
					}
				},
				Name(_context.getString(R.string.report_sales_name), PrintableDataTypes.TypeString) {
					@Override
					public String getValue(Row item) {
						return item.name;
					}
				},
				/**
				 * Unlike the other count columns, this one is typed as a string for printing.
				 */
				InitialRest(_context.getString(R.string.report_sales_initial_rest), PrintableDataTypes.TypeString) {
					@Override
					public String getValue(Row item) {
						return String.valueOf(item.initialRest);
					}
				},
				Rest(_context.getString(R.string.report_sales_rest), PrintableDataTypes.TypeInteger) {
					@Override
					public String getValue(Row item) {
						return String.valueOf(item.rest);
					}
				},
				Sell(_context.getString(R.string.report_sales_sell), PrintableDataTypes.TypeInteger) {
					@Override
					public String getValue(Row item) {
						return String.valueOf(item.sell);
					}
				},
				Loaded(_context.getString(R.string.report_sales_loaded), PrintableDataTypes.TypeInteger) {
					@Override
					public String getValue(Row item) {
						return String.valueOf(item.loaded);
					}
				};

		public final String title;
		public final PrintableDataTypes type;

		public abstract String getValue(Row item);

		private Fields(String title, PrintableDataTypes type) {
			this.title = title;
			this.type = type;
		}

		/**
		 * Indices at or past seven are logged and give an empty string; for example index 4
		 * selects Rest and returns String.valueOf(row.rest).
		 */
		public static String getValue(int field, Row row) {
			String result = "";
			Fields[] fields = Fields.values();
			if (field < fields.length) {
				Fields fld = fields[field];

				result = fld.getValue(row);
			} else {
				Logger.error("TablePayment.Row", String.format(
						"There is no Field with index %d", field));
			}

			return result;
		}
	}

	public TableProduct(Context context, ISalesReportData data) {
		_data = data;
		_context = context;
	}

	public int getRowCount() {
		return _data.getItemCount();
	}

	public int getFieldCount() {
		return Fields.values().length;
	}

	public String getField(int row, int field) {
		return _data.getItem(row).getField(field);
	}

	/**
	 * Out-of-range indices are logged and return null rather than a title.
	 */
	public String getFieldHeader(int field) {
		if (field >= Fields.values().length) {
			Logger.error("TableProduct",
					String.format("Index too big %d", field));
			return null;
		}
		return Fields.values()[field].title;
	}

	@Override
	public int getColumnCount() {
		return getFieldCount();
	}

	@Override
	public PrintableDataTypes getColumnType(int column) {
		// Same bound as the header lookup; a null type is returned for columns past the last.
		if (column >= Fields.values().length) {
			Logger.error(
					"TableProduct",
					String.format("Index too big %d to retieve column type",
							column));
			return null;
		}
		return Fields.values()[column].type;
	}

	@Override
	public String getColumnHeader(int column) {
		return getFieldHeader(column);
	}

	@Override
	public Object getCell(int row, int column) {
		// Out-of-range rows yield null instead of reaching getItem.
		if (row >= _data.getItemCount()) {
			return null;
		}
		return _data.getItem(row).getField(column);
	}

	@Override
	public String getRowCaption(int index) {
		return "";
	}

}
