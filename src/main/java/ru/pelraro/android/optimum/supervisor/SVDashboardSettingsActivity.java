/*
 * Specialises the dashboard settings screen so its content is the supervisor preferences fragment,
 * built from the bundle given to createFragment.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.DashboardSettingsActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SVDashboardPrefsFragment;

public class SVDashboardSettingsActivity extends DashboardSettingsActivity
{
	@Override
	protected Fragment createFragment(Bundle bundle)
	{
		return SVDashboardPrefsFragment.getInstance(bundle);
	}
}
