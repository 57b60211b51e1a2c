/*
 * Reuses the education viewer for tests: only the title, taken from the Tests tab label, and the
 * fragment, a TestViewFragment made from the activity bundle, differ from EducationViewActivity.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.TestViewFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

/**
 * Passing a test (cdc.intent.action.TEST_VIEW; "KEY_BUNDLE" with "client" and "test").
 */
public class TestViewActivity extends EducationViewActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.Tests);
	}

	@Override
	protected Fragment createFragment(Bundle args) {
		return TestViewFragment.newInstance(args);
	}
}
