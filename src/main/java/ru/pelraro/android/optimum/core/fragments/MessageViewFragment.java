/*
 * Shows one message and its status history in a list, lets the user edit the message text or a
 * status entry through dialogs, and keeps every edit in a MessageViewData object that the host can
 * save. When the activity is created, the fragment creates the data and adapter once and starts a
 * load; onLoadFinished then fills the adapter and rebuilds the menu. List taps and the
 * change-status menu item open dialogs that target this fragment with a request code.
 * onActivityResult sends the returned "KEY_BUNDLE" to changeStatus, editStatus or editMessage,
 * which change _data and refresh the adapter.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.MessageViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.MessageHistoryAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;

public class MessageViewFragment extends ProgressFragment {

	public final static String KEY_MESSAGE_ID = "message_id";
	public final static String KEY_MASTER_FID = "master_fid";
	public final static String KEY_CREATE_TEXT = "create_text";
	public final static String KEY_LIST_POSITION = "list_position";
	public final static String KEY_CLIENT = "client";

	/**
	 * Request codes tell onActivityResult which dialog is returning, so they must stay distinct.
	 */
	private static final int REQUEST_CHANGE_STATUS = 2;
	private static final int REQUEST_EDIT_STATUS = 3;
	private static final int REQUEST_EDIT_MESSAGE = 4;

	private MessageHistoryAdapter _adapter;
	private MessageViewData _data;
	private ListView _viewList;

	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// view type 0 is the message itself, 2 is a status history entry
			int type = _adapter.getItemViewType(position);
			// Any other view type falls through, and tapping it does nothing.
			switch (type) {
			case 0:
				tryToEditMessage();
				break;
			case 2:
				tryToEditStatus(position);
				break;
			}
		}

	};

	public static Fragment getInstance(Bundle args) {
		Fragment f = new MessageViewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_message_view);
		setHasOptionsMenu(true);

		_viewList = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance is retained, so _data and _adapter survive a configuration change. The null
		// check below then skips reloading, while the recreated _viewList is given the adapter and
		// listener again outside the if.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);

		// The loader is initialised on every call, before the null check, so a retained fragment
		// reconnects to its loader.
		initLoader(getArguments());

		if (_data == null) {
			_data = new MessageViewData();
			_adapter = new MessageHistoryAdapter(getActivity());
			startLoader(getArguments());
		}
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are dispatched, and each one is read from the "KEY_BUNDLE" extra; every
		// other result code goes to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
			switch (requestCode) {
			case REQUEST_CHANGE_STATUS:
				changeStatus(bundle);
				break;
			case REQUEST_EDIT_STATUS:
				editStatus(bundle);
				break;
			case REQUEST_EDIT_MESSAGE:
				editMessage(bundle);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Until the data is loaded, no items are inflated; onLoadFinished invalidates the menu so
		// this method runs again.
		if (_data != null && _data.isInitialized()) {
			inflater.inflate(R.menu.menu_message_view, menu);

			MenuItem item = menu.findItem(R.id.action_change_status);
			item.setVisible(!_data.isReadOnly());

		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The dialog gets the begin date (only if one is set), the message's current status and
		// the list of statuses to pick from.
		if (item.getItemId() == R.id.action_change_status) {
			Bundle bundle = new Bundle();
			Date begDate = _data.getMessage().getDateBegin();
			if (begDate != null) {
				bundle.putLong("key_date_begin", begDate.getTime());
			}
			bundle.putInt("key_status_id", _data.getMessage().status());
			bundle.putSerializable("key_status_list", _data.getStatuses());

			openEditStatusDialog(bundle, REQUEST_CHANGE_STATUS);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Setting the target fragment makes the dialog's result come back to onActivityResult with the
	 * given request code.
	 */
	private void openEditStatusDialog(Bundle bundle, int code) {
		MessageStatusDialogFragment fragment = MessageStatusDialogFragment
				.newInstance(bundle);
		fragment.setTargetFragment(this, code);
		fragment.show(getFragmentManager(), "MessageStatusDialogFragment");
	}

	@Override
	protected void onLoadFinished() {
		updateAdapter();
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	/**
	 * Returns true when nothing is loaded yet or when the save succeeds, and false when canSave
	 * refuses or save throws IOException. The lock on _data means onActivityCreated must already
	 * have run.
	 */
	public boolean save() {
		synchronized (_data) {
			if (!_data.isInitialized()) {
				return true;
			}
			if (_data.canSave()) {
				try {
					_data.save();
					return true;
				} catch (IOException e) {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Before the data is loaded, this always reports no change.
	 */
	public boolean wasChanged() {
		synchronized (_data) {
			if (!_data.isInitialized()) {
				return false;
			}
			return _data.wasChanged();
		}

	}

	private void tryToEditMessage() {
		if (_data.isMessageEditable()) {
			Bundle bundle = new Bundle();
			bundle.putInt("title_resid", R.string.msg_messageText);
			bundle.putString("string_value", _data.getMessage().msgText());
			DialogsFragment.textEditDialog(this, REQUEST_EDIT_MESSAGE, bundle);
		}
	}

	/**
	 * Null history entries and entries the data marks as not editable are ignored. The list
	 * position travels in the bundle so that editStatus can find the same entry when the dialog
	 * returns.
	 */
	private void tryToEditStatus(int position) {
		MessageHistory history = _adapter.getMessageHistory(position);
		if (history != null && _data.isStatusEditable(history)) {
			Bundle bundle = new Bundle();
			Date begDate = _data.getMessage().getDateBegin();
			if (begDate != null) {
				bundle.putLong("key_date_begin", begDate.getTime());
			}
			bundle.putInt("key_status_id", history.status());
			bundle.putSerializable("key_status_list", _data.getStatuses());
			bundle.putInt(KEY_LIST_POSITION, position);
			bundle.putString("key_comment", history.comment());

			openEditStatusDialog(bundle, REQUEST_EDIT_STATUS);
		}
	}

	private void changeStatus(Bundle bundle) {
		// A missing status id defaults to -1, so any id of 0 or below adds no status, but the
		// adapter is still refreshed.
		int id = bundle.getInt("key_status_id", -1);
		String comment = bundle.getString("key_comment");
		if (id > 0) {
			_data.addStatus(id, comment);
			if (Message.isStatusDeferred(id)) {
				// For a deferred status the begin date comes from the dialog; a missing or
				// non-positive time sets it to null. For example, -1 gives null, and 1700000000000
				// gives that instant.
				long time = bundle.getLong("key_date_begin", -1);
				Date date = null;
				if (time > 0) {
					date = new Date(time);
				}
				_data.setDateBegin(date);
			}
		}
		updateAdapter();
	}

	private void updateAdapter() {
		_adapter.setData(_data.getMessage(), _data.getItems(),
				_data.isMessageEditable());
	}

	/**
	 * Only notifies the adapter; unlike the status paths, it does not call setData again.
	 */
	private void editMessage(Bundle bundle) {
		String text = bundle.getString("string_value");
		_data.setMessage(text);

		_adapter.notifyDataSetChanged();
	}

	private void editStatus(Bundle bundle) {
		// If the key is missing, the position defaults to 0.
		int position = bundle.getInt(KEY_LIST_POSITION);
		MessageHistory history = _adapter.getMessageHistory(position);
		int id = bundle.getInt("key_status_id", -1);
		String comment = bundle.getString("key_comment");

		_data.updateHistory(history, id, comment);
		// The deferred check runs after updateHistory has been applied to the entry.
		if (Message.isStatusDeferred(history.status())) {
			long time = bundle.getLong("key_date_begin", -1);
			Date date = null;
			if (time > 0) {
				date = new Date(time);
			}
			_data.setDateBegin(date);
		}

		updateAdapter();
	}

	/**
	 * The save button is shown only once data is loaded and the message is not read-only.
	 */
	public boolean isSaveButtonVisible() {
		return _data != null && _data.isInitialized() && !_data.isReadOnly();
	}

}
