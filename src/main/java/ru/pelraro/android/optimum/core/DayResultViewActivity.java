/*
 * Single-screen view of one day result. Saving, change detection and save-button visibility are
 * all decided by the DayResultViewFragment it hosts.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.DayResultViewFragment;

public class DayResultViewActivity extends BaseSingleActivity {
	
	@Override
	protected Fragment createFragment(Bundle bundle) {
		return DayResultViewFragment.getInstance(bundle);
	}
	
	@Override
	protected String getName()
	{
		return getString(R.string.day_result_activity_header);
	}

	@Override
	protected boolean saveData() {
		// Each of these casts assumes the current fragment is the DayResultViewFragment created by
		// createFragment.
		return ((DayResultViewFragment)getCurrentFragment()).save();
	}
	
	@Override
	protected boolean isDataChanged() {
		return ((DayResultViewFragment)getCurrentFragment()).wasChanged();
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return ((DayResultViewFragment)getCurrentFragment()).isSaveButtonVisible();
	}
}
