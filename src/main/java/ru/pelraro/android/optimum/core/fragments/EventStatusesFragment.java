/*
 * Lists an event's statuses and lets the user add a new one. The loader fills EventStatusesData
 * from the arguments. The change-status menu item is shown only once the data is loaded and allows
 * editing. It opens EventStatusDialogFragment targeted at this fragment, and the dialog's result
 * adds the status and refreshes the list.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.EventStatusesData;
import ru.pelraro.android.optimum.core.dialogs.EventStatusDialogFragment;
import ru.pelraro.android.optimum.core.listitems.EventStatusesAdapter;

public class EventStatusesFragment extends ProgressFragment{
	
	private EventStatusesData _data;
	private ListView _statusesList;
	private EventStatusesAdapter _adapter;
	
	/**
	 * The request code under which the add-status dialog's result is routed back to
	 * onActivityResult.
	 */
	private static final int DIALOG_ADD_STATUS = 100;
	
	public static Fragment newInstance(Bundle args){
		EventStatusesFragment f = new EventStatusesFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		
		_statusesList = (ListView) v.findViewById(android.R.id.list);		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Because the instance is retained, _data survives recreation and the loader starts only
		// on the first onActivityCreated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		if(_data == null){
			_data = new EventStatusesData();
			_adapter = new EventStatusesAdapter(getActivity());
			
			startLoader(getArguments());
		}
		
		_statusesList.setAdapter(_adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_events_statuses, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Before loading finishes, the item keeps the visibility it had when inflated.
		if(_data != null && _data.isInitialized()){
			menu.findItem(R.id.change_status).setVisible(_data.canEditStatus());
		}
				
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.change_status){
			Bundle args = new Bundle();
			// The dialog receives the last status id as its starting choice, along with the full
			// list of statuses.
			args.putInt("key_status_id", _data.getLastStatusId());
			args.putSerializable("key_status_list", _data.getStatusesList());
			
			EventStatusDialogFragment df = EventStatusDialogFragment.newInstance(args);
			// Targeting this fragment with DIALOG_ADD_STATUS makes the dialog's result arrive in
			// onActivityResult with that request code.
			df.setTargetFragment(this, DIALOG_ADD_STATUS);
			df.show(getFragmentManager(), "EventStatusDialogFragment");
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled here, and an OK result with any other request code is
		// ignored. Results that are not OK go to the superclass.
		if(resultCode == Activity.RESULT_OK){
			Bundle args = data.getBundleExtra("KEY_BUNDLE");
			
			switch(requestCode){
			case DIALOG_ADD_STATUS:
				changeStatus(args);
				break;
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void changeStatus(Bundle args){
		int newStatus = args.getInt("key_status_id", -1);
		String message = args.getString("key_comment", "");
		
		// The status id defaults to -1, so a missing or non-positive id adds nothing. The list is
		// still refreshed in that case.
		if(newStatus > 0){
			_data.addStatus(newStatus, message);
		}
		
		updateAdapter();
	}
	
	private void updateAdapter(){
		_adapter.setData(_data.getStatuses());
	}

	@Override
	protected void onLoadFinished() {
		updateAdapter();
		// Invalidating the menu makes onPrepareOptionsMenu run again with loaded data, so the
		// change-status item gets its real visibility.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
}
