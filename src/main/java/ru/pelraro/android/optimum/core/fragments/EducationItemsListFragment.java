/*
 * onActivityCreated creates the EducationData and the adapter once and starts the load, and
 * onLoadFinished hands the loaded items to the adapter. A tap goes through _listener to gotoItem,
 * which builds an arguments bundle with the client id and either the test id or the course id,
 * then starts that screen with REQUEST_VIEW_ITEM. searchQuery and searchById pass the filter to
 * the adapter without starting the loader.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.CourseViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.CourseViewData;
import ru.pelraro.android.optimum.core.data.EducationData;
import ru.pelraro.android.optimum.core.listitems.EducationItemsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.edu.EducationItem;

/**
 * List of courses and tests (EducationData); a course opens CourseViewActivity, a test the
 * cdc.intent.action.TEST_VIEW screen. The list reloads when the opened screen returns.
 */
public class EducationItemsListFragment extends ProgressFragment {

	private static final int REQUEST_VIEW_ITEM = 1;

	private EducationData _data;
	private EducationItemsListAdapter _adapter;

	private ListView _viewList;

	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			gotoItem(_adapter.getItem(position));
		}
	};

	public static EducationItemsListFragment newInstance(Bundle args) {
		EducationItemsListFragment f = new EducationItemsListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_list_only);

		_viewList = (ListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so only the first creation starts the load; the
		// newly inflated ListView needs the adapter and listener set each time.
		this.setRetainInstance(true);

		initLoader(getArguments());

		if (_data == null) {
			_data = new EducationData();
			_adapter = new EducationItemsListAdapter(getActivity());
			startLoader(getArguments());
		}
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setData(_data.getItems());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the opened screen, including a cancel, reloads with getFilterBundle();
		// other request codes are ignored and not passed to the superclass.
		if (requestCode == REQUEST_VIEW_ITEM) {
			startLoader(getFilterBundle());
		}
	}

	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}

	public void searchById(int id) {
		_adapter.filterById(id);
	}

	private void gotoItem(EducationItem item) {
		Bundle args = new Bundle();
		args.putInt("client", _data.getClientId());
		Intent intent;
		if (item.isTest()) {
			args.putInt("test", item.getId());
			intent = new Intent("cdc.intent.action.TEST_VIEW");
			// Restricting the action to this app's package makes the implicit intent resolve only
			// within the app itself.
			intent.setPackage(getActivity().getPackageName());
		} else {
			args.putInt(CourseViewData.KEY_COURSE, item.getId());
			intent = new Intent(getActivity(), CourseViewActivity.class);
		}
		intent.putExtra("KEY_BUNDLE", args);
		// KEY_SUBTITLE carries the item's education name to the opened screen.
		intent.putExtra("KEY_SUBTITLE", item.getEducName());
		startActivityForResult(intent, REQUEST_VIEW_ITEM);
	}
}
