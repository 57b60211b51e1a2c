/*
 * Extends the education filters with a type choice and tags the bundle it produces. createFilters
 * adds the base "status" and "date_period" filters first and then "type", so all three keys are
 * present.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class CoursesFilter extends BaseEducationFilter {

	public CoursesFilter(Context context, Bundle b) {
		init(context, b);
	}
	
	@Override
	protected void createFilters(Context context) {
		super.createFilters(context);
		
		EnumerablesList educationTypes = EnumerablesList.allValues(context, getEducationTypes(context));
		Filter typeFilter = new EnumerableFilter(context.getString(R.string.filter_educ_type_caption), educationTypes);
		addFilter("type", typeFilter);
	}
	
	/**
	 * Type ids 1 to 5 follow the order of the resource strings, from the single test kinds to the
	 * all-tests and all-courses entries. The filter carries these ids, not the list positions, so
	 * renumbering them changes what a selection means.
	 */
	private List<? extends IValue> getEducationTypes(Context context) {
		List<EnumerableValue> res = new ArrayList<EnumerableValue>();
		res.add(new EnumerableValue(1, context.getString(R.string.filter_test_type_test)));
		res.add(new EnumerableValue(2, context.getString(R.string.filter_test_type_attest)));
		res.add(new EnumerableValue(3, context.getString(R.string.filter_test_type_cert)));
		res.add(new EnumerableValue(4, context.getString(R.string.filter_educ_type_all_tests)));
		res.add(new EnumerableValue(5, context.getString(R.string.filter_educ_type_all_courses)));
		return res;
	}
	
	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		// Every bundle from this filter carries an int "flags" set to 1, in addition to whatever
		// the base bundle already holds.
		bundle.putInt("flags", 1);
		return bundle;
	}
}
