/*
 * Settings screen for the barcode scanner: it overrides BasePrefsActivity's hooks to give the
 * screen its title string and a new BarcodePrefsFragment each time one is requested.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.BarcodePrefsFragment;

public class BarcodePrefsActivity extends BasePrefsActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.pref_barcode_scanner);
    }

    @Override
    public PreferenceFragmentCompat getFragment() {
        return new BarcodePrefsFragment();
    }
}
