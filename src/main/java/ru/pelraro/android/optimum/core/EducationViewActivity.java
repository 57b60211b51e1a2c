/*
 * Base screen for course and test views: it hides the save button, shows the "KEY_SUBTITLE" intent
 * extra as the action bar subtitle, and passes the back key to the current EducationViewFragment
 * when the fragment back stack is empty.
 */
package ru.pelraro.android.optimum.core;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.EducationViewFragment;

/**
 * Base of the course and test screens: one paged education fragment, which decides what the back
 * key does (e.g. asks whether to finish).
 */
public abstract class EducationViewActivity extends BaseSingleActivity {

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getCurrentFragment();
		// The education fragment gets the key only when no transaction is stacked. Otherwise the
		// default handling pops the stack first.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& fragment instanceof EducationViewFragment) {
			((EducationViewFragment) fragment).onBackPressed();
			return;
		}
		super.onBackPressed();
	}
}
