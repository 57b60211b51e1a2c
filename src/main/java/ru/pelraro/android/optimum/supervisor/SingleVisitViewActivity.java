/*
 * Single-activity screen for one visit that hosts a SingleVisitViewFragment. Saving and the
 * unsaved-change check cast the current fragment and forward to its save and wasChanged methods,
 * so the base activity gets its answers from that fragment.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SingleVisitViewFragment;

public class SingleVisitViewActivity extends BaseSingleActivity
{
	@Override
	protected String getName()
	{
		return getString(R.string.single_visit);
	}

	@Override
	protected Fragment createFragment(Bundle bundle)	
	{
		return SingleVisitViewFragment.getInstance(bundle);
	}
	
	@Override
	protected boolean saveData()
	{
		return ((SingleVisitViewFragment) getCurrentFragment()).save();
	}
	
    @Override
    protected boolean isDataChanged()
	{
		return ((SingleVisitViewFragment) getCurrentFragment()).wasChanged();
	}
}
