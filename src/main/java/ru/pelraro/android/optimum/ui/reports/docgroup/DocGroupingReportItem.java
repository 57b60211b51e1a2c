/*
 * One grouped row: group values as text in column order, plus the document count and sum.
 */
package ru.pelraro.android.optimum.ui.reports.docgroup;

import java.util.ArrayList;

import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;

public class DocGroupingReportItem extends ReportItem {

	public ArrayList<String> groupFieldValues = new ArrayList<String>();
	public int count = 0;
	public double sum = 0.0;

}
