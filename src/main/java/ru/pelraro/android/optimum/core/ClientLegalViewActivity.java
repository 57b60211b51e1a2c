package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.ClientLegalViewFragment;

/**
 * Legal person of a client. The fragment returns the saved data to the caller in KEY_BUNDLE and
 * closes the screen itself.
 */
public class ClientLegalViewActivity extends BaseSingleActivity {

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return ClientLegalViewFragment.getInstance(bundle);
	}

	@Override
	protected String getName()
	{
		return getString(R.string.client_jur_info_activity_header);
	}

	@Override
	protected boolean isSaveButtonVisible() {
		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		return bundle == null || !bundle.getBoolean("key_readonly", false);
	}

	@Override
	protected boolean isDataChanged() {
		return ((ClientLegalViewFragment) getCurrentFragment()).isDataChanged();
	}

	/**
	 * The fragment sets the result with its data and finishes on success; false keeps the base
	 * from replacing that result with an empty one.
	 */
	@Override
	protected boolean saveData() {
		((ClientLegalViewFragment) getCurrentFragment()).save();
		return false;
	}
}
