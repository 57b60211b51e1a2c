/*
 * Adapts the per-employee education data into a five-column report table, with a status line and a
 * drill-down to the details report. Each update call rebuilds EducByEmployeeReportData from the
 * filter Bundle, and every getter reads rows from that object. A selected row is turned into a
 * Bundle of client and material ids through getDetailsBundle.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EducByEmployeeReportView extends Report implements IEducationReport
{
    private Context _context = null;
    private EducByEmployeeReportData _data;

    public EducByEmployeeReportView(Context context, Bundle params)
    {
        _context = context;
        // update runs in the constructor so _data is set before any getter is called; getRowCount
        // or getField would fail on a null _data otherwise.
        update(params);
    }

    @Override
    public void update(Bundle params)
    {
        _data = new EducByEmployeeReportData(_context, params);
    }

    @Override
    public int getRowCount()
    {
        return _data.getItemCount();
    }

    @Override
    public String getField(int row, int col)
    {
        final EducByEmployeeReportItem item = _data.getItem(row);
        // Column order here must match getFieldHeader and the count of 5 returned by
        // getFieldCount.
        switch (col)
        {
        case 0:
            return item.educType;
        case 1:
            return item.educName;
        case 2:
            return item.attemptsString;
        case 3:
            return item.status;
        case 4:
            return item.dateString;
        }
        // Any column outside 0..4 gives an empty cell instead of an exception.
        return "";
    }

    @Override
    public String getFieldHeader(int col)
    {
        switch (col)
        {
        case 0:
            return _context.getString(R.string.report_educ_by_employee_item_type);
        case 1:
            return _context.getString(R.string.report_educ_by_employee_item_name);
        case 2:
            return _context.getString(R.string.report_educ_by_employee_item_attempts);
        case 3:
            return _context.getString(R.string.report_educ_by_employee_item_status);
        case 4:
            return _context.getString(R.string.report_educ_by_employee_item_date);
        }
        return "";
    }

    @Override
    public int getFieldCount()
    {
        return 5;
    }

    @Override
    public String getReportStatus()
    {
        int rows = _data.getItemCount();
        // The row count is passed as the format argument of the status string, e.g. 12 rows fill
        // the string's placeholder with 12.
        return _context.getString(R.string.report_educ_by_employee_status, rows);
    }

    @Override
    public Bundle getDetailsBundle(int selectedRow)
    {
        Bundle bundle = new Bundle();
        // EducationDetailsReportView.loadData reads these two keys; KEY_MATERIAL_TYPE is left out,
        // so it defaults to -1 there and all material types are queried.
        bundle.putInt(EducationDetailsReportFilter.KEY_CLIENT, _data.getItem(selectedRow).faceId);
        bundle.putInt(EducationDetailsReportFilter.KEY_MATERIAL, _data.getItem(selectedRow).educId);
        return bundle;
    }

    @Override
    public boolean isRowClickable(int position)
    {
        return true;
    }

    @Override
    public boolean isPrintable()
    {
        return false;
    }

    @Override
    public int getReportType()
    {
        return Attributes.Value.REPORT_MO_BY_EMPLOYEE;
    }
}
