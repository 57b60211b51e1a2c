/*
 * Single-fragment screen for the debug log. It uses the log title string, hosts LogsViewFragment
 * and hides the save button.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.LogsViewFragment;

public class LogsViewActivity extends BaseSingleActivity {

    public LogsViewActivity() {
        super();
    }

    @Override
    protected String getName() {
        return getString(R.string.pref_debug_log_title);
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // The bundle is ignored, and the fragment always comes from getInstance().
        return LogsViewFragment.getInstance();
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }
}
