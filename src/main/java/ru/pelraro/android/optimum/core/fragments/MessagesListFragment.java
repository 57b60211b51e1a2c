/*
 * Shows a filtered list of messages, opens the message-view activity for a tapped row, and starts
 * a new message from a text-entry dialog. The fragment is retained, so the data and adapter are
 * created and loaded only once, on the first onActivityCreated. Any return from the view activity
 * reloads the list with getFilterBundle(). The search methods filter the adapter's current
 * contents.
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
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.MessagesListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.MessagesListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Message;

public class MessagesListFragment extends ProgressFragment {

	/**
	 * Request codes let onActivityResult tell the add-message dialog apart from the view activity.
	 */
	private static final int REQUEST_ADD_MESSAGE = 1;
	private static final int REQUEST_VIEW_MESSAGE = 2;

	public final static String KEY_TYPE = "key_type";
	public final static String KEY_CLIENT = "key_client";
	public final static String KEY_AGENT = "key_agent";
	public final static String KEY_DATE_PERIOD = "key_date_period";

	private MessagesListData _data;
	private MessagesListAdapter _adapter;

	private ListView _viewList;

	/**
	 * A tapped row opens the view with that message's id and master FID, the keys
	 * MessageViewFragment defines.
	 */
	private AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Message message = getItem(position);

			Bundle bundle = new Bundle();
			bundle.putInt(MessageViewFragment.KEY_MESSAGE_ID, message.id());
			bundle.putInt(MessageViewFragment.KEY_MASTER_FID,
					message.masterFID());
			gotoMessage(bundle);
		}
	};

	public static MessagesListFragment getInstance(Bundle args) {
		MessagesListFragment f = new MessagesListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_list_only);
		setHasOptionsMenu(true);

		_viewList = (ListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps _data and _adapter across configuration changes, so the null check below
		// stops a reload; the new list view still gets the adapter and listener.
		this.setRetainInstance(true);

		registerForContextMenu(_viewList);

		initLoader(getArguments());

		if (_data == null) {
			_data = new MessagesListData();
			_adapter = new MessagesListAdapter(getActivity());
			startLoader(getArguments());
		}
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}

	@Override
	public void onDestroy() {
		// _adapter is null if onActivityCreated never ran, hence the check.
		if (_adapter != null) {
			_adapter.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setData(_data.getList());
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Until the data is loaded, the method returns before inflating anything and without
		// calling the superclass; onLoadFinished invalidates the menu to bring it back.
		if (_data == null || !_data.isInitialized()) {
			return;
		}
		inflater.inflate(R.menu.menu_messages_list, menu);

		MenuItem addItem = menu.findItem(R.id.action_add_message);
		addItem.setVisible(!_data.isReadOnly());

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_message) {
			Bundle bundle = new Bundle();
			bundle.putInt("title_resid", R.string.message_add_message_header);
			DialogsFragment.textEditDialog(this, REQUEST_ADD_MESSAGE, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_ADD_MESSAGE checks the result code; REQUEST_VIEW_MESSAGE reloads for any
		// result, including a cancel.
		switch (requestCode) {
		case REQUEST_ADD_MESSAGE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
				String msgText = bundle.getString("string_value");

				// The new bundle carries only the entered text under KEY_CREATE_TEXT, with no
				// message id.
				Bundle newVisitArgs = new Bundle();
				newVisitArgs.putString(MessageViewFragment.KEY_CREATE_TEXT,
						msgText);
				gotoMessage(newVisitArgs);
			}
			break;

		case REQUEST_VIEW_MESSAGE:
			startLoader(getFilterBundle());
			break;
		}
	}

	/**
	 * The adapter exists only after onActivityCreated, so searches must come after it.
	 */
	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}

	public void searchById(int id) {
		_adapter.filterById(id);
	}

	private void gotoMessage(Bundle bundle) {
		// The implicit action is limited to this app's package; the arguments travel under
		// "KEY_BUNDLE", the same key this code reads back from results.
		Intent intent = new Intent().setAction("cdc.intent.action.MESSAGE_VIEW");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, REQUEST_VIEW_MESSAGE);
	}

	private Message getItem(int position) {
		return _adapter.getItem(position);
	}
}
