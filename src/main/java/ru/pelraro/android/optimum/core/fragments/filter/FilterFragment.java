package ru.pelraro.android.optimum.core.fragments.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IFilter;

/**
 * Base for filter panels. It holds a CompositeFilter and rebuilds through update() when a child
 * dialog returns RESULT_OK.
 */
public abstract class FilterFragment extends Fragment {

	public static final String DETAIL_FILTER_FRAGMENT = "detail_filter_fragment";

	private static final String KEY_FILTER_NAME = "filter_name";

	public interface OnFilterAcceptListener {

		public void OnFilterAccept();

		public void clickDisabledFilter(Filter filter);

		public void OnFilterClear();

	}

	protected LayoutInflater _inflater;

	protected OnFilterAcceptListener _listener;

	private CompositeFilter _filter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog changes nothing, so no refresh is needed.
		if (resultCode != Activity.RESULT_OK)
			return;

		update();
	}

	public void init(CompositeFilter filter, OnFilterAcceptListener listener) {
		_listener = listener;
		_filter = filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The instance is retained because init's filter and listener are plain fields that would
		// be lost on recreation.
		setRetainInstance(true);
		
		ContextThemeWrapper contextThemeWrapper = 
				new ContextThemeWrapper(getActivity(), R.style.DarkTheme);
		_inflater = inflater.cloneInContext(contextThemeWrapper);
		
		// Subclasses call super to get the themed _inflater and return their own view. Null here
		// means the base class has no UI.
		return null;
	}

	public CompositeFilter getFilter() {
		return _filter;
	}

	public abstract void update();

	public abstract View getDropableView();

	protected abstract void openFilter(IFilter filter);

	protected List<IFilter> getDrawerFilters() {
		// With no filter set, a fresh empty list is returned, so callers can iterate without a
		// null check.
		return _filter == null ? new ArrayList<IFilter>() : _filter
				.getDrawerFilters();
	}

	protected List<IFilter> getQuickFilters() {
		return _filter == null ? new ArrayList<IFilter>() : _filter
				.getQuickFilters();
	}

	protected void setDefault() {
		if (_filter != null) {
			_filter.setDefault();
		}
	}

	/**
	 * A detail dialog's arguments: the name of the filter it edits, which it keeps when the system
	 * makes it again (a turn of the screen).
	 */
	static Bundle detailArguments(IFilter filter) {
		Bundle args = new Bundle();
		args.putString(KEY_FILTER_NAME, filter.name());
		return args;
	}

	/**
	 * The filter a detail dialog made again by the system edits: the one of its name in the
	 * panel that opened it, which the screen has given its filter again by now.
	 */
	@SuppressWarnings("deprecation")
	static IFilter findFilter(Fragment detail) {
		String name = detail.getArguments().getString(KEY_FILTER_NAME);
		for (IFilter filter : ((FilterFragment) detail.getTargetFragment()).getFilter().filters())
			if (filter.name().equals(name))
				return filter;
		return null;
	}

}
