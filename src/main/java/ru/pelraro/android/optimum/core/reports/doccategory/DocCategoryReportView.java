/*
 * Presents the document-category report as a table. update reads the optional date period from the
 * filter bundle and rebuilds the data object, which queries at once. The getters then map row and
 * column indices onto item fields and localized headers. Column 0 holds the category and columns 1
 * to 3 the formatted measures.
 */
package ru.pelraro.android.optimum.core.reports.doccategory;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocCategoryReportView extends Report {
    private Context _context;

    private DocCategoryReportData _data;

    public DocCategoryReportView(Context context, Bundle filter) {
        _context = context;
        update(filter);
    }

    @Override
    public void update(Bundle filter) {
        DatePeriod period = null;

        // A missing key or a null value leaves period null, so both dates passed to the data are
        // null.
        if (filter.containsKey(DocCategoryReportFilter.KEY_DATE_PERIOD)) {
            DatePeriod v = (DatePeriod) filter
                    .getSerializable(DocCategoryReportFilter.KEY_DATE_PERIOD);
            if (v != null)
                period = v;
        }

        Date startDate = period != null ? period.getStart() : null;
        Date endDate = period != null ? period.getEnd() : null;

        // Each update replaces the previous data object and runs the query again.
        _data = new DocCategoryReportData(startDate, endDate);
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        return _data.getGroupingFieldCount();
    }

    @Override
    public String getField(int row, int column) {
        DocCategoryReportItem item = _data.getItem(row);
        // Column indices outside 0 to 3 give an empty string instead of throwing.
        switch (column) {
        case 0:
            return item.category;
        case 1:
            return ToString.amount(item.unOfMeasure1);
        case 2:
            return ToString.amount(item.unOfMeasure2);
        case 3:
            return ToString.amount(item.unOfMeasure3);
        default:
            return "";
        }
    }

    @Override
    public String getFieldHeader(int column) {
        switch (column) {
        case 0:
            return _context.getString(R.string.report_doc_category_category);
        case 1:
            return _context
                    .getString(R.string.report_doc_category_un_of_measure_1);
        case 2:
            return _context
                    .getString(R.string.report_doc_category_un_of_measure_2);
        case 3:
            return _context
                    .getString(R.string.report_doc_category_un_of_measure_3);
        default:
            return "";
        }
    }

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_DOCS_CATEGORY;
    }
}
