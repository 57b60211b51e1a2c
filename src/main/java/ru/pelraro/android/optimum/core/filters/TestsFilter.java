/*
 * Test list filter: the base parts from BaseEducationFilter come first, followed by a type choice
 * of three values with ids 1, 2 and 3, and getBundle adds the int 2 under the key flags to the
 * base bundle.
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
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class TestsFilter extends BaseEducationFilter {

    public TestsFilter(Context main, Bundle bundle) {
    	init (main, bundle);
    }

	@Override
	protected void createFilters(Context main) {
		super.createFilters(main);
		
		EnumerablesList typeList = 
				EnumerablesList.allValues(main, getEducationTypes(main));
		
        addFilter("type", new EnumerableFilter(
        		main.getString(R.string.filter_test_type_caption), typeList));
	}

	@Override
	public Bundle getBundle() {
		Bundle bundle = super.getBundle();
		// This is written after super.getBundle(), so it replaces any flags value the base class
		// put there.
		bundle.putInt("flags", 2);
		
		return bundle;
	}
	
	/**
	 * Ids 1 to 3 here match the first three ids in the visit education filter's type list.
	 */
	private List<? extends IValue> getEducationTypes(Context main) {
		List<EnumerableValue> values = new ArrayList<EnumerableValue>();
		values.add(new EnumerableValue(1,
				main.getString(R.string.filter_test_type_test)));
		values.add(new EnumerableValue(2,
				main.getString(R.string.filter_test_type_attest)));
		values.add(new EnumerableValue(3,
				main.getString(R.string.filter_test_type_cert)));
		
		return values;
	}
}
