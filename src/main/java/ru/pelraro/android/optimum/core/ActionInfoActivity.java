/*
 * Shows ActionInfoFragment built from the screen's args. The title and subtitle come from the
 * launching intent, and the save button is hidden.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.ActionInfoFragment;

/**
 * A sale action (trade rule) offered in the document editor's left drawer; the title comes as
 * KEY_TITLE and the rule name as KEY_SUBTITLE. The fragment answers with the chosen rule.
 */
public class ActionInfoActivity extends BaseSingleActivity {

	@Override
	protected String getName() {
		// getStringExtra gives null when the extra is missing.
		return getIntent().getStringExtra("KEY_TITLE");
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}

	@Override
	protected Fragment createFragment(Bundle args) {
		return ActionInfoFragment.newInstance(args);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar is null when the theme provides no action bar, and the subtitle is
		// then skipped.
		if (actionBar != null)
			actionBar.setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
	}
}
