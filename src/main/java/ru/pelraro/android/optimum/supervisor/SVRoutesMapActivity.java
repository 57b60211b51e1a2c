/*
 * Specialises the routes map screen so its left-hand pane is the supervisor routes list fragment,
 * created from the bundle handed to createFragmentLeft.
 */
package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.RoutesMapActivity;
import ru.pelraro.android.optimum.supervisor.fragments.SVRoutesListMapFragment;

public class SVRoutesMapActivity extends RoutesMapActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected ProgressFragment createFragmentLeft(Bundle bundle)
	{
		return SVRoutesListMapFragment.getInstance(bundle);
	}
}
