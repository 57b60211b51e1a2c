/*
 * Builds the material filter for the education details report from the materials stored for one
 * client and material type. The type and client ids come from the Bundle. getBundle writes them
 * back, so they carry over alongside the chosen material.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class EducationDetailsReportFilter extends CompositeFilter
{
    public static final String KEY_CLIENT = "key_client";
    public static final String KEY_MATERIAL_TYPE = "key_material_type";
    public static final String KEY_MATERIAL = "key_material";

    private int _materialTypeId;
    private int _clientId;

    public EducationDetailsReportFilter(Context context, Bundle params)
    {
        // Both ids default to -1 when missing, and that value is passed unchanged to the lookups
        // below.
        _materialTypeId = params.getInt(KEY_MATERIAL_TYPE, -1);
        _clientId = params.getInt(KEY_CLIENT, -1);
        init(context, params);
    }

    @Override
    protected void createFilters(Context context)
    {
        // The type id is expanded into the list of type ids used to query materials.
        ArrayList<Integer> materialTypes = EducationUtils.getFullMaterialsList(_materialTypeId);
        // Materials are loaded from the database for this client and these types, then wrapped
        // together with an all-values entry.
        final ArrayList materialList = PersistentFacade.getInstance().getCollection(
                EnumerableValue.class,
                DbOperations.getEducationMaterialList(_clientId, materialTypes));

        EnumerableFilter filter = new EnumerableFilter(context
                .getString(R.string.report_educ_by_employee_item_name), EnumerablesList
                .allValues(context, materialList));

        // Preselects the entry whose id equals _materialTypeId; if none matches, the filter keeps
        // its default.
        IValue initialValue = CollectionUtil.find(filter.getValues(), _materialTypeId);
        if (initialValue != null)
        {
            filter.setValue(initialValue);
        }
        addFilter(KEY_MATERIAL, filter);
    }

    @Override
    public Bundle getBundle()
    {
        // Type and client are not filter values, so they are added by hand or the next load would
        // see -1 for both.
        Bundle bundle = super.getBundle();
        bundle.putInt(KEY_MATERIAL_TYPE, _materialTypeId);
        bundle.putInt(KEY_CLIENT, _clientId);
        return bundle;
    }
}
