/*
 * Settings screen for the price tag printer; BasePrefsActivity receives its title and a new
 * PriceTagPrinterPrefsFragment for its content.
 */
package ru.pelraro.android.optimum.core.prefs;

import androidx.preference.PreferenceFragmentCompat;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.PriceTagPrinterPrefsFragment;

public class PriceTagPrinterPrefsActivity extends BasePrefsActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.pref_price_tag_printer);
    }

    @Override
    public PreferenceFragmentCompat getFragment() {
        return new PriceTagPrinterPrefsFragment();
    }
}
