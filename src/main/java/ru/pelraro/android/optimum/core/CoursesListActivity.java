/*
 * Course list on top of the shared education list. It adds a flags value to the fragment's args,
 * titles itself from the Courses tab and filters with CoursesFilter.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.filters.CoursesFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class CoursesListActivity extends EducationListActivity {

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		// Written into the caller's bundle in place, before the shared list fragment is built from
		// it.
		bundle.putInt("flags", 1);	
		return super.createFragment(bundle);
	}

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager(); 
		return tabsManager.getTabTitle(TabType.Courses);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new CoursesFilter(this, getActivityBundle());
	}
}
