/*
 * Hosts a TargetViewFragment built from the activity bundle, titled with the Targets tab label,
 * with the save button hidden.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.TargetViewFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * One target with its details (cdc.intent.action.TARGET_VIEW; extras "KEY_BUNDLE" with
 * "KEY_TARGET_ID" and "KEY_DETAIL_OBJECT_ID", "KEY_SUBTITLE"). Read only.
 */
public class TargetViewActivity extends BaseSingleActivity {

	@Override
	protected String getName() {
		// Using the tabs manager keeps this title equal to the Targets tab label of the main menu.
		return Services.getTabsManager().getTabTitle(TabType.Targets);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
		// The subtitle is set only when there is a support action bar and the caller sent
		// KEY_SUBTITLE.
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}

	@Override
	protected Fragment createFragment(Bundle args) {
		return TargetViewFragment.getInstance(args);
	}
}
