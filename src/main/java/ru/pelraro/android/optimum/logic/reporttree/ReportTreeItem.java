/*
 * Holds a report's numeric id and name, which the constructor sets and the two accessors read.
 */
package ru.pelraro.android.optimum.logic.reporttree;

public class ReportTreeItem {
    private int reportID = -1;
    private String reportName = "";

    public ReportTreeItem(int id, String name) {
        reportID = id;
        reportName = name;
    }
    
    public int id() {
        return reportID;
    }
    
    public String name() {
        return reportName;
    }
}
