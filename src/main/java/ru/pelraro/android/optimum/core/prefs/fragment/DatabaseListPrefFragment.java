/*
 * Lists the databases held by DatabaseController and lets the user open, add, delete or activate
 * them. Tapping a row opens DatabaseViewPrefActivity for that database, and the options menu adds
 * a database. The context menu asks for confirmation through a two-button dialog, whose result
 * returns to onActivityResult under DIALOG_DELETE or DIALOG_SET_ACTIVE. The adapter reads its
 * count and rows straight from DatabaseController, so after any change notifyDataSetChanged is
 * enough to refresh the list.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.prefs.DatabaseViewPrefActivity;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.prefs.DatabaseController;

public class DatabaseListPrefFragment extends ListFragment {

	/**
	 * Request codes for the two confirmation dialogs, matched in onActivityResult.
	 */
	private static final int DIALOG_DELETE = 0;
	private static final int DIALOG_SET_ACTIVE = 1;

	/**
	 * Bundle key that carries a database ID when opening the view activity, but a list position in
	 * the confirmation dialogs.
	 */
	public static final String KEY_SELECTED_DATABASE_ID = "key_selected_database_id";

	public static Fragment getInstance(Bundle bundle) {
		DatabaseListPrefFragment fragment = new DatabaseListPrefFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		super.onListItemClick(list, v, position, id);

		DatabaseController.DatabasePrefs selectedDatabase = _adapter.getItem(position);
		Intent intent = new Intent(getActivity(), DatabaseViewPrefActivity.class);
		Bundle bundle = new Bundle();
		// Passes the database's ID, not its list position, inside "KEY_BUNDLE", and its name as
		// the subtitle.
		bundle.putInt(KEY_SELECTED_DATABASE_ID, selectedDatabase.getDatabaseID());
		intent.putExtra("KEY_SUBTITLE", selectedDatabase.getDatabaseName());
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance keeps _adapter, so it is made only on the first call and reused
		// when the view is rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	
		if (null == _adapter)
			_adapter = new DatabaseAdapter(getActivity());
			
		setListAdapter(_adapter);
		registerForContextMenu(getListView());	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_database_list, menu);
		MenuItem newDatabaseItem = menu.findItem(R.id.action_add_database);
		if (newDatabaseItem != null) {
			// The add item appears only while DatabaseController allows another database.
			newDatabaseItem.setVisible(DatabaseController.canAddNewDataBase());
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_database) {
			// Success refreshes the list; failure shows the database count limit message instead.
			boolean success = DatabaseController.addNewDataBase();
			if (success) {
				_adapter.notifyDataSetChanged();
			} else {
				Toaster.showShortToast(getActivity(),
						getString(R.string.pref_database_count_limit));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		DatabaseController.DatabasePrefs database = _adapter.getItem(info.position);
		
		// No menu is built for a row without a database.
		if (database == null) {
			return;
		}
		
		menu.setHeaderTitle(database.getDatabaseName());
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_database_list, menu);

		// Delete is offered only for databases the controller allows to be deleted.
		MenuItem deleteItem = menu.findItem(R.id.database_remove);
		if (deleteItem != null) {
			deleteItem.setVisible(
					DatabaseController.canDeleteDatabase(database.getDatabaseID()));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DatabaseController.DatabasePrefs database = _adapter.getItem(info.position);
		
		if (database == null) {
			return false;
		}

		Bundle bundle = new Bundle();
		// The dialog carries the row's list position, which onActivityResult later passes to
		// getItem.
		bundle.putInt(KEY_SELECTED_DATABASE_ID, info.position);

		int id = item.getItemId();
		if (id == R.id.database_remove) {
			bundle.putString("message", getString(R.string.pref_delete_database, database.getDatabaseName()));
			DialogsFragment.twoButtonDialog(this, DIALOG_DELETE, bundle);
			return true;
		} else if (id == R.id.database_set_action) {
			bundle.putString("message", getString(R.string.pref_set_active_database, database.getDatabaseName()));
			DialogsFragment.twoButtonDialog(this, DIALOG_SET_ACTIVE, bundle);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog returns early and skips the super call.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
		int id = bundle.getInt(KEY_SELECTED_DATABASE_ID, -1);
		// The stored position is turned back into a database. Both actions report failure with a
		// toast and leave the list as it is.
		DatabaseController.DatabasePrefs selectedDatabase = _adapter.getItem(id);
		switch (requestCode) {
		case DIALOG_DELETE:
			if (DatabaseController.deleteDatabase(selectedDatabase.getDatabaseID())) {
				// After a successful delete, the GPS database marks the coordinates for that ID as
				// sent.
				Services.getGPSDatabaseWrapper().markSentGPSCoords(selectedDatabase.getDatabaseID());
				_adapter.notifyDataSetChanged();
			} else {
				String cannotSwitch = getString(R.string.pref_cannot_delete_database);
				Toaster.showShortToast(getActivity(), cannotSwitch);
			}
			break;
		case DIALOG_SET_ACTIVE:
			if (DatabaseController.setActiveDatabase(selectedDatabase.getDatabaseID())) {
				_adapter.notifyDataSetChanged();
			} else {
				String cannotSwitch = getString(R.string.pref_cannot_switch_database);
				Toaster.showShortToast(getActivity(), cannotSwitch);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class DatabaseAdapter extends BaseAdapter {

		public DatabaseAdapter(Context context) {
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Count and rows are read live on every call, so there is no cached copy to keep in
			// sync.
			return DatabaseController.getDatabaseCount();
		}

		@Override
		public DatabaseController.DatabasePrefs getItem(int position) {
			return DatabaseController.getDatabaseAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; rows are identified by position only.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused. New ones use the platform two-line layout, with the
			// name on top and the current-database label, or empty text, below.
			if (convertView == null)
				convertView = _inflater.inflate(android.R.layout.simple_list_item_2, null);
				
			TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
			TextView activeView = (TextView) convertView.findViewById(android.R.id.text2);
			
			DatabaseController.DatabasePrefs database = getItem(position);
			nameView.setText(database.getDatabaseName());
			activeView.setText(database.isActive() ? getString(R.string.pref_current_database) : "");
			return convertView;
		}

		protected LayoutInflater _inflater;
	}

	/**
	 * Created once in onActivityCreated and kept by the retained instance.
	 */
	private DatabaseAdapter _adapter;
}
