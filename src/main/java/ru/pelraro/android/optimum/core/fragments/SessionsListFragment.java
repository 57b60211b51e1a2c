/*
 * Lists the synchronization sessions recorded for the active database and starts a full, partial
 * or request-report sync from the menu or by a swipe. Tapping a session opens
 * SessionMessagesListActivity with its id and start time. While that screen is open, this fragment
 * stops handling sync broadcasts and registers again when it returns. Each reload marks the
 * running session in the adapter and sets the swipe layout's dragging state. Menu visibility
 * follows the day status and the binder state, and a missing network address sends the user to the
 * database settings.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.core.SessionsListActivity;
import ru.pelraro.android.optimum.core.listitems.SessionsListAdapter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.prefs.DatabaseViewPrefActivity;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.log.SyncLogProvider;
import ru.pelraro.android.optimum.sync.log.SyncSession;
import ru.pelraro.android.optimum.sync.process.SyncProcess;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class SessionsListFragment extends SynchronizationFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "SessionsListFragment";
	/**
	 * Request code for the messages screen; onActivityResult uses it to restore the receiver
	 * removed in onItemClick.
	 */
	protected static final int VIEW_SESSION_MESSAGES = 101;

	private ListView _listView;

	/**
	 * The project's own swipe layout class, used for its setDragging method in
	 * reflectSessionState.
	 */
	private ru.pelraro.android.optimum.core.common.SwipeRefreshLayout _swipeRefreshLayout;

	private SessionsListAdapter _adapter;

	public static SessionsListFragment getInstance(Bundle arguments) {
		SessionsListFragment instance = new SessionsListFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_sessions_list,
				container, false);
		_listView = (ListView) root.findViewById(android.R.id.list);
		_swipeRefreshLayout = (ru.pelraro.android.optimum.core.common.SwipeRefreshLayout) root
				.findViewById(R.id.swipe_refresh);

		_listView.setOnItemClickListener(this);

		_swipeRefreshLayout.setOnRefreshListener(this);

		setRetainInstance(true);
		setHasOptionsMenu(true);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checked on each activity creation: with no network address for the active database, a
		// toast is shown and the settings screen opened.
		if (!hasNetworkAddresses()) {
			Toaster.showLongToast(getActivity(), R.string.msg_dialog_sync_no_address);
			gotoSyncSettings();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the messages screen, whatever its result, re-registers the broadcast
		// receiver and asks the activity to reload its menu; other codes go to the base class
		// dialog handling.
		if (requestCode == VIEW_SESSION_MESSAGES) {

			registerReceiver();
			reloadMenu();

		} else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up sessions logged while another screen was in front.
		updateAdapter();
	}

	@Override
	public void updateAdapter() {
		ArrayList<SyncSession> sessions;
		// Only sessions of the active database are read.
		sessions = SyncLogProvider.getSyncSessions(
				DatabaseController.getActiveDatabase().getDatabaseID());

		if (_adapter == null) {
			_adapter = new SessionsListAdapter(getActivity(), sessions);
			_listView.setAdapter(_adapter);
		} else {
			_listView.setAdapter(_adapter);
			_adapter.setData(sessions);
		}
		// Relies on _adapter, which the branch above has just ensured exists.
		reflectSessionState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item id serves as the session id, narrowed to int for this lookup but passed
		// as long in the bundle. The title is sync_request for the request-report type, else
		// sync_full or sync_merge by isFull().
		SyncSession session = SyncLogProvider.getSyncSession(
				DatabaseController.getActiveDatabase().getDatabaseID(), (int) id);
		// create intent to view messages of this session Activity
		String title = (session.getSyncType() == SyncProcess.Type.RequestReport.ordinal()) ? getString(R.string.sync_request) :
					getString(session.isFull() ? R.string.sync_full
							: R.string.sync_merge);
		Bundle bundle = new Bundle();
		bundle.putLong(SessionMessagesListFragment.KEY_SESSION_ID, id);
		// Start time in epoch milliseconds, which the messages screen uses for its elapsed-time
		// counter.
		bundle.putLong(SessionMessagesListFragment.KEY_SESSION_START, session.getStartDate().getTime());
		String subtitle = getString(R.string.sync_started,
				DateUtils.dbDate(session.getStartDate()));
		Intent intent = new Intent(getActivity(), SessionMessagesListActivity.class);
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_TITLE", title);
		intent.putExtra("KEY_SUBTITLE", subtitle);

		startActivityForResult(intent, VIEW_SESSION_MESSAGES);

		// Stops this fragment handling sync broadcasts while the messages screen is shown;
		// onActivityResult registers it again.
		unregisterReceiver();
	}

	@Override
	protected SynchronizationService.SynchronizationBinder getBinder() {
		// The cast ties this fragment to SessionsListActivity as its host.
		return ((SessionsListActivity) getActivity()).getBinder();
	}

	@Override
	protected void startSync() {
		super.startSync();
		// Hides the pull-to-refresh spinner at once; the list's in-progress mark, set via
		// updateAdapter, shows the running session instead.
		_swipeRefreshLayout.setRefreshing(false);
		updateAdapter();
		Activity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_sessions_list, menu);
		// The request item is removed unless the agent has the sync-request attribute, which is
		// why later code null-checks it.
		if(Persons.getAgentAttribute(Attributes.ID.ATTR_SYNC_REQUEST_DATA) == null){
			menu.removeItem(R.id.sync_request);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// During blocked work time all sync items are hidden and the settings item is left as it
		// was.
		if (DayManager.getInstance().getStatus() == DayManager.Status.BlockedWorkTime){
			menu.findItem(R.id.sync_full).setVisible(false);
			menu.findItem(R.id.sync_merge).setVisible(false);
			MenuItem requestItem = menu.findItem(R.id.sync_request);
			if(requestItem != null)
				requestItem.setVisible(false);
			return;
		}

		boolean enable;
		SynchronizationService.SynchronizationBinder binder = getBinder();
		// With no binder yet both flags are true, so the items stay visible.
		boolean isIdle = (binder != null)? !binder.isSyncStarted() : true;
		boolean isEmpty = binder != null ? binder.getSessionId() <= 0 : true;

		// Items are hidden only when a sync is running with a positive session id; e.g. a started
		// sync reporting session 0 still counts as empty.
		enable = isIdle || isEmpty;
		menu.findItem(R.id.sync_full).setVisible(enable);
		menu.findItem(R.id.sync_merge).setVisible(enable);
		MenuItem menuItemRequest = menu.findItem(R.id.sync_request);
		if(menuItemRequest != null)
			menuItemRequest.setVisible(enable);
		menu.findItem(R.id.sync_settings).setVisible(enable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// While a sync runs, selections go to the base class and no new sync starts.
		if (getBinder() != null && getBinder().isSyncStarted()) {
			return super.onOptionsItemSelected(item);
		}

		if (id == R.id.sync_full) {
			// The type is stored before the address check, so a later swipe or dialog retry in the
			// base class reuses it.
			_syncType = SyncType.Full;
			Logger.info(TAG, "Full synchronization is selected");
		} else if (id == R.id.sync_merge) {
			_syncType = SyncType.Partly;
			Logger.info(TAG, "Partly synchronization is selected");
		} else if (id == R.id.sync_request) {
			_syncType = SyncType.Request;
			Logger.info(TAG, "Request data synchronization is selected");
		} else if (id == R.id.sync_settings) {
			gotoSyncSettings();
			// The settings item opens its screen and reports the selection as not consumed.
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}

		if (!hasNetworkAddresses()) {
			Toaster.showLongToast(getActivity(), R.string.msg_dialog_sync_no_address);
			gotoSyncSettings();
			return false;
		}
		// Until the service is bound there is no binder to start the sync on.
		if (getBinder() == null) {
			return false;
		}
		startSync();
		return true;
	}

	@Override
	public void onComplete(Exception exception) {

		// The base class reloads the list and shows any error dialog before the menu and swipe are
		// restored.
		super.onComplete(exception);

		reloadMenu();

		// Re-enables the swipe gesture once a sync has ended.
		_swipeRefreshLayout.setEnabled(true);

		Activity activity = getActivity();
		if(activity != null)
			activity.invalidateOptionsMenu();
	}

	@Override
	public void onRefresh() {
		// A swipe starts a sync of the last chosen type, Partly until the menu sets another.
		startSync();
	}

	/**
	 * Reflects synchronization state and changes appearance of UI depends on
	 * session state
	 */
	public void reflectSessionState() {
		// update progress indicator
		final SynchronizationService.SynchronizationBinder binder = getBinder();
		if (binder != null) {
			// mark the session that is already in progress
			long inProgressSessionId = binder.getSessionId();
			// Called from every updateAdapter, which creates the adapter beforehand.
			_adapter.setInProgress(inProgressSessionId);
			boolean enable = true;

			// setDragging gets true only while a sync with a positive session id is running.
			if (binder.isSyncStarted() && inProgressSessionId > 0) {
				enable = false;
			}

			_swipeRefreshLayout.setDragging(!enable);
		}
	}

	/**
	 * Opens the preference screen for the active database, passing its id in the bundle and its
	 * name as subtitle.
	 */
	private void gotoSyncSettings() {
		DatabaseController.DatabasePrefs dbPrefs = DatabaseController.getActiveDatabase();

		Intent i = new Intent(getActivity(), DatabaseViewPrefActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("key_selected_database_id",
				dbPrefs.getDatabaseID());
		i.putExtra("KEY_SUBTITLE",
				dbPrefs.getDatabaseName());
		i.putExtra("KEY_BUNDLE", bundle);

		startActivity(i);
	}

	private boolean hasNetworkAddresses() {
		return !DatabaseController.getActiveDatabase().getNetworkAddresses().isEmpty();
	}

	/**
	 * Only a SessionsListActivity host has reloadMenu; other hosts are skipped.
	 */
	private void reloadMenu(){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof SessionsListActivity)
			((SessionsListActivity)activity).reloadMenu();
	}
}
