/*
 * Shows the Wi-Fi search fragment, built from the intent extras, in the single-fragment base
 * activity. The fragment's preferences are saved both on the save action and on back, and the
 * activity always reports no unsaved changes.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.WifiSearchFragment;

public class WifiSearchActivity extends BaseSingleActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return WifiSearchFragment.getInstance(getIntent().getExtras());
	}

	@Override
	protected String getName() {
		return getString(R.string.pref_wifi_address);
	}
	
	@Override
	protected boolean saveData(){
		// The cast relies on the current fragment being the WifiSearchFragment created in
		// createFragment.
		WifiSearchFragment fragment = (WifiSearchFragment)getCurrentFragment();
		fragment.savePref();
		return true;
	}
	
	
	
	@Override
	public void onBackPressed() {
		WifiSearchFragment fragment = (WifiSearchFragment)getCurrentFragment();
		// Saving comes before super so that it happens before the default back handling closes the
		// screen.
		fragment.savePref();
		super.onBackPressed();
	}

	@Override
	protected boolean isDataChanged() {
		return false;
	}
	
	
}
