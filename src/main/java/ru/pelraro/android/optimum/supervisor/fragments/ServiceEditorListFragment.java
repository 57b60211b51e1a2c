/*
 * Lists route services for editing, with search filtering, adding from the options menu, editing
 * on tap and removal from a context menu. The data object and adapter are created once per
 * retained instance. The base class's loadData fills the data, and onLoadFinished hands the
 * resulting list to the adapter. Add and edit open CyclicVisitViewActivity for a result, and any
 * result for those request codes reloads the list. Removal goes through a two-button dialog whose
 * result carries the row position back. Synchronization from this screen is configured for the
 * RouteServiceMatrix type.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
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
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.RouteServiceItem;
import ru.pelraro.android.optimum.supervisor.CyclicVisitViewActivity;
import ru.pelraro.android.optimum.supervisor.adapter.ServiceEditorListAdapter;
import ru.pelraro.android.optimum.supervisor.data.ServiceEditorListData;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class ServiceEditorListFragment extends RouteEditorFragment {

    /**
     * All request codes in this class, dialog 101 and activities 1 and 2, arrive in the same
     * onActivityResult, so they must stay distinct.
     */
    public static final int DIALOG_CONFIRM_REMOVE = 101;

	public static final int VIEW_ADD_SERVICE = 1;
	public static final int VIEW_EDIT_SERVICE = 2;
	/**
	 * Bundle key under which the row position travels into the confirm dialog and back.
	 */
	public static final String KEY_SELECTED_POSITION = "key_selected_position";

	private ListView _viewList;
	private ServiceEditorListAdapter _adapter;
	private ServiceEditorListData _data;


    public static ServiceEditorListFragment getInstance(Bundle args){
        ServiceEditorListFragment fragment = new ServiceEditorListFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The content layout is inflated into the base view, which is why the list is found in
		// view.
		setContentView(inflater, R.layout.fragment_routes_clients_list);
		setHasOptionsMenu(true);
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.subtitle_services);
		
		_viewList = (ListView)view.findViewById(android.R.id.list);
		registerForContextMenu(_viewList);
		setEmptyViewFor(_viewList);
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        
        registerForContextMenu(_viewList);
		// Data and adapter are created only on first creation. A retained instance reattaches the
		// existing adapter and listener to the new list view.
		if (_data == null){
			_data = new ServiceEditorListData();
			_adapter = new ServiceEditorListAdapter(getActivity().getApplicationContext());
			loadData();
		}
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}


	@Override
	public void onDestroy() {
		if(_adapter != null){
			// The adapter gets its own teardown before the fragment is destroyed.
			_adapter.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent becomes an empty bundle, so the position lookup falls back to -1.
        Bundle bundle = (data == null) ? new Bundle() : data.getBundleExtra("KEY_BUNDLE");

		switch (requestCode) {
		case VIEW_ADD_SERVICE:
		case VIEW_EDIT_SERVICE:
			// Add and edit reload the list whatever the result code.
			loadData();
		    break;
		case DIALOG_CONFIRM_REMOVE:
			if (resultCode == Activity.RESULT_OK) {
				// For example, long-pressing row 3 and confirming returns 3. The service at that
				// adapter position is removed and the list is reloaded. The removal happens only
				// if the adapter returns an item for that position.
				int position = bundle.getInt(KEY_SELECTED_POSITION, -1);
				RouteServiceItem service = _adapter.getItem(position);
				if (service != null) {
					_data.removeService(service);
				}
				loadData();
			}
			break;
		}
		// super is called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onLoadFinished() {
		// After each load, the data's list replaces the adapter contents.
		_adapter.setData(_data.getList());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void setDualListener(BaseDualActivity.ILeftFragment fragment) {}

	@Override
	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}

	@Override
	public void searchById(int id) {
		_adapter.filterById(id);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.context_service_editor_menu, menu);
		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();;
		// info.position indexes the adapter as currently filtered, which is the same index space
		// getItem uses.
		RouteServiceItem service = _adapter.getItem(info.position);
		
		switch(item.getItemId()){
		case R.id.action_remove:
			Bundle bundle = new Bundle();
			bundle.putString("message",
					getString(R.string.msg_service_delete, service.getClient()));
			bundle.putInt(KEY_SELECTED_POSITION, info.position);
			DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_REMOVE, bundle);
			return true;
			
		}
		return super.onContextItemSelected(item);
	}
	
	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
            RouteServiceItem item = _adapter.getItem(position);
			openEditActivity(item);
		}
		
	};

	@Override
	protected SynchronizationConfig.Builder createSyncBuilder() 
	{
		final SynchronizationConfig.Builder builder = 
				SynchronizationHelper.getDefaultBuilder(getActivity(), false);
		// The default builder is narrowed to the route-service matrix sync type.
		builder.setType(SyncProcess.Type.RouteServiceMatrix);
		return builder;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_service_editor, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_add:
			openAddActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void openAddActivity(){
		Intent intent = new Intent(getActivity(), CyclicVisitViewActivity.class);
        Bundle bundle = new Bundle();
        // The earliest selectable date is tomorrow, passed in milliseconds. The add screen also
        // receives the agent id; the edit screen receives the service's sm id instead.
        bundle.putLong("key_min_date", _data.getTomorrowDate().getTime());
        bundle.putInt("key_agent_id", _data.getAgentId());
        intent.putExtra("KEY_BUNDLE", bundle);
        startActivityForResult(intent, VIEW_ADD_SERVICE);
	}
	
	private void openEditActivity(RouteServiceItem service){
		Intent intent = new Intent(getActivity(), CyclicVisitViewActivity.class);
		// The client's name is passed as the edit screen's subtitle.
		intent.putExtra("KEY_SUBTITLE", service.getClient().name());
        Bundle bundle = new Bundle();
        bundle.putInt("key_smid", service.getSmId());
        bundle.putLong("key_min_date", _data.getTomorrowDate().getTime());
        intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, VIEW_EDIT_SERVICE);
	}
}
