/*
 * Holds one row of the education-by-employee report. The display columns are ready-made strings,
 * with "-" where a value does not apply.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class EducByEmployeeReportItem extends ReportItem {
  public int       faceId;
  public int       educId;
  public String    educName;
  public String    educType;
  public String    status;
  public String    dateString;
  public String    attemptsString;
}
