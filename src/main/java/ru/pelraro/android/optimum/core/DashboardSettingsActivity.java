/*
 * Shows DashboardPrefsFragment on a single-fragment screen without a save button, so pressing back
 * is where this activity saves the settings.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.core.fragments.DashboardPrefsFragment;

public class DashboardSettingsActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.pref_dashboard_title);
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return DashboardPrefsFragment.getInstance(bundle);
    }

    /**
     * Saving happens before super.onBackPressed(), because the default handling may finish the
     * activity and remove the fragment whose values are being saved.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if( fragment != null && fragment instanceof  DashboardPrefsFragment) {
            ((DashboardPrefsFragment) fragment).save();
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }
}
