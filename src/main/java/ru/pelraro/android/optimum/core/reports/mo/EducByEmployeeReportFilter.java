/*
 * Builds the filters for the education-by-employee report: a worker picker and an education-type
 * picker, stored under the same keys that EducByEmployeeReportData reads. With a supervisor
 * license, the picker lists the supervisor's team across all points; otherwise it lists the result
 * of getWorkerByID. The worker id passed in the bundle is preselected when it is in that list.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class EducByEmployeeReportFilter extends CompositeFilter {

    public static final String KEY_WORKER_ID = "key_worker_id";
    public static final String KEY_TYPE_ID = "key_type_id";

    private int _workerId;
    private boolean _isSupervisor;

    public EducByEmployeeReportFilter(Context context, Bundle bundle) {
        // Kept so that createFilters can preselect this worker; it is -1 when the bundle has no
        // worker id.
        _workerId = bundle.getInt(KEY_WORKER_ID, -1);
        init(context, bundle);
    }

    @Override
    protected void createFilters(Context context) {
        ArrayList<EnumerableValue> workers;
        EnumerableFilter workerListFilter;

        // The flag is only ever switched on here and is never reset to false.
        if (Services.getTabsManager().isSupervisorLicensePresent()) {	_isSupervisor = true; }

        if (_isSupervisor) {
            workers = EducationUtils.getSupervisorTeamOfAllPoints();
            workerListFilter = new EnumerableFilter(
                    context.getString(R.string.report_educ_by_employee_employee_filter),
                    EducationUtils.getSupervisorTeamOfAllPoints(), true);
        } else {
            workers = EducationUtils.getWorkerByID();
            workerListFilter = new EnumerableFilter(
                    context.getString(R.string.report_educ_by_employee_employee_filter),
                    EducationUtils.getWorkerByID(), true);
        }
        // Picks the first worker whose id matches. With no match, no value is set here.
        for (EnumerableValue worker : workers ) {
            if (worker.id() == _workerId) {
                workerListFilter.setValue(worker);
                break;
            }
        }
        addFilter(KEY_WORKER_ID, workerListFilter);

        ArrayList<EnumerableValue> list = new ArrayList<EnumerableValue>();
        // The type ids are fixed at 0, 1, 2, 3 and 5, and the first entry, id 0, is the all-types
        // choice. The chosen id is stored under KEY_TYPE_ID, the key the report reads for its type
        // filter.
        list.add(new EnumerableValue(0, context.getString(R.string.educ_report_filter_type_all)));
        list.add(new EnumerableValue(1, context.getString(R.string.educ_report_filter_type_test)));
        list.add(new EnumerableValue(2, context.getString(R.string.educ_report_filter_type_attest)));
        list.add(new EnumerableValue(3, context.getString(R.string.educ_report_filter_type_cert)));
        list.add(new EnumerableValue(5, context.getString(R.string.educ_report_filter_type_all_courses)));

        EnumerableFilter educTypeFilter = new EnumerableFilter(
                context.getString(R.string.report_educ_by_employee_educ_type_filter), list, false);
        addFilter(KEY_TYPE_ID, educTypeFilter);
    }
}
