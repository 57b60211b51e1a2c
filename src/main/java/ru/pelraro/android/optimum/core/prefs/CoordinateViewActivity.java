/*
 * Single-fragment screen that shows coordinates on a map. It is titled with the debug-map string,
 * hosts CoordinateViewMapFragment and hides the save button.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.CoordinateViewMapFragment;

public class CoordinateViewActivity extends BaseSingleActivity {
    public CoordinateViewActivity() {
        super();
    }

    @Override
    protected String getName() {
        return getString(R.string.pref_debug_map_title);
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // The bundle is ignored, so the fragment comes from getInstance() whether or not there is
        // saved state.
        return CoordinateViewMapFragment.getInstance();
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }
}
