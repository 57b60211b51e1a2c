/*
 * Hosts a single VisitsListFragment under the routes header, with the save button hidden.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.fragments.VisitsListFragment;

public class AgentVisitsListActivity extends BaseSingleActivity {

	@Override
	protected String getName() {
		return getString(R.string.routes_activity_header);
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		// No keys are added here; the bundle goes to the fragment unchanged.
		return VisitsListFragment.getInstance(bundle);
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}
}
