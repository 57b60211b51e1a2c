/*
 * Hosts a single MessageViewFragment and passes the base activity's save, change and save-button
 * questions on to it. The toolbar title is a fixed string and the subtitle comes from the starting
 * intent. All three data questions read whatever fragment is current at the time of the call.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.MessageViewFragment;

/**
 * One message with its history, or a new message (cdc.intent.action.MESSAGE_VIEW; extras
 * "KEY_BUNDLE", "KEY_SUBTITLE"). Saving, change tracking and the save button come from
 * {@link MessageViewFragment}.
 */
public class MessageViewActivity extends BaseSingleActivity {

	@Override
	protected String getName() {
		return getString(R.string.message_info_activity_header);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		// The subtitle is set only when both the action bar and the extra exist, so an intent
		// without KEY_SUBTITLE leaves the subtitle untouched.
		ActionBar actionBar = getSupportActionBar();
		String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
		if (actionBar != null && subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
	}

	@Override
	protected Fragment createFragment(Bundle args) {
		return MessageViewFragment.getInstance(args);
	}

	@Override
	protected boolean saveData() {
		// The cast assumes the current fragment is the one createFragment built; the same holds
		// for isDataChanged.
		return ((MessageViewFragment) getCurrentFragment()).save();
	}

	@Override
	protected boolean isDataChanged() {
		return ((MessageViewFragment) getCurrentFragment()).wasChanged();
	}

	@Override
	protected boolean isSaveButtonVisible() {
		// Unlike the save and change checks, this one tolerates a missing fragment and reports no
		// save button in that case.
		MessageViewFragment fragment = (MessageViewFragment) getCurrentFragment();
		return fragment != null && fragment.isSaveButtonVisible();
	}
}
