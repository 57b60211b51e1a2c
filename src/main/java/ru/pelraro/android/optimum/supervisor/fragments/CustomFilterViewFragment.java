package ru.pelraro.android.optimum.supervisor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.supervisor.CustomFilterActivity;
import ru.pelraro.android.optimum.supervisor.adapter.CustomFilterViewAdapter;
import ru.pelraro.android.optimum.supervisor.data.CustomFilterViewData;

/**
 * Right pane showing one custom filter's groups and values in an expandable list, where clicking a
 * child sets that value in _data and redraws. Nothing loads on creation; onFilterSelected, called
 * by the left list pane, saves the filter being shown and starts the loader with the new filter
 * id, and onLoadFinished binds the result.
 */
public class CustomFilterViewFragment extends ProgressFragment
	     							  implements CustomFilterActivity.IRightDataFragment {
	
	public static final String KEY_FILTER_ID = "key_filter_id";
	
	public static final int DIALOG_EDIT_FILTER = 101;

	private ExpandableListView _listView;
	private CustomFilterViewAdapter _adapter;
	private CustomFilterViewData _data;

	public static CustomFilterViewFragment getInstance(Bundle args) {
		CustomFilterViewFragment f = new CustomFilterViewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_expandable_list);

		_listView = (ExpandableListView) v.findViewById(R.id.list);
		
		setEmptyViewFor(_listView);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		
		// Data is only created here; the first load comes from onFilterSelected.
		if (_data == null) {
			_data = new CustomFilterViewData();
			_adapter = new CustomFilterViewAdapter(getActivity());
		} else if (_data.isInitialized()) {
			_listView.setAdapter(_adapter);
		}
		
		_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				_data.setValue(groupPosition, childPosition);
				_adapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so default handling still runs.
				return false;
			}
		});
	}

	@Override
	public void onLoadFinished() {
		_adapter.setData(_data.getList());
		_listView.setAdapter(_adapter);
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	public void saveData() {
		_data.save();
	}
	
	@Override
	public void onFilterSelected(int filterId) {
		
		// The current filter's values are saved before the loader replaces them with the newly
		// selected filter.
		saveData();
		
		Bundle args = new Bundle();
		args.putInt(KEY_FILTER_ID, filterId);
		startLoader(args);
	}

	@Override
	public void setDualListener(BaseDualActivity.ILeftFragment fragmentListener) {
		// do nothing
	}
}
