/*
 * Exposes a report's rows as a list of report items.
 */
package ru.pelraro.android.optimum.core.reports;

import java.util.ArrayList;

public interface IReportData {
	public ArrayList<? extends ReportItem> getReportData();
}
