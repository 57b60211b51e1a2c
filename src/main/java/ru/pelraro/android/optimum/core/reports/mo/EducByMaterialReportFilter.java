/*
 * Builds the filter screen for the by-material report: a material picker, plus an employee
 * multi-picker when a supervisor license is present. Its two keys are the ones
 * EducByMaterialReportData reads from the Bundle. The material id given in the Bundle preselects
 * the matching entry.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class EducByMaterialReportFilter extends CompositeFilter
{

    /**
     * Keys shared with EducByMaterialReportData, which reads the chosen values back from the
     * Bundle.
     */
    public static final String KEY_MATERIAL_ID = "key_material_id";
    public static final String KEY_AGENT = "key_agent";

    private int _materialId;

    public EducByMaterialReportFilter(Context context, Bundle bundle)
    {
        // createFilters reads _materialId, so the field is stored before init is called.
        _materialId = bundle.getInt(KEY_MATERIAL_ID, -1);
        init(context, bundle);
    }

    @Override
    protected void createFilters(Context context)
    {
        final String titleMaterial = context
                .getString(R.string.report_educ_by_material_material_filter);
        ArrayList<EnumerableValue> materials = EducationUtils.getAllEducMaterials();

        EnumerableFilter filter = new EnumerableFilter(titleMaterial, materials, true);

        // set filter by material id
        for (EnumerableValue next : materials)
        {
            if (next.id() == _materialId)
            {
                filter.setValue(next);
                break;
            }
        }
        addFilter(KEY_MATERIAL_ID, filter);

        // Without a supervisor license KEY_AGENT is never added, so the data class gets a null
        // list and swaps in an empty one.
        if (Services.getTabsManager().isSupervisorLicensePresent())
        {
            List<Person> agentList = Persons.getTeamMembers();
            addFilter(KEY_AGENT, new MultiEnumerableFilter(context, context
                    .getString(R.string.employee), agentList));
        }
    }
}
