/*
 * Lists the final report's sub-reports and ties each one to a string resource that holds its
 * display name.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;

/**
 * Constants for final report types.
 */
public enum FinalReportTypes {
	/**
	 * Declaration order matters because FinalReportView picks a constant by its position in
	 * values(), so reordering these changes which table a given type number opens.
	 */
	WARE (R.string.IDS_CARGO_HANDLING_DOCS),	
	DEL (R.string.IDS_DELETED_DOCS),
	PAY (R.string.IDS_IN_CASH_ORDER),
	SUMMARY (R.string.IDS_STATISTICS),
	SALES_CASH (R.string.IDS_SALES_FOR_CASH),
	SALES_CREDIT_CASH (R.string.IDS_SALES_CREDIT_CASH),
	SALES_CREDIT_CASHLESS (R.string.IDS_SALES_CREDIT_CASHLESS),
	SALES_CREDIT(R.string.IDS_SALES_CREDIT_CASH_CASHLESS);
	
	private int _name;
	
	private FinalReportTypes (int name) {
		_name = name;
	}
	
	/**
	 * @param context
	 * @return report name from resources.
	 */
	public final String getReportName (Context context) {
		return context.getString(_name);
	}
}
