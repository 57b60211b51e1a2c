/*
 * Hosts a RegistrationFragment and hands the base activity's save and change checks to it, with a
 * fixed header as the title.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.RegistrationFragment;

/**
 * Registration of the device after the first synchronisation: the user picks the database,
 * licence, agent and own firm ({@link RegistrationFragment}); saving registers and starts the
 * registration synchronisation.
 */
public class RegistrationActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.registration_activity_header);
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return RegistrationFragment.getInstance(args);
    }

    @Override
    protected boolean saveData() {
        // Both calls cast the current fragment, so they rely on it being the one createFragment
        // made.
        return ((RegistrationFragment) getCurrentFragment()).save();
    }

    @Override
    protected boolean isDataChanged() {
        return ((RegistrationFragment) getCurrentFragment()).wasChanged();
    }
}
