package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.supervisor.fragments.CyclicVisitViewFragment;

/**
 * Adds or edits a cyclic visit (a route service of the client service matrix).
 */
public class CyclicVisitViewActivity extends BaseSingleActivity
{
	@Override
	protected String getName()
	{
		return getString(R.string.btn_add_cycle_route);
	}

	@Override
	protected Fragment createFragment(Bundle bundle)
	{
		return CyclicVisitViewFragment.getInstance(bundle);
	}

	@Override
	protected boolean saveData()
	{
		return ((CyclicVisitViewFragment) getCurrentFragment()).save();
	}

	@Override
	protected boolean isDataChanged()
	{
		return ((CyclicVisitViewFragment) getCurrentFragment()).wasChanged();
	}
}
