/*
 * Read-only screen for information about the databases. It hosts DatabaseViewPrefFragment, passing
 * it any saved state, and hides the save button.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.DatabaseViewPrefFragment;

/**
 * Database preferences. Activity for displaying information about databases.
 */
public class DatabaseViewPrefActivity extends BaseSingleActivity {

    public DatabaseViewPrefActivity() {
        super();
    }

    @Override
    public String getName() {
        return getString(R.string.pref_database_title);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // savedInstanceState is passed through, so the fragment can restore its state after
        // recreation.
        return DatabaseViewPrefFragment.getInstance(savedInstanceState);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }
}
