package ru.pelraro.android.optimum.baseui.filters.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IFilter;

/**
 * Базовый фрагмент для фильтров. У него есть параметры фильтра и методы для их
 * обработки.
 */
public abstract class FilterFragment extends Fragment {
	public static final String DETAIL_FILTER_FRAGMENT = "detail_filter_fragment";
	private static final String KEY_FILTER_NAME = "filter_name";

	protected LayoutInflater _inflater;
	private CompositeFilter _filter;
	/**
	 * The listener is held weakly so that this fragment never keeps it alive; getListener may
	 * return null after it is collected.
	 */
	private WeakReference<OnFilterAcceptListener> _listener;

	protected abstract void openFilter(IFilter f);

	public abstract void update();

	public abstract ViewGroup getDropableView();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other non-OK results are ignored; only an accepted value refreshes the
		// view.
		if (resultCode != Activity.RESULT_OK)
			return;

		update();
	}

	public interface OnFilterAcceptListener {

		public void clickDisabledFilter(Filter f);

		public void OnFilterAccept();

		public void OnFilterCancel();

		public void OnFilterClear();
	}

	public void init(CompositeFilter filter, OnFilterAcceptListener opener) {
		_filter = filter;
		_listener = new WeakReference<OnFilterAcceptListener>(opener);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment instance is retained across configuration changes, so the filter and
		// listener set in init survive recreation.
		setRetainInstance(true);

		// The inflater is bound to this fragment's context, so inflated views take their theme
		// from it.
		_inflater = inflater.cloneInContext(getContext());

		// Subclasses build the actual view; this base only prepares the inflater.
		return null;
	}

	public CompositeFilter getFilter() {
		return _filter;
	}

	/**
	 * Пустой список - если фильтр не был инициализирован.
	 * @return Коллекция всех {@link Filter} для вкладки в Drawer-е
	 */
	protected List<IFilter> getDrawerFilters() {
		return _filter == null ? new ArrayList<IFilter>() : _filter
				.getDrawerFilters();
	}

	/**
	 * Пустой список - если фильтр не был инициализирован.
	 * @return Коллекция всех {@link Filter} для вкладки с фильтрами часто
	 *         используемых фильтров.
	 */
	protected List<IFilter> getQuickFilters() {
		return _filter == null ? new ArrayList<IFilter>() : _filter
				.getQuickFilters();
	}

	protected void setDefault() {
		if (_filter != null) {
			_filter.setDefault();
		}
	}

	protected OnFilterAcceptListener getListener() {
		return _listener.get();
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
