/*
 * Fiscal printer settings screen: gives BasePrefsActivity its title from R.string.pref_fiscal and
 * a fresh FiscalPrefsFragment to host.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.FiscalPrefsFragment;

public class FiscalPrefsActivity extends BasePrefsActivity
{
	@Override
	public String getActivityTitle()
	{
		return
				getString(
						R.string.pref_fiscal
				);
	}
	
	@Override
	public PreferenceFragmentCompat getFragment()
	{
		return new FiscalPrefsFragment();
	}

}
