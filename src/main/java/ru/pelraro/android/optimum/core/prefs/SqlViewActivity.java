/*
 * Shows the SQL view fragment in the single-fragment base activity, titled with the debug SQL
 * preference string and with the save button hidden.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.SqlViewFragment;

public class SqlViewActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.pref_debug_sql_title);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return SqlViewFragment.getInstance();
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

}
