/*
 * Turns the shared education list into the tests list: it marks the fragment's bundle before the
 * base class builds the fragment, titles the screen with the Tests tab label and filters with a
 * TestsFilter.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.filters.TestsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Tests list (cdc.intent.action.TESTS_LIST), the tests' counterpart of {@link CoursesListActivity}.
 */
public class TestsListActivity extends EducationListActivity {

	@Override
	protected ProgressFragment createFragment(Bundle bundle) {
		// Flag 2 selects tests in the shared education list fragment.
		bundle.putInt("flags", 2);
		// The flag is written into the bundle that was passed in before the base class uses it, so
		// the base class builds its fragment from the marked bundle.
		return super.createFragment(bundle);
	}

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Tests);
	}

	@Override
	protected CompositeFilter createFilter() {
		return new TestsFilter(this, getActivityBundle());
	}
}
