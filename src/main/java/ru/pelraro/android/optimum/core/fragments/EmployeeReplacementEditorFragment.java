/*
 * Lists the settings of an employee replacement as PropertyItem rows, built by
 * EmployeeReplacementEditorData from the fragment arguments and the activity. Tapping a row runs
 * that item's action with this fragment. A RESULT_OK answer then writes the returned bundle into
 * the data, rebuilds the items and refreshes the adapter. save and wasChanged read _data, so the
 * host may call them only after onActivityCreated has run.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.EmployeeReplacementEditorData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

/**
 * ListFragment with list of available parameters for this replacement 
 */
public class EmployeeReplacementEditorFragment extends ListFragment {
	
	/**
	 * Request code of the one-button warning that save shows when the entered data cannot be
	 * saved.
	 */
	public static final int DIALOG_DATA_NOT_INPUT = 101;
	
	public static Fragment getInstance(Bundle args) {
		EmployeeReplacementEditorFragment fragment = new EmployeeReplacementEditorFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private PropertyItemAdapter _adapter;
	private EmployeeReplacementEditorData _data;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// this fragment survive configuration change (rotation, etc)
		setRetainInstance(true);
		
		// The instance is retained, so _data and _adapter outlive the activity; they are built
		// only on the first call, and later calls reuse them.
		if (_data == null)
		{
			_data = new EmployeeReplacementEditorData(getArguments(), getActivity());
			_adapter = new PropertyItemAdapter(this);
			
			setListAdapter(_adapter);
		}
		_adapter.setData(_data.getItems());
		
		// The listener is set on every call because the list view belongs to the current view
		// hierarchy, not to the retained fragment.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PropertyItem pi = _adapter.getItem(position);
				pi.action(EmployeeReplacementEditorFragment.this);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK answer must carry its values in the KEY_BUNDLE extra, and the request code
		// tells _data which value it is; other results go to the superclass.
		if (resultCode == Activity.RESULT_OK)
		{
			Bundle b = data.getBundleExtra("KEY_BUNDLE");
			
			_data.setValue(requestCode, b);
			_data.buildItemList();
			_adapter.setData(_data.getItems());
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean save()
	{
		// When _data refuses, nothing is applied: a dialog with the filling error is shown and
		// false tells the host to stay on this screen.
		if (!_data.isCanSave())
		{
			Bundle b = new Bundle();
			b.putInt("message_resid",
					R.string.activity_employee_replacement_editor_fragment_msg_not_correct_filling);
			DialogsFragment.oneButtonDialog(this, DIALOG_DATA_NOT_INPUT, b);
			return false;
		}
		_data.applyChanges();
		return true;
	}
	
	public boolean wasChanged()
	{
		return _data.isChanged();
	}
}
