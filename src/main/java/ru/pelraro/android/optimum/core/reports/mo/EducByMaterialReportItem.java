/*
 * Plain holder for one row of the by-material report, filled by EducByMaterialReportData and read
 * by EducByMaterialReportView.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class EducByMaterialReportItem extends ReportItem
{
    public int faceId;
    public String workerName;
    public String status;
    public String dateString;
    public String attemptsString;
    public int educId;
}
