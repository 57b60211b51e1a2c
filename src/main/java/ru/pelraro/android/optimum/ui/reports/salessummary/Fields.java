/*
 * Defines the sales summary columns as enum constants whose declaration order is the column index.
 * Each constant carries a localized header, a print type and a way to format a Row value for
 * display. Headers are read from the application's resources when the enum is first used, so the
 * application must exist by then.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

enum Fields {
	Title(OptimumApplication.app().getString(R.string.report_sales_summary_title), PrintableDataTypes.TypeString) {
		@Override
		public String getValue(Row row) {
			return row.name;
		}
	},
	Sold(OptimumApplication.app().getString(R.string.report_sales_summary_sold), PrintableDataTypes.TypeFloat) {
		@Override
		public String getValue(Row row) {
			// Formats the converted quantity with amount formatting; Sum below uses money
			// formatting instead.
			return ToString.amount(row.sold);
		}
	},
	Refund(OptimumApplication.app().getString(R.string.report_sales_summary_refund), PrintableDataTypes.TypeFloat) {
		@Override
		public String getValue(Row row) {
			return ToString.amount(row.refund);
		}
	},
	Sum(OptimumApplication.app().getString(R.string.report_sales_summary_sum), PrintableDataTypes.TypeFloat) {
		@Override
		public String getValue(Row row) {
			return ToString.money(row.sum);
		}
	},
	ByDate(OptimumApplication.app().getString(R.string.report_sales_summary_by_date), PrintableDataTypes.TypeString) {
		@Override
		public String getValue(Row row) {
			return row.getByDate();
		}
	};

	public final String title;
	public final PrintableDataTypes type;

	Fields(String title, PrintableDataTypes type) {
		this.title = title;
		this.type = type;
	}

	/**
	 * Looks up the column by its position and formats the row; an index past the last column logs
	 * an error and yields an empty string.
	 */
	public static String getValue(int index, Row row) {
		String result = "";
		Fields[] fields = Fields.values();
		if (index < fields.length) {
			result = fields[index].getValue(row);
		} else {
			Logger.error("TablePayment.Row", String.format("There is no Field with index %d", index));
		}
		return result;
	}

	public abstract String getValue(Row row);
}
