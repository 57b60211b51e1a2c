/*
 * Shows the document-grouping report as a table. update reads the period, document type, client,
 * payment flag and attribute list from the bundle and rebuilds the data object, which queries at
 * once. The grouping fields come first as columns, followed by the document count and the
 * money-rounded sum.
 */
package ru.pelraro.android.optimum.core.reports.docgroup;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocGroupingReportView extends Report {

    private Context _context;
    private DocGroupingReportData _data;

    public DocGroupingReportView(Context context, Bundle filter) {
        _context = context;

        update(filter);
    }

    @Override
    public void update(Bundle filter) {
        DatePeriod datePeriod = null;

        if (filter.containsKey(DocGroupingReportFilter.KEY_DATE_PERIOD)) {
            DatePeriod v = (DatePeriod) filter
                    .getSerializable(DocGroupingReportFilter.KEY_DATE_PERIOD);
            if (v != null)
                datePeriod = v;
        }

        Date dateFrom = datePeriod != null ? datePeriod.getStart() : null;
        Date dateTo = datePeriod != null ? datePeriod.getEnd() : null;
        // Bundle.getInt returns 0 for an absent key, so a missing type or client becomes 0, not
        // -1.
        int docType = filter.getInt(DocGroupingReportFilter.KEY_DOC_TYPE);
        int clientID = filter.getInt(DocGroupingReportFilter.KEY_CLIENT);
        boolean byPayment = filter.getBoolean(DocGroupingManager.KEY_IS_PAYMENT);

        @SuppressWarnings("unchecked")
        ArrayList<Attribute> groupingAttrs = (ArrayList<Attribute>) filter.getSerializable(DocGroupingManager.KEY_ATTRIBUTES);
        // A missing attribute list becomes an empty one, so the data can size it and iterate over
        // it.
        if (groupingAttrs == null) {
            groupingAttrs = new ArrayList<Attribute>();
        }
        
        _data = new DocGroupingReportData(_context, dateFrom, dateTo, docType, clientID, byPayment, groupingAttrs);
    }

    @Override
    public int getRowCount() {
        return _data.getItemCount();
    }

    @Override
    public int getFieldCount() {
        // Example: grouping by payment with two attributes gives 5 columns, where 0 to 2 are
        // grouping fields, 3 is the count and 4 is the sum.
        return 2 + _data.getGroupingFieldCount();
    }

    @Override
    public String getField(int row, int column) {

        DocGroupingReportItem item = _data.getItem(row);
        int groupFieldCount = _data.getGroupingFieldCount();

        if (column < groupFieldCount)
            return item.groupFieldValues.get(column);

        // Rebased so that 0 is the count column and 1 is the sum column.
        column -= groupFieldCount;

        switch (column) {
        case 0:
            return ToString.amount(item.count);
        case 1:
            return RounderUtils.money(item.sum);
        }
        
        return "";
    }

    @Override
    public String getFieldHeader(int column) {
        int groupFieldCount = _data.getGroupingFieldCount();
        if (column < groupFieldCount)
            return _data.getGroupingFieldName(column);

        column -= groupFieldCount;

        switch (column) {
        case 0:
            return _context.getString(R.string.report_docs_group_count_of_docs);
        case 1:
            return _context.getString(R.string.report_docs_group_summ);
        default:
            return "";
        }
    }

    @Override
    public int getReportType() {
        return Attributes.Value.REPORT_DOCS_GROUPING;
    }
}
