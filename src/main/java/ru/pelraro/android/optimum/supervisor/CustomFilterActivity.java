package ru.pelraro.android.optimum.supervisor;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.supervisor.fragments.CustomFilterListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.CustomFilterViewFragment;

/**
 * Two-pane editor of the custom client filters: the filters on the left, the values of the chosen
 * filter on the right. The right pane's edits are saved when another filter is chosen and when the
 * screen is left.
 */
public class CustomFilterActivity extends BaseDualActivity {

	/**
	 * Right pane that is told which filter was chosen on the left.
	 */
	public interface IRightDataFragment extends BaseDualActivity.IRightFragment {
		void onFilterSelected(int filterId);
	}

	@Override
	protected String getName() {
		return getString(R.string.custom_filter_name);
	}

	@Override
	protected Fragment createFragmentLeft(Bundle args) {
		return CustomFilterListFragment.getInstance(args);
	}

	@Override
	protected Fragment createFragmentRight(Bundle args) {
		return CustomFilterViewFragment.getInstance(args);
	}

	@Override
	protected CompositeFilter createFilter() {
		return null;
	}

	@Override
	protected void notifyFilterChanged(Bundle args) {}

	@Override
	protected void notifySearchChanged(String text) {}

	@Override
	protected void notifySearchById(int id) {}

	@Override
	public void finish() {
		Fragment right = getRightFragment();
		if (right instanceof CustomFilterViewFragment) {
			((CustomFilterViewFragment) right).saveData();
		}
		super.finish();
	}
}
