/*
 * One result row of the grouping report: the document count, the amount sum, and the display
 * values of its grouping columns in header order.
 */
package ru.pelraro.android.optimum.core.reports.docgroup;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class DocGroupingReportItem extends ReportItem {
    public int count;
    public double sum;
    public ArrayList<String> groupFieldValues;

    public DocGroupingReportItem() {
        groupFieldValues = new ArrayList<String>();

        count = 0;
        sum = 0;
    }
}
