/*
 * Writes an IReport out as an HTML page at the path given by the report's url method, then returns
 * that path. A report with zero rows gets a short centred message page. Otherwise the page loads
 * bundled script and CSS assets and builds one table: the header comes from getFieldHeader, and
 * the body walks every row and field, asking the report for classes, widths, colspans and
 * rowspans. Click handlers forward to an AndroidFunction object in the page's script scope. The
 * two helpers build cell contents as stacked div elements.
 */
package ru.pelraro.android.optimum.core.reports;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import ru.pelraro.android.optimum.core.R;

/**
 * Реализация построения отчета в html.
 *
 */
public class ReportHTMLBuilder {
    public static String generateHtml(Context ctx, IReport reportType) {
        // The writers stay null if the file can't be opened, which is why the finally block checks
        // buf before closing it; closing buf also closes fw.
        FileWriter fw = null;
        String url = reportType.url(ctx);
        BufferedWriter buf = null;
        try {
            // FileWriter truncates any existing file at this path, so each call replaces the
            // previous page completely.
            fw = new FileWriter(url);
            buf = new BufferedWriter(fw);

            int rowCount = reportType.getRowCount();
            // With zero rows, no table is built and the field count is never read.
            if (rowCount == 0) {
                buf.append("<html><head>");
                buf.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
                buf.append("<meta name=\"viewport\" content=\"width=device-width\">");
                buf.append("<style type=\"text/css\">");
                buf.append("body {color:#");
                // The colour is written as six hex digits after the # already appended.
                buf.append(getHexStringColor(ctx, R.color.black_pale));
                buf.append(";}");
                buf.append("div {width:100%; padding-top:30px;}");
                buf.append("</style>");
                buf.append("</head><body><div align=\"center\">");
                buf.append(ctx.getString(R.string.empty_report));
                buf.append("</div></body></html>");
            } else {
                buf.append("<html><head>");
                buf.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
                buf.append("<meta name=\"viewport\" content=\"width=device-width\">");

                // The onClick attributes written below call these wrappers, which pass the call on
                // to AndroidFunction; without that object in the page, clicks do nothing useful.
                buf.append("<script language=\"javascript\"> ");
                buf.append("function onReportRowClick(i) {AndroidFunction.onReportRowClick(i);} ");
                buf.append("function onCellItemClick(row, column, i) {AndroidFunction.onCellItemClick(row, column, i);} ");
                buf.append("</script>");
                buf.append("<script type=\"text/javascript\" src=\"file:///android_asset/reports/jquery-1.11.3.min.js\"></script>");
                buf.append("<script type=\"text/javascript\" src=\"file:///android_asset/reports/fixed-headers.js\"></script>");
                buf.append("<link rel=\"stylesheet\" href=\"file:///android_asset/reports/report.css\">");

                buf.append("</head><body>");

                buf.append("<div id=\"table-container\">");
                buf.append("<div id=\"scrollable\">");
                buf.append("<table id=\"maintable\">");

                buf.append("<thead>");
                buf.append("<tr>");

                // The field count is read once and used for the header, for every body row and for
                // the colspan of title rows.
                int fieldCount = reportType.getFieldCount();
                // head table
                for (int i = 0; i < fieldCount; i++) {

                    int width = reportType.getColumnWidth(i);
                    // For example, a width of 25 writes width="25%", while COLUMN_AUTOFIT writes a
                    // bare td.
                    if (width == IReport.COLUMN_AUTOFIT) {
                        buf.append("<td>");
                    } else {
                        buf.append("<td width=\"");
                        buf.append(Integer.toString(width));
                        buf.append("%\">");
                    }

                    buf.append(reportType.getFieldHeader(i));
                    buf.append("</td>");
                }
                buf.append("</tr></thead><tbody>");

                // table rows and fields
                for (int row = 0; row < rowCount; row++) {
                    buf.append("<tr");
                    boolean toplined = reportType.isRowToplined(row);
                    boolean rowClickable = reportType.isRowClickable(row);
                    // Each class name carries a trailing space, so a row that is both toplined and
                    // clickable gets class="divider clickable ".
                    if (toplined || rowClickable) {
                        buf.append(" class=\"");
                        buf.append(toplined ? "divider " : "");
                        buf.append(rowClickable ? "clickable " : "");
                        buf.append("\"");
                    }

                    if (rowClickable)
                        buf.append(String.format(" onClick=\"onReportRowClick(%d);\"", row));
                    buf.append(">");
                    // A title row replaces all of its fields with one cell spanning fieldCount
                    // columns, and getField is never called for that row.
                    if (reportType.isRowColspanHeader(row)) {
                        buf.append("<td class=\"colspanTitle ");
                        // Only Report subclasses can add an extra style, and a title row uses the
                        // style of column 0.
                        if (reportType instanceof Report) {
                            String extra = ((Report) reportType).getExtraStyle(row, 0);
                            if (null != extra)
                                buf.append(extra);
                        }
                        buf.append("\" ");
                        buf.append(" colspan=\'" + fieldCount + "\'" + ">");
                        buf.append(reportType.getRowColspanHeaderTitle(row));
                        buf.append("</td>");

                    } else {
                        for (int field = 0; field < fieldCount; field++) {
                            String value = reportType.getField(row, field);
                            String extra = null;
                            if (reportType instanceof Report) {
                                extra = ((Report) reportType).getExtraStyle(row, field);
                            }

                            // A null value is either an empty cell or a cell covered by a rowspan
                            // from an earlier row. A covered cell gets no td at all, so the
                            // following cells stay in their columns.
                            if (value == null) {
                                boolean isSpannedRow = false;
                                if (reportType instanceof ISpannableReport
                                        && ((ISpannableReport) reportType).isRowspaned(row, field)) {
                                    isSpannedRow = true;
                                }
                                if (!isSpannedRow)
                                    buf.append("<td></td>");
                            } else {
                                buf.append("<td");

                                // using class attr-s for styling (even empty)
                                if (reportType.isRowHighlighted(row) || extra != null) {
                                    buf.append(" class=\"");
                                    // Highlighting comes first with its trailing space; for
                                    // example, a highlighted cell whose extra style is "total"
                                    // gets class="highlighted total".
                                    buf.append(reportType.isRowHighlighted(row) ? "highlighted "
                                            : "");
                                    buf.append(extra == null ? "" : extra);
                                    buf.append("\"");
                                }

                                int width = reportType.getColumnWidth(field);
                                // Body cells test width > 0, so a negative width is treated the
                                // same as autofit.
                                if (width > 0) {
                                    buf.append(" width=\"");
                                    buf.append(Integer.toString(width));
                                    buf.append("%\"");
                                }

                                if (reportType instanceof ISpannableReport) {
                                    ISpannableReport scReport = (ISpannableReport) reportType;
                                    int rowspan = scReport == null ? 0 : scReport.getRowspan(row, field);
                                    // A rowspan of 0 or 1 adds nothing. A rowspan of 3 makes this
                                    // cell cover the next two rows too, where getField returns
                                    // null and isRowspaned returns true so that no td is written.
                                    if (rowspan > 1) {
                                        buf.append(" rowspan=\"");
                                        buf.append(Integer.toString(rowspan));
                                        buf.append('"');
                                    }

                                }
                                buf.append('>');

                                // The value is written unchanged, so markup built by
                                // putArrayToHTML or putListToHTML appears as elements inside the
                                // cell.
                                buf.append(value);
                                buf.append("</td>");
                            }
                        }
                    }
                    buf.append("</tr>");
                }
                buf.append("</tbody></table></div>");
                buf.append("</div></body></html>");
                // Only this branch flushes explicitly; the message page reaches the file when buf
                // is closed in finally.
                buf.flush();
            }
        } catch (IOException e) {
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                }
            }
        }

        return url;
    }

    private static String getHexStringColor(Context ctx, int colorResId) {
        // getColor returns ARGB, and dropping the first two hex digits removes the alpha byte:
        // 0xFF333333 becomes "ff333333" and then "333333".
        String fullHexStr = Integer.toHexString(ctx.getResources().getColor(colorResId));
        return fullHexStr.substring(2, fullHexStr.length());
    }

    /**
     * Puts each trimmed string in its own nowrap div inside a cell; an empty iterable gives an
     * empty string.
     */
    public static String putArrayToHTML(Iterable<String> array) {
        StringBuffer result = new StringBuffer();

        for (String str : array) {
            str = str.trim();
            result.append("<div class=\"nowrap\">");
            result.append(str);
            result.append("</div>");
        }
        return result.toString();
    }

    /**
     * Works like putArrayToHTML, except each item's div calls onCellItemClick with the row, the
     * column and the item's index. For example, the third item at row 2, column 1 calls
     * onCellItemClick(2,1,2). Items must be non-null because toString is called on each one.
     */
    public static String putListToHTML(int row, int col, List<?> list) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {
            Object cellItem = list.get(i);
            String str = cellItem.toString().trim();
            result.append("<div class=\"nowrap clickable\" onClick=\"onCellItemClick(");
            result.append(row);
            result.append(',');
            result.append(col);
            result.append(',');
            result.append(i);
            result.append(");\">");
            result.append(str);
            result.append("</div>");
        }
        return result.toString();
    }

}
