/*
 * Shows the properties of a cyclic visit as a list, lets each row edit itself, and saves the
 * visit. The data object is made once from the arguments. A click hands the fragment to the row's
 * action, and the result comes back to onActivityResult, which stores the value by request code
 * and rebuilds the list. The host calls save and wasChanged.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.supervisor.data.CyclicVisitViewData;

/**
 * Property list for a cyclic visit (a route service); each row handles its own click and returns its value through
 * onActivityResult.
 */
public class CyclicVisitViewFragment extends ListFragment {
	
	/**
	 * Request id of the warning dialog that save shows when data is missing.
	 */
	public static final int DIALOG_DATA_NOT_INPUT = 101;
	
	private PropertyItemAdapter _adapter;
	private CyclicVisitViewData _data;
	
	public static Fragment getInstance(Bundle args){
        Fragment fragment = new CyclicVisitViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // Retained so _data and _adapter are built once; later calls only reattach the data and
		 // the click listener.
		 setRetainInstance(true);

		if (_data == null) {
			_data = new CyclicVisitViewData(getArguments());
			_adapter = new PropertyItemAdapter(this);
			setListAdapter(_adapter);
		}

		_adapter.setData(_data.getItems());

        // The list view is new after each re-creation of the view, so the click listener is set
        // again every time.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_adapter.getItem(position).action(CyclicVisitViewFragment.this);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or other result goes to the base class and leaves the data unchanged.
		if (resultCode == Activity.RESULT_OK) {
			
			// Only RESULT_OK reaches here, and the result intent is assumed non-null and to carry
			// KEY_BUNDLE.
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
			// The request code names which property is being set, so rows must start activities
			// with distinct codes.
			_data.setValue(requestCode, bundle);
			// The items are rebuilt and handed to the adapter so that the row shows the new value.
			_data.buildItemList();
			_adapter.setData(_data.getItems());
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns false and shows a warning when required data is missing; nothing is saved in that
	 * case.
	 */
	public boolean save(){
		if(!_data.isCanSave()) {
			Bundle bundle = new Bundle();
			bundle.putInt("message_resid", R.string.MSG_NOT_FULL);
			DialogsFragment.oneButtonDialog(this, DIALOG_DATA_NOT_INPUT, bundle);
			return false;
		}
		else {
			_data.saveService();
			return true;
		}
	}
	
	public boolean wasChanged(){
		return _data.isChanged();
	}
}
