/*
 * Dashboard settings screen holding a single DashboardPrefsFragment. Changes are saved when back
 * is pressed rather than through a save button.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.DashboardPrefsFragment;

public class DashboardSettingsViewActivity extends BaseSingleActivity {
	
	@Override
	protected Fragment createFragment(Bundle bundle) {
		return DashboardPrefsFragment.getInstance(bundle);
	}

	@Override
	protected String getName() {
		return getString(R.string.pref_dashboard_title);
	}
	
	@Override
	public void onBackPressed() {
		
		// The save happens before super.onBackPressed so preferences are written while the
		// fragment still exists; any other fragment type is left unsaved.
		Fragment f = getCurrentFragment();
		
		if (f != null && f instanceof DashboardPrefsFragment) {
			((DashboardPrefsFragment)f).save();
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}
}
