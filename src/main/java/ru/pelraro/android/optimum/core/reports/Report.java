/*
 * Base report that answers every IReport query with a neutral default: one row, no fields, empty
 * strings, zero icons and field spans, and nothing clickable, highlighted or printable. Footer,
 * status and error are null. Subclasses override only what they show. ReportHTMLBuilder reads
 * these answers to lay out its table, and it calls getExtraStyle only on Report subclasses.
 */
package ru.pelraro.android.optimum.core.reports;

import android.content.Context;
import android.os.Bundle;

public class Report implements IReport {

    /**
     * Being static, the value is shared by every report instance and starts at zero. It keeps its
     * value until setOption1044 is called again.
     */
    private static int _option1044;

    public static void setOption1044(int val) {
        _option1044 = val;
    }

    public static int getOption1044() {
        return _option1044;
    }

    //----------  IReport interface ---------------------------
    public String url(Context ctx) {
        // Every report resolves to this same file, so generating one report's HTML overwrites the
        // one before it.
        return ctx.getFilesDir().getPath() + "/htmlReport.html";
    }

    @Override
    public int getColumnWidth(int column) {
        return COLUMN_AUTOFIT;
    }

    public boolean isHeaderClickable(int column) {
        return false;
    }

    public boolean isRowClickable(int row) {
        return false;
    }

    public String getRowColspanHeaderTitle(int rowIndex) {
        return "";
    }

    public void update(Bundle args) {
        // to be implemented in subclasses
    }

    public boolean hasUpReport() {
        return false;
    }

    public int isFieldSummary(int row, int field) {
        return 0;
    }

    public String getFieldHeader(int field) {
        return "";
    }

    /**
     * One row is the default, so ReportHTMLBuilder builds a table page rather than the
     * empty-report message even with no fields. A subclass with an empty data set must return 0
     * here to get that message.
     */
    public int getRowCount() {
        return 1;
    }

    //----------  ITableDataSource interface ------------------

    public String getField(int row, int field) {
        return "";
    }

    public int getFieldCount() {
        return 0;
    }

    public int getFieldCountForHeader(int field) {
        return 0;
    }

    public String getRowCaption(int row) {
        return "";
    }

    @Override
    public int getHeaderHorizontalSpan(int row, int field) {
        return 1;
    }

    @Override
    public int getHeaderVerticalSpan(int row, int field) {
        return 1;
    }

    public boolean isRowToplined(int row) {
        return false;
    }

    public boolean isRowColspanHeader(int row) {
        return false;
    }

    @Override
    public boolean isRowHighlighted(int row) {
        return false;
    }

    public int getFieldIcon(int row, int field) {
        return 0;
    }

    public int getFieldColsSpan(int row, int field) {
        // Returns zero here, while both header spans default to 1.
        return 0;
    }

    public int getHeaderIcon(int field) {
        return 0;
    }

    public String getReportFooter() {
        return null;
    }

    public String getReportStatus() {
        return null;
    }

    public String getError() {
        return null;
    }

    public int getReportType() {
        return 0;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public IPrintableReport getPrintable(Bundle args) {
        return null;
    }

    @Override
    public int getHeaderRows() {
        return 1;
    }

    /**
     * <h5>
     * Warning! Current realization supports stylization only in HTML reports
     * </h5>
     * Define an extra stylization class for a particular report cell. This
     * function should return the style name to be appended to "class" attribute
     * of a cell's <TD> tag. In order to support colors provided by OptSite you
     * have to extend custom styles from base CSS file, all style names
     * redefined in base report CSS will be ignored.
     *
     * @param row    row number
     * @param column column number
     * @return style name
     */
    public String getExtraStyle(int row, int column) {
        return null;
    }

}
