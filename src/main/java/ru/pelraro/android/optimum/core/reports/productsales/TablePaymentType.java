/*
 * Exposes sales-by-payment-type rows both as an on-screen table source and as a printable report
 * table. Every lookup goes from a row index to an item of the shared ISalesReportData, then
 * through the Fields enum, whose declaration order fixes the column order: payment type, sold
 * count, sum. Column titles are read from the static _context when Fields is first initialized. So
 * a TablePaymentType must be constructed before any Fields or Row.getField call, and the titles
 * keep the context from that first initialization.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class TablePaymentType implements ITableDataSource, IPrintableReportTable {

	protected ISalesReportData _data = null;
	/**
	 * Static so the enum constants can read it in their initializers; each constructor call
	 * overwrites it for every instance.
	 */
	private static Context _context;

	public static final class Row extends ReportItem implements IRow {
		public String paymentType;
		public double sum;
		public int sold;

		@Override
		public String getField(int fld) {
			return Fields.getValue(fld, this);
		}

	}

	protected enum Fields {
				PaymentType(_context.getString(R.string.report_sales_payment_type), PrintableDataTypes.TypeString) {
					@Override
					public String getValue(Row item) {
						return item.paymentType;
					}
				},
				Sold(_context.getString(R.string.report_sales_sold), PrintableDataTypes.TypeInteger) {
					@Override
					public String getValue(Row item) {
						return String.valueOf(item.sold);
					}
				},
				Sum(_context.getString(R.string.report_sales_sum), PrintableDataTypes.TypeCurrency) {
					@Override
					public String getValue(Row item) {
						return RounderUtils.money(item.sum);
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
		 * Maps a column index to the enum constant at that ordinal; an index at or beyond the
		 * constant count is logged and yields an empty string. For example, field 2 picks Sum and
		 * returns RounderUtils.money(row.sum).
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

	public TablePaymentType(Context context, ISalesReportData data) {
		_data = data;
		_context = context;
	}

	public int getRowCount() {
		return _data.getItemCount();
	}

	public int getFieldCount() {
		return Fields.values().length;
	}

	/**
	 * No range check on row here, unlike getCell.
	 */
	public String getField(int row, int field) {
		return _data.getItem(row).getField(field);
	}

	/**
	 * Returns null after logging when the index is past the last column, so callers must handle a
	 * missing title.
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
		// Rows past the data return null instead of reaching getItem.
		if (row >= _data.getItemCount()) {
			return null;
		}
		return _data.getItem(row).getField(column);
	}

	@Override
	public String getRowCaption(int index) {
		// Rows in this table carry no caption.
		return "";
	}
}
