/*
 * Shows education results for one material as a four-column table and opens the details report for
 * a chosen row. The supervisor flag is taken from the license check once, at construction, and
 * passed to every data rebuild in update. It also changes the heading of the first column.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EducByMaterialReportView extends Report implements IEducationReport
{
    private Context _context = null;
    private EducByMaterialReportData _data;
    private boolean _isSupervisor = false;

    public EducByMaterialReportView(Context context, Bundle params)
    {
        _context = context;
        // The flag is fixed for this view's lifetime; a license change only shows up in a newly
        // built view.
        if (Services.getTabsManager().isSupervisorLicensePresent())
        {
            _isSupervisor = true;
        }
        update(params);
    }

    @Override
    public void update(Bundle params)
    {
        _data = new EducByMaterialReportData(_context, params, _isSupervisor);
    }

    @Override
    public int getRowCount()
    {
        return _data.getItemCount();
    }

    @Override
    public String getField(int row, int col)
    {
        // Each case fetches the row afresh; an invalid row index throws from the list, while an
        // invalid column gives "".
        switch (col)
        {
        case 0:
            return _data.getItem(row).workerName;
        case 1:
            return _data.getItem(row).attemptsString;
        case 2:
            return _data.getItem(row).status;
        case 3:
            return _data.getItem(row).dateString;
        }
        return "";
    }

    @Override
    public String getFieldHeader(int col)
    {
        switch (col)
        {
        case 0:
            // Supervisors see a colleague heading, since rows can belong to several team members.
            return _context.getString(_isSupervisor ? R.string.collaborator
                    : R.string.report_educ_by_material_item_name);
        case 1:
            return _context.getString(R.string.report_educ_by_material_item_attempts);
        case 2:
            return _context.getString(R.string.report_educ_by_material_item_result);
        case 3:
            return _context.getString(R.string.report_educ_by_material_item_date);
        }
        return "";
    }

    @Override
    public int getFieldCount()
    {
        return 4;
    }

    @Override
    public String getReportStatus()
    {
        int rows = _data.getItemCount();
        return _context.getString(R.string.report_educ_by_material_status, rows);
    }

    @Override
    public Bundle getDetailsBundle(int selectedRow)
    {
        Bundle key = new Bundle();
        // Only the material id is passed; KEY_CLIENT is absent, so the details report reads it as
        // -1.
        key.putInt(EducationDetailsReportFilter.KEY_MATERIAL, _data.getItem(selectedRow).educId);
        return key;
    }

    @Override
    public IPrintableReport getPrintable(Bundle params)
    {
        // No printable form exists, matching isPrintable returning false.
        return null;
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
        return Attributes.Value.REPORT_MO_BY_MATERIAL;
    }
}
