/*
 * Defines the report's columns as enum constants, each with a title string resource, a printable
 * type and its own way of formatting a Row value. Declaration order is the column index: 0 Title,
 * 1 Sold, 2 Refund, 3 Sum, 4 ByDate. TableData and Row.getField rely on that index.
 */
package ru.pelraro.android.optimum.core.reports.salessummary;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

enum Fields {

	Title(
			R.string.report_sales_summary_title, 
			PrintableDataTypes.TypeString) {

		@Override
		public String getValue(Row row) {
			return row.name;
		}
	},

	Sold(
			R.string.report_sales_summary_sold, 
			PrintableDataTypes.TypeFloat) {

		@Override
		public String getValue(Row row) {
			return ToString.amount(row.sold);
		}
	},

	Refund(
			R.string.report_sales_summary_refund, 
			PrintableDataTypes.TypeFloat) {

		@Override
		public String getValue(Row row) {
			return ToString.amount(row.refund);
		}
	},

	Sum(
			R.string.report_sales_summary_sum,
			PrintableDataTypes.TypeFloat) {

		@Override
		public String getValue(Row row) {
			// Sum is formatted as money, unlike the two quantity columns.
			return RounderUtils.money(row.sum);
		}
	},

	ByDate(
			R.string.report_sales_summary_by_date,
			PrintableDataTypes.TypeString) {

		@Override
		public String getValue(Row row) {
			// Returns the per-date sold lines, which Row joins with "<br/>".
			return row.getByDate();
		}
	}
	;

	private final int titleResId;
	private final PrintableDataTypes type;

	Fields(int titleResId, PrintableDataTypes type) {
		this.titleResId = titleResId;
		this.type = type;
	}

	public abstract String getValue(Row row);
	public String getTitle(Context context) {
		return context.getString(titleResId);
	}
	public PrintableDataTypes getType() {
		return type;
	}

	/**
	 * @param columnIndex index of the field
	 * @param row report row
	 * @return value of the field, or an empty string for an unknown index
	 */
	public static String getValue(int columnIndex, Row row) {
		String result = "";
		Fields[] types = Fields.values();
		// Only the upper bound is checked; an index of 5 or more returns "" after logging.
		if (columnIndex < types.length) {
			result = types[columnIndex].getValue(row);
		} else {
			Logger.error("TablePayment.Row", String.format("There is no Field with index %d", columnIndex));
		}
		return result;
	}
}
