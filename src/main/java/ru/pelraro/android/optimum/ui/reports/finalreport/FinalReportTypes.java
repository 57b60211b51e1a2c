/*
 * Lists the report kinds the final report can offer. Each constant looks up its caption from a
 * string resource once, while the enum is being initialised, and keeps that text.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public enum FinalReportTypes {
	WARE(R.string.IDS_CARGO_HANDLING_DOCS),
	DEL(R.string.IDS_DELETED_DOCS),
	PAY(R.string.IDS_IN_CASH_ORDER),
	SUMMARY(R.string.IDS_STATISTICS),
	SALES_CASH(R.string.IDS_SALES_FOR_CASH),
	SALES_CREDIT_CASH(R.string.IDS_SALES_CREDIT_CASH),
	SALES_CREDIT_CASHLESS(R.string.IDS_SALES_CREDIT_CASHLESS),
	SALES_CREDIT(R.string.IDS_SALES_CREDIT_CASH_CASHLESS);
	
	private String _name;
	
	private FinalReportTypes(int id) {
		// Runs during enum class initialisation, so the application object must already exist
		// before any constant is first touched.
		_name = OptimumApplication.app().getString(id);
	}
	
	public final String getReportName() {
		return _name;
	}
}
