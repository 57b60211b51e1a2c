/*
 * Shows the sync-address preference fragment, restored from the saved state, with the save button
 * hidden.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.SyncAddressPrefFragment;

public class SyncAddressPrefActivity extends BaseSingleActivity{

	@Override
	public String getName() {
		return getString(R.string.pref_edit_address_caption);
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return SyncAddressPrefFragment.getInstance(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The result is set before the default back handling closes the screen, so the caller
		// receives RESULT_OK whenever the user leaves by back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}
}
