/*
 * Shows and edits one day result. onActivityCreated creates the DayResultViewData and the adapter
 * once and starts the load. onLoadFinished fills the list and locks it when the document is not
 * editable. onActivityResult writes an edited value back and rebuilds the rows. A tap on a row
 * runs that row's own action only while the document is editable. The hosting screen calls save,
 * wasChanged and isSaveButtonVisible; the last two answer false until the data exists and is
 * initialized, and save needs onActivityCreated to have run first.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DayResultViewData;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.logic.exception.MileageValidException;

/**
 * One day result document (DayResultViewData) as a list of attribute rows; a row's editor returns
 * its value under the attribute id as request code. A failed mileage check is shown as a message.
 */
public class DayResultViewFragment extends ProgressFragment {

	private DayResultViewData _data;
	private PropertyItemAdapter _adapter;
	private ListView _listView;

	public static DayResultViewFragment getInstance(Bundle args) {
		DayResultViewFragment f = new DayResultViewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		_listView = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		initLoader(getArguments());

		// The instance is retained, so on a configuration change _data and _adapter survive and
		// only the first creation starts the load, while the newly inflated ListView still needs
		// the adapter and click listener set again below.
		if (_data == null) {
			_data = new DayResultViewData();
			_adapter = new PropertyItemAdapter(this);
			startLoader(getArguments());
		}
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PropertyItem pi = _adapter.getItem(position);
				if (pi != null && _data.isEditable()) {
					pi.action(DayResultViewFragment.this);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle b = data.getBundleExtra("KEY_BUNDLE");
			try {
				_data.setValue(requestCode, b);
			} catch (MileageValidException e) {
				Toast.makeText(getActivity(), e.getMessageResourceID(), Toast.LENGTH_LONG).show();
			}
			// The rows are rebuilt even when setValue threw, so the list shows the data as it
			// stands after the failed check.
			_data.buildItemList();
			_adapter.setData(_data.getItems());
		} else {
			// Cancelled editors and results without an intent go to the superclass handler
			// unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setReadOnly(!_data.isEditable());
		_adapter.setData(_data.getItems());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	public boolean save() {
		return _data.save();
	}

	public boolean wasChanged() {
		return _data != null && _data.isInitialized() && _data.wasChanged();
	}

	public boolean isSaveButtonVisible() {
		return _data != null && _data.isInitialized() && _data.isEditable();
	}
}
