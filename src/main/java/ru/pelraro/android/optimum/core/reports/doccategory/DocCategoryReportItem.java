/*
 * One row of the document-category report: a category name and three numeric measures filled from
 * query columns 0 to 3.
 */
package ru.pelraro.android.optimum.core.reports.doccategory;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class DocCategoryReportItem extends ReportItem {
    public String category;

    public double unOfMeasure1;

    public double unOfMeasure2;

    public double unOfMeasure3;
}
