/*
 * Hosts AgentHistoryFragment as a list screen with search turned off and no save button. The list
 * changes only through AgentHistoryFilter, which is built from the activity's bundle. When that
 * filter changes, the current fragment's loader restarts with the new bundle.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseListActivity;
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.filters.AgentHistoryFilter;
import ru.pelraro.android.optimum.core.fragments.AgentHistoryFragment;

public class AgentHistoryActivity extends BaseListActivity {
	
	@Override
	protected String getName() {
		return "История поездки";
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return AgentHistoryFragment.newInstance(bundle);
	}

	@Override
	protected boolean isSearchEnabled() {
		return false;
	}

	@Override
	protected void notifySearchById(int id) {
	}

	@Override
	protected void notifySearchChanged(String text) {
	}

	@Override
	protected CompositeFilter createFilter() {
		return new AgentHistoryFilter(this, getActivityBundle());
	}

	/**
	 * The current fragment must be a ProgressFragment here, otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void notifyFilterChanged(Bundle bundle) {
			((ProgressFragment) getCurrentFragment()).startLoader(bundle);
	}

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

}
