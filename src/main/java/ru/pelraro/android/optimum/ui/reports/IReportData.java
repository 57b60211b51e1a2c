/*
 * Exposes a report's rows as a list of ReportItem subtypes.
 */
package ru.pelraro.android.optimum.ui.reports;

import java.util.ArrayList;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public interface IReportData 
{
	public ArrayList<? extends ReportItem> getReportData();
}
