/*
 * Lists saved custom filters as the left pane of a dual-pane screen and reports the chosen
 * filter's id to the right pane through _listener. Filters are added from the options menu and
 * renamed or removed from the context menu; each change is applied to _data and then the loader
 * restarts, so onLoadFinished rebinds the list and restores or makes a selection. The instance is
 * retained, so data loaded once is reused after recreation.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.supervisor.CustomFilterActivity;
import ru.pelraro.android.optimum.supervisor.adapter.CustomFilterListAdapter;
import ru.pelraro.android.optimum.supervisor.data.CustomFilterListData;

public class CustomFilterListFragment extends ProgressFragment
									  implements BaseDualActivity.ILeftFragment {
	
	public static final String KEY_FILTER_ID = "key_filter_id";
	
	public static final int DIALOG_ADD_FILTER = 101;
	public static final int DIALOG_EDIT_FILTER = 102;

	private ListView _listView;
	private CustomFilterListAdapter _adapter;
	private CustomFilterListData _data;

	/**
	 * Right pane to notify; it stays null when none is attached or when the attached pane is not
	 * an IRightDataFragment.
	 */
	private CustomFilterActivity.IRightDataFragment _listener = null;
	
	public static CustomFilterListFragment getInstance(Bundle args) {
		CustomFilterListFragment f = new CustomFilterListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_only_list);
		
		setHasOptionsMenu(true);
				
		_listView = (ListView) v.findViewById(android.R.id.list);
		
		setEmptyViewFor(_listView);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		
		registerForContextMenu(_listView); 

		// First creation starts the loader with the fragment arguments; after recreation the
		// adapter is reattached only if loading already finished, otherwise onLoadFinished
		// attaches it.
		if (_data == null) {
			
			_data = new CustomFilterListData();
			
			_adapter = new CustomFilterListAdapter(getActivity());
			
			startLoader(getArguments());
			
		} else if (_data.isInitialized()) {
			_listView.setAdapter(_adapter);
		}
		 
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				selectFilter(position);
			}
		});
	}
	
	@Override
	public void onLoadFinished() {
		_adapter.setData(_data.getList());
		_listView.setAdapter(_adapter);
		
		// With no selection yet, the first row is selected if there is one; otherwise the right
		// pane is sent the kept id again after each reload, such as after a rename.
		if (_adapter.getSelectedId() == -1) {
			if (_adapter.getCount() > 0) {
				selectFilter(0);
			}
		} else {
			if (_listener != null)
				_listener.onFilterSelected(_adapter.getSelectedId());
		}
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	@Override
	public void setDualListener(BaseDualActivity.IRightFragment fragment) {
		// A null argument clears the listener, while a non-null pane of another type leaves the
		// previous listener in place.
		if (fragment == null) {
			_listener = null;
		} else {
			if (fragment instanceof CustomFilterActivity.IRightDataFragment) {
				_listener = (CustomFilterActivity.IRightDataFragment) fragment;
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Inflated before super so the filter menu items come first.
	    inflater.inflate(R.menu.menu_custom_filter, menu);
	    
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.action_add:
			Bundle args = new Bundle();
			args.putInt("title_resid", R.string.add_custom_filter);
			
			DialogsFragment.stringEditDialog(this, DIALOG_ADD_FILTER, args);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
			
	@Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu is shown only when the long-pressed row maps to a filter.
		CustomFilter filter = _adapter.getItem(info.position);
		if (filter != null) {
			menu.setHeaderTitle(filter.name());
			getActivity().getMenuInflater().inflate(R.menu.context_menu_custom_filter, menu);
		}
    }

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		CustomFilter filter = _adapter.getItem(menuInfo.position);
        
		// Returns false when no filter is at that position.
		if (filter == null) {
        	return false;
        }
		
        switch (item.getItemId()) {
		case R.id.menu_remove:
			_data.removeFilter(filter.id());
			// Removal is applied at once, with no confirmation, then the list reloads without
			// arguments.
			startLoader(null);
	        break;
		case R.id.menu_rename:
		    Bundle args = new Bundle();
		    args.putInt("title_resid", R.string.input_filter_name);
		    args.putString("string_value", filter.name());
		    args.putInt(KEY_FILTER_ID, filter.id());
		    
			DialogsFragment.stringEditDialog(this, DIALOG_EDIT_FILTER, args);
			break;
        }
        
        return super.onContextItemSelected(item);
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only OK results are read; the name defaults to empty and the id to -1, and only the
		// rename dialog's args carry an id.
		if (resultCode == Activity.RESULT_OK) {
			
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
		
			String name = bundle.getString("string_value", "");
			int id = bundle.getInt(CustomFilterListFragment.KEY_FILTER_ID, -1);
			
			switch(requestCode) {
			case DIALOG_ADD_FILTER:
				_data.addFilter(name);
				startLoader(null);
				// Handled codes return here and skip the super call that all other results reach.
				return;
				
			case DIALOG_EDIT_FILTER:
				_data.renameFilter(id, name);
				startLoader(null);
				return;
			}
		}
        
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Highlights the row before telling the right pane, so both show the same filter.
	 */
	private void selectFilter(int position) {
		CustomFilter filter = _adapter.getItem(position);
		_adapter.setSelected(filter);
		
		if (_listener != null) {
			_listener.onFilterSelected(filter.id());
		}
	}

}
