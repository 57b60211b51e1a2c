/*
 * Printer settings screen that supplies BasePrefsActivity with the printer title string and a new
 * PrinterPrefsFragment.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.PrinterPrefsFragment;

public class PrinterPrefsActivity extends BasePrefsActivity{

	@Override
	public String getActivityTitle() {
		return getString(R.string.pref_printer);
	}
    
    @Override
    public PreferenceFragmentCompat getFragment() {
        return new PrinterPrefsFragment();
    }
}
