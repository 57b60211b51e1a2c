/*
 * Shows the logged messages of one synchronization session, chosen by the id in the fragment
 * arguments, as a list that sticks to the bottom. Each progress or completion broadcast handled by
 * the base class re-reads the messages through updateAdapter. reflectSessionState checks whether
 * the binder's running session is this one. It sets the activity's indeterminate progress and the
 * timer flag, then invalidates the options menu. Rebuilding the menu then restarts or hides the
 * elapsed-time counter shown in the action bar.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.core.listitems.SessionMessagesListAdapter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.log.SyncLogProvider;
import ru.pelraro.android.optimum.sync.log.SyncMessage;

public class SessionMessagesListFragment extends SynchronizationFragment {
	public static final String TAG = "SessionMessagesListFragment";

	public static final String KEY_SESSION_ID = "key_session_id";
	public static final String KEY_SESSION_START = "key_session_start";

	private ListView _listView;
	private SessionMessagesListAdapter _adapter;
	/**
	 * -1 means no session id was passed; onActivityCreated then logs an error and loads nothing.
	 */
	private long _id = -1;
	/**
	 * Set by reflectSessionState only while this session is the one being synchronized; read by
	 * updateTimerVisibility.
	 */
	private boolean _isShowTimer;
	/**
	 * Session start in epoch milliseconds, or -1 when absent; the timer only runs when this is
	 * positive.
	 */
	private long _start;
	private Timer _timer;
	private TextView _timerView;

	public static Fragment getInstance(Bundle arguments) {
		SessionMessagesListFragment instance = new SessionMessagesListFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_list_only, container, false);
		_listView = (ListView) root.findViewById(android.R.id.list);

		// The retained instance keeps _id, _start and _adapter across configuration changes while
		// the view itself is rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		if(getArguments() != null){
			_id = getArguments().getLong(KEY_SESSION_ID, -1);
			_start = getArguments().getLong(KEY_SESSION_START, -1);
		} else {
			Logger.warn(TAG, "Nothing to show! Session didn't specified!");
		}

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		_listView.setDivider(null);
		_listView.setDividerHeight(0);
		_listView.setPadding(8, 8, 8, 8);

		// Together with stack-from-bottom, messages appended by updateAdapter keep the list
		// scrolled to the newest entry.
		_listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		_listView.setStackFromBottom(true);

		if (_id == -1) {
			Logger.error("SessionMessagesActivity",
					"Session's id have to be passed!");
		} else {
			updateAdapter();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		reflectSessionState();
	}

	@Override
	protected void updateAdapter() {
		// Reloads the whole message list from the log on every call, which happens on each
		// progress broadcast and on completion.
		ArrayList<SyncMessage> messages = SyncLogProvider.getSyncMessages(_id);
		if (_adapter == null) {
			_adapter = new SessionMessagesListAdapter(getActivity(), messages);
			_listView.setAdapter(_adapter);
		} else {
			// Re-setting the kept adapter attaches it to a newly inflated ListView, since the
			// retained fragment outlives its views.
			_listView.setAdapter(_adapter);
			_adapter.setData(messages);
		}
	}

	@Override
	protected SynchronizationService.SynchronizationBinder getBinder() {
		// The cast ties this fragment to SessionMessagesListActivity as its host.
		return ((SessionMessagesListActivity) getActivity()).getBinder();
	}

	@Override
	protected void startSync() {
		super.startSync();
		reflectSessionState();
	}

	@Override
	public void onComplete(Exception exception) {
		// Progress and timer state are updated first, then the base class reloads messages and
		// shows a dialog for a known exception.
		reflectSessionState();
		super.onComplete(exception);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_session_messages_list, menu);
		// The timer TextView is the action view of the sync_timer item and is replaced on every
		// menu rebuild, so the timer is restarted against the new view.
		_timerView = (TextView)MenuItemCompat.getActionView(menu.findItem(R.id.sync_timer));
		_timerView.setPadding(0, 0, 16, 0);
		updateTimerVisibility();

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Cancels any running timer, then starts a new one only if this session is syncing and its
	 * start time is known; otherwise hides the view.
	 */
	private void updateTimerVisibility() {
		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
		if(_isShowTimer && _start > 0){
			_timer = new Timer();
			final TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Elapsed milliseconds since the start, e.g. a start at 10:00:00 and a tick at
					// 10:01:05 give 65000, passed to DateUtils.time as a Date.
					final long time = new Date().getTime() - _start;
					// This runs on the timer thread; any exception while posting to the UI thread,
					// such as after the fragment loses its activity, is swallowed so ticking goes
					// on.
					try{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_timerView.setText(DateUtils.time(new Date(time)) + "");
						}
					});
					} catch (Exception e){
					}
				}
			};
			// First tick fires immediately, then every 1000 ms.
			_timer.schedule(timerTask, 0, 1000);
			_timerView.setVisibility(View.VISIBLE);
		} else {
			_timerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the ticking so no text is posted to a destroyed view.
		if(_timer != null)
			_timer.cancel();
		super.onDestroyView();
	}

	/**
	 * Reflects synchronization state and changes appearance of UI depends on
	 * session state
	 */
	public void reflectSessionState() {
		// indefinite synchronizing progress
		final SynchronizationService.SynchronizationBinder binder = getBinder();
		// Only a running sync whose session id equals this screen's id counts; a sync of another
		// session shows no progress.
		if (binder != null && binder.isSyncStarted()
				&& binder.getSessionId() == _id) {
			getActivity().setProgressBarIndeterminateVisibility(true);
			_isShowTimer = true;
		} else {
			getActivity().setProgressBarIndeterminateVisibility(false);
			_isShowTimer = false;
		}
		// Rebuilding the menu runs onCreateOptionsMenu, which is what applies _isShowTimer to the
		// timer view.
		getActivity().invalidateOptionsMenu();
	}
}
