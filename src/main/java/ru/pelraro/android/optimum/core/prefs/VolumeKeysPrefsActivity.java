/*
 * Settings screen for the volume keys; BasePrefsActivity receives its title and a new
 * VolumeKeysPrefsFragment for its content.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.VolumeKeysPrefsFragment;

public class VolumeKeysPrefsActivity extends BasePrefsActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.pref_volume_keys);
    }

    @Override
    public PreferenceFragmentCompat getFragment() {
        return new VolumeKeysPrefsFragment();
    }
}
