/*
 * Course detail screen built on the shared education view activity. It supplies the Courses tab
 * title and a CourseViewFragment created from the given args.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.CourseViewFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class CourseViewActivity extends EducationViewActivity {

	@Override
	protected String getName() {
		final TabsManager tabsManager = Services.getTabsManager(); 
		return tabsManager.getTabTitle(TabType.Courses);
	}

	@Override
	protected Fragment createFragment(Bundle args) {
		return CourseViewFragment.newInstance(args);
	}
}
