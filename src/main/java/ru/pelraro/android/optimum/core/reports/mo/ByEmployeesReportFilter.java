/*
 * Builds the filter set for the by-employees education report. It has a multi-select over the
 * workers of one trade point and a single choice of material type that includes an all-values
 * entry. The selections are stored under the KEY_ constants, which ByEmployeesReportView reads
 * back. getBundle widens an empty employee selection to the loaded workers, so an empty selection
 * stands for all of them.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ByEmployeesReportFilter extends CompositeFilter {

	public static final String KEY_MATERIAL_ID = "KEY_MATERIAL_ID";
	public static final String KEY_EMPLOYEES = "KEY_EMPLOYEES";
	public static final String KEY_POINT_ID = "KEY_POINT_ID";
	
	private ArrayList<EnumerableValue> _workers;
	private int _pointId;
	
	public ByEmployeesReportFilter(Context context, Bundle bundle) {
		// Defaults to -1 when the bundle has no point id; createFilters loads the workers for this
		// id.
		_pointId = bundle.getInt(KEY_POINT_ID, -1);
		init(context, bundle);
	}
	
	@Override
	protected void createFilters(Context context) {		
		
		// Kept in a field because getBundle later needs the full worker list.
		_workers = PersistentFacade.getInstance().getCollection(EnumerableValue.class, DbOperations.getAllWorkerList(_pointId));							
		MultiEnumerableFilter employeesFilter = new MultiEnumerableFilter(context, 
				context.getString(R.string.report_mo_employee_filter), _workers);
		addFilter(KEY_EMPLOYEES, employeesFilter);
		
		// material type
		ArrayList<EnumerableValue> materialTypes = PersistentFacade.getInstance().getCollection(EnumerableValue.class, 
				DbOperations.getMaterialTypes());
		
		EnumerableFilter typeFilter = new EnumerableFilter(
				context.getString(R.string.report_mo_type_material), 
				EnumerablesList.allValues(context, materialTypes));
		addFilter(KEY_MATERIAL_ID, typeFilter);		
	}
	
	// When no employee is selected, all real workers (id != -1) are put into the bundle
	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		
		ArrayList<Integer> employees = bundle.getIntegerArrayList(KEY_EMPLOYEES);
		if (employees.isEmpty()) {
			for (IValue worker : _workers) {
				if (worker.id() != -1)
					employees.add(worker.id());
			}
			// The widened list is stored back under the same key, so the report receives every
			// collected worker id.
			bundle.putIntegerArrayList(KEY_EMPLOYEES, employees);
		}
		return bundle;
	}
}
