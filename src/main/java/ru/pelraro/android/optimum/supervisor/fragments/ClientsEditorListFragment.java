/*
 * Shows the clients for one route date and lets the user add, edit the time of, remove or restore
 * each client's visit through dialogs and visit editor activities. Every dialog or activity
 * reports back through onActivityResult, keyed by the request code constants below; the clicked
 * row's adapter position travels in the result bundle. The retained ClientsEditorListData holds
 * the list and applies each edit, and updateView then re-sorts and rebinds it and locks the
 * activity's data filter while there are changes. When the loaded date is tomorrow, a countdown
 * fragment goes into the action bar; its listener warns before the goal and, at the goal, reloads,
 * discarding changes first if any exist.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.BaseFilterActivity;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.daymanager.CountDownTimerFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteClientItem;
import ru.pelraro.android.optimum.supervisor.CyclicVisitViewActivity;
import ru.pelraro.android.optimum.supervisor.RoutesEditorActivity;
import ru.pelraro.android.optimum.supervisor.SingleVisitViewActivity;
import ru.pelraro.android.optimum.supervisor.adapter.ClientsEditorListAdapter;
import ru.pelraro.android.optimum.supervisor.data.ClientsEditorListData;
import ru.pelraro.android.optimum.supervisor.dialog.RouteTimeDialogFragment;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class ClientsEditorListFragment extends RouteEditorFragment {
	
	/**
	 * Bundle key for the clicked row's adapter position; it is written into dialog args and read
	 * back from the result bundle, defaulting to -1.
	 */
	public static final String KEY_SELECTED_CLIENT = "key_selected_client";

	/**
	 * Request codes for the visit editor activities; on return both simply reload the data.
	 */
	public static final int VIEW_ADD_CYCLIC_ROUTE = 1;
	public static final int VIEW_ADD_SINGLE_ROUTE = 2;

	/**
	 * Request codes for dialogs; each one selects a case in onActivityResult.
	 */
	public static final int DIALOG_ADD_ROUTE = 101;
	public static final int DIALOG_EDIT_ROUTE = 102;
	public static final int DIALOG_CONFIRM_REMOVE = 103;
	public static final int DIALOG_NOT_FIXED_SERVICE = 104;
	public static final int DIALOG_RESTORE_ROUTE = 105;
	public static final int DIALOG_MIDNIGHT_IS_SOON = 106;
	public static final int DIALOG_REMOVE_MIDNIGHT = 107;
	public static final int DIALOG_MIDNIGHT = 108;

	private MenuItem _searchMenuItem;
	private ListView _viewList;
	private TextView _infoString;
	private ClientsEditorListAdapter _adapter;
	private ClientsEditorListData _data;
	/**
	 * Fragment tag for the countdown timer that replaces the action bar's custom view.
	 */
	public static final String MIDNIGHT_TIMER = "midnight_timer";

	public static ClientsEditorListFragment getInstance (Bundle args) {
		ClientsEditorListFragment f = new ClientsEditorListFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		this.setContentView(inflater, R.layout.fragment_routes_clients_list);
			
		setHasOptionsMenu(true);
		
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		activity.getSupportActionBar().setSubtitle(R.string.subtitle_routes);
		
		_viewList = (ListView) v.findViewById(android.R.id.list);
		_infoString = (TextView) v.findViewById(R.id.infoString);

	    setEmptyViewFor(_viewList);

		return v;
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Because the instance is retained, _data survives recreation, so the block below creates
		// and loads data only on first creation; afterwards the existing adapter is just
		// reattached.
		setRetainInstance(true);
				
		registerForContextMenu(_viewList); 

		if (_data == null) {
			
			_data = new ClientsEditorListData();
			
			_adapter = new ClientsEditorListAdapter(getActivity());
			
			loadData();
			
		}
		// Set on every call because onCreateView builds a new ListView each time the view is
		// recreated.
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}
	
	@Override
	public void setDualListener(BaseDualActivity.ILeftFragment fragmentListener) {
		// do nothing
	}

	@Override
	public void onDestroy() {
		if (_adapter != null) {
			_adapter.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onLoadFinished() {
		// Binds the loaded list as it is, without the sortList call that updateView makes after
		// edits.
		_adapter.setData(_data.getList());
		
		updateInfoString();
		updateFilterBlocking();

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		String dateStr = ToString.date(_data.getCurrentDate());
		activity.getSupportActionBar().setSubtitle(getString(R.string.subtitle_date_routes, dateStr));
		// The midnight timer is added only for tomorrow's route.
		if (_data.isTomorrowDate()) {
			addTimerToActionBar();
		}
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	@Override
	protected SynchronizationConfig.Builder createSyncBuilder() {
		// Sync of the route service matrix limited to the current date and the selected agents,
		// without loading stores.
		final boolean needLoadStores = false;
		SynchronizationConfig.Builder builder = SynchronizationHelper
				.getDefaultBuilder(getActivity(), needLoadStores);

		builder.setType(SyncProcess.Type.RouteServiceMatrix);
		builder.setRouteByMatrixDate(_data.getCurrentDate());
		builder.setRouteByMatrixAgents(_data.getSelectedAgents());

		return builder;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept so addTimerToActionBar can collapse an expanded search view before the timer takes
		// the custom view.
		_searchMenuItem = menu.findItem(R.id.action_search);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		
		// With no result intent an empty bundle is used, so clientPos falls back to -1.
		Bundle bundle = (data == null) ? new Bundle() : 
							data.getBundleExtra("KEY_BUNDLE");
		final int clientPos = bundle.getInt(KEY_SELECTED_CLIENT, -1);
		
		switch (requestCode) {
			case VIEW_ADD_CYCLIC_ROUTE:
			case VIEW_ADD_SINGLE_ROUTE:
				loadData();
				break;
			case DIALOG_RESTORE_ROUTE:
				if (resultCode == Activity.RESULT_OK) {
					RouteClientItem item = _adapter.getItem(clientPos);
					_data.restoreRoute(item);
					updateView();
				}
				break;
			case DIALOG_EDIT_ROUTE:
				if (resultCode == Activity.RESULT_OK) {
					RouteClientItem item = _adapter.getItem(clientPos);
					// A missing date gives -1, and any value of 0 or less leaves the route time
					// unchanged.
					long dateMillis = bundle.getLong("date_value", -1);
					if (dateMillis > 0) {
						_data.changeRouteTime(item, new Date(dateMillis));
						updateView();
					}
				}
				// result code 1: the route removal was requested
				if (resultCode == 1) {
					RouteClientItem item = _adapter.getItem(clientPos);
					// The confirm dialog gets the same position, so DIALOG_CONFIRM_REMOVE can find
					// the same item again.
					Bundle args = new Bundle();
					args.putInt(KEY_SELECTED_CLIENT, clientPos);
					String msg = getString(R.string.msg_confirm_remove_route,
							item.getClient().name(), 
							ToString.date(_data.getCurrentDate()));
					args.putString("message", msg);
					DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_REMOVE, args);
				}
				break;
			case DIALOG_CONFIRM_REMOVE:
				if (resultCode == Activity.RESULT_OK) {
					RouteClientItem item = _adapter.getItem(clientPos);
					_data.removeRoute(item);
					updateView();
				}
				break;
			case DIALOG_NOT_FIXED_SERVICE:
				if (resultCode == Activity.RESULT_OK) {
					startSync();
				}
				
				break;
			case DIALOG_ADD_ROUTE:
				if (resultCode == Activity.RESULT_OK) {
					// Index into the two-entry choice array built in the click listener: 0 is add
					// once, 1 is add cyclic, any other value does nothing.
					int position = bundle.getInt("selected_position", -1);
					RouteClientItem item = _adapter.getItem(clientPos);
					Person client = item.getClient();
					
					if (position == 0)
						openAddSingleActivity(client);
					else if (position == 1) 
						openAddCyclicActivity(client);
				}
				break;
				
			// Reached after the midnight goal when changes existed; they are dropped, then the
			// fall-through reload runs.
			case DIALOG_REMOVE_MIDNIGHT:
				removeAllChanges();
				// falls through to reload
			case DIALOG_MIDNIGHT:
				loadData();
		}
		// Called for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only in a BaseFilterActivity: replacing by tag swaps any earlier timer rather than stacking
	 * a second one, and commitAllowingStateLoss lets this run from onLoadFinished even after state
	 * has been saved.
	 */
	private void addTimerToActionBar() {
		if (_searchMenuItem != null && _searchMenuItem.isActionViewExpanded()) {
			_searchMenuItem.collapseActionView();
		}
		if (getActivity() instanceof BaseFilterActivity) {
			Bundle args = new Bundle();
			// Goal is DateUtils.nowDate() plus one day, passed in milliseconds.
			long goalTime = DateUtils.addDays(DateUtils.nowDate(), 1).getTime();
			args.putLong("key_goal_time", goalTime);
			CountDownTimerFragment timerFragment = CountDownTimerFragment.getInstance(args);
			timerFragment.setListener(_countDownListener);
			FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.custom_view, timerFragment, MIDNIGHT_TIMER);
			trans.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Opens the one-time visit editor for the current agent, client and date; its return reloads
	 * the list via VIEW_ADD_SINGLE_ROUTE.
	 */
	private void openAddSingleActivity(Person client) {
		Intent intent = new Intent(getActivity(), SingleVisitViewActivity.class);
		intent.putExtra("KEY_SUBTITLE", client.name());
		
		Bundle newItemExtra = new Bundle();
		newItemExtra.putInt("key_agent_id", 
				_data.getCurrentAgentId());
		newItemExtra.putInt("key_client_id", client.id());
		newItemExtra.putLong("key_date", _data.getCurrentDate().getTime());
		intent.putExtra("KEY_BUNDLE", newItemExtra);
		
		startActivityForResult(intent, VIEW_ADD_SINGLE_ROUTE);	
	}
	
	/**
	 * Same extras as the one-time editor plus key_min_date set to the current date; returns via
	 * VIEW_ADD_CYCLIC_ROUTE.
	 */
	private void openAddCyclicActivity(Person client) {
		Intent intent = new Intent(getActivity(), CyclicVisitViewActivity.class);
		intent.putExtra("KEY_SUBTITLE", client.name());
		
		Bundle newItemExtra = new Bundle();
		newItemExtra.putInt("key_agent_id", 
				_data.getCurrentAgentId());
		newItemExtra.putInt("key_client_id", client.id());
		newItemExtra.putLong("key_date", _data.getCurrentDate().getTime());
		newItemExtra.putLong("key_min_date", _data.getCurrentDate().getTime());
		intent.putExtra("KEY_BUNDLE", newItemExtra);
				
		startActivityForResult(intent, VIEW_ADD_CYCLIC_ROUTE);
	}
				
	/**
	 * Picks a dialog from the row's state: read-only data only shows a toast; a fixed in-route
	 * item gets the time dialog; an unfixed in-route item gets a prompt whose OK starts a sync; a
	 * deleted route gets a restore prompt; any other row gets the add-once or add-cyclic choice.
	 */
	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (_data.isReadOnly()) {
				Toaster.showLongToast(getActivity(), R.string.msg_route_is_readonly);
				return;
			}
			RouteClientItem item = _adapter.getItem(position);
			Bundle args = new Bundle();
			args.putInt(KEY_SELECTED_CLIENT, position);
			
            if (item.isInRoute()) {
            	if (item.isFixing()) {
					args.putLong("date_value", item.getVisitTime().getTime());
					// Deletion is offered only for non-cyclic routes.
					args.putBoolean("can_delete_route", !item.isCyclic());
					RouteTimeDialogFragment fragment = RouteTimeDialogFragment.newInstance(args);
					fragment.setTargetFragment(ClientsEditorListFragment.this, DIALOG_EDIT_ROUTE);
					fragment.show(getFragmentManager(), "RouteTimeDialogFragment");
				} else {
					args.putInt("message_resid", R.string.msg_not_fixed_services);
					DialogsFragment.twoButtonDialog(ClientsEditorListFragment.this, DIALOG_NOT_FIXED_SERVICE, args);
				}
            } else if (item.isDeletedRoute()) {
            	args.putInt("message_resid", R.string.msg_restore_route);
            	DialogsFragment.twoButtonDialog(ClientsEditorListFragment.this, DIALOG_RESTORE_ROUTE, args);
            } else {
            	args.putInt("message_resid", R.string.msg_add_route);
    			String[] res = {getString(R.string.btn_add_once_route), 
    					getString(R.string.btn_add_cycle_route)};
    			args.putStringArray("string_array", res);
    			args.putBoolean("has_choice_mode", false);
    			DialogsFragment.singleChoiceDialog(ClientsEditorListFragment.this, DIALOG_ADD_ROUTE, args);

            }
			
		}
		
	};
	
	/**
	 * Sorting first puts edited items where they belong before the adapter, the counts and the
	 * filter lock are refreshed.
	 */
	private void updateView() {
		_data.sortList();
		_adapter.setData(_data.getList());
		updateInfoString();
		updateFilterBlocking();
	}

	private void updateInfoString() {
		// Formats three counts: all clients, clients in the route, and cyclic clients.
		String str = getString(R.string.info_routes_clients, _data.getCountClients(),
				_data.getCountInRouteClients(), _data.getCountInCyclicClients());
		_infoString.setText(str);
	}

	@Override
	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}

	@Override
	public void searchById(int clientId) {
		_adapter.filterById(clientId);
	}

	/**
	 * Disables the activity's data filter while hasChanges is true and re-enables it once no
	 * changes remain; other activity types are left alone.
	 */
	private void updateFilterBlocking() {
		if (getActivity() instanceof RoutesEditorActivity) {
			RoutesEditorActivity activity = (RoutesEditorActivity) getActivity();
			activity.setDataFilterEnabled(!hasChanges());
		}
	}
	/**
	 * onEveGoal shows a one-button warning naming the route date; onGoal picks DIALOG_MIDNIGHT
	 * when there is nothing to lose and DIALOG_REMOVE_MIDNIGHT otherwise, and both lead to a
	 * reload in onActivityResult.
	 */
	private CountDownTimerFragment.ICountDownTimerListener _countDownListener
											= new CountDownTimerFragment
													.ICountDownTimerListener() {
		@Override
		public void onEveGoal() {
			Bundle args = new Bundle();
			String msg = getString(R.string.msg_midnight_is_soon,
					ToString.date(_data.getCurrentDate()));
			args.putString("message", msg);
			DialogsFragment.oneButtonDialog(ClientsEditorListFragment.this, 
					DIALOG_MIDNIGHT_IS_SOON, args);
			
		}

		@Override
		public void onGoal() {
			Bundle args = new Bundle();
			if (!hasChanges()) {
				args.putInt("message_resid", 
						R.string.msg_midnight_readonly);
				DialogsFragment.oneButtonDialog(ClientsEditorListFragment.this, 
						DIALOG_MIDNIGHT, args);
			} else {
				args.putInt("message_resid", 
						R.string.msg_remove_in_midnight);
				DialogsFragment.oneButtonDialog(ClientsEditorListFragment.this, 
						DIALOG_REMOVE_MIDNIGHT, args);
			}
		}
		
	};
	
}
