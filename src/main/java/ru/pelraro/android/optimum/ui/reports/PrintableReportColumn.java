/*
 * One printable column: the id passed to getCellValue, the header's string resource id, and the
 * cell type.
 */
package ru.pelraro.android.optimum.ui.reports;

public class PrintableReportColumn {
    public int columnID;
    public int colHeaderResId;
    public PrintableDataTypes colType;

    public PrintableReportColumn(int columnID, int colHeaderResId,
            PrintableDataTypes colType) {
        this.columnID = columnID;
        this.colHeaderResId = colHeaderResId;
        this.colType = colType;
    }
}
