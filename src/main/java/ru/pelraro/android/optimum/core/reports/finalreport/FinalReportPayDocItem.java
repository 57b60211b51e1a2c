package ru.pelraro.android.optimum.core.reports.finalreport;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

/**
 * Строка с информацией по платежу в заголовках печ. формы.
 * <br / >уточнения реализации: <i>Заготовка для печатной формы итогового отчета (платежи).</i>>
 */

public class FinalReportPayDocItem extends ReportItem {
	/**
	 * Rounded to currency when read from the cursor, and summed by FinalReportPayData into its
	 * printed total.
	 */
	public double orItemsSum;
	public String orMasterNumber;
	public String orNumber;
	public Date orDate;
	public int clientID;
	/**
	 * Empty string unless the report was built in all-payments mode.
	 */
	public String shippingType;
}
