/*
 * Education filter for visits, tied to a client id read from the bundle under client, with -1 as
 * the default. After the base parts, createFilters adds a type choice of five values with ids 1 to
 * 5 and a worker choice from EducationUtils.getWorkerList for that client id, and getBundle writes
 * the id back.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class VisitEducationFilter extends BaseEducationFilter {

	private int _clientId;
	
    public VisitEducationFilter(Context main, Bundle bundle) {
    	// The id is read before init, so it is already set if init leads to createFilters, which
    	// uses it for the worker list; the bundle must not be null.
    	_clientId = bundle.getInt("client", -1);
    	init (main, bundle);
    }

	@Override
	protected void createFilters(Context main) {
		super.createFilters(main);
		
		EnumerablesList typeList = 
				EnumerablesList.allValues(main, getEducationTypes(main));
		
		EnumerablesList workerList = 
				EnumerablesList.allValues(main, EducationUtils.getWorkerList(_clientId));
		
        addFilter("type", 
        		new EnumerableFilter(main.
        				getString(R.string.filter_educ_type_caption), typeList));

        EnumerableFilter workerFilter = new EnumerableFilter(
        		main.getString(R.string.filter_educ_worker_caption), workerList);
		
        addFilter("worker", workerFilter);
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		// Only a real id is written back; with -1 the key stays absent, and the constructor's
		// default gives -1 again when the bundle is read.
		if (_clientId != -1) {
			bundle.putInt("client", _clientId);
		}
		
		return bundle;
	}
	
	private List<? extends IValue> getEducationTypes(Context main) {
		List<EnumerableValue> values = new ArrayList<EnumerableValue>();
		values.add(new EnumerableValue(1,
				main.getString(R.string.filter_test_type_test)));
		values.add(new EnumerableValue(2,
				main.getString(R.string.filter_test_type_attest)));
		values.add(new EnumerableValue(3,
				main.getString(R.string.filter_test_type_cert)));
		values.add(new EnumerableValue(4,
				main.getString(R.string.filter_educ_type_all_tests)));
		values.add(new EnumerableValue(5,
				main.getString(R.string.filter_educ_type_all_courses)));
		
		return values;
	}
}
