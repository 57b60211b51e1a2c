/*
 * Shows an editable client card in a retained, collapsible list. It loads ClientViewData through
 * BaseDataLoader on a fresh start, or reuses the loaded data after recreation. Rows launch their
 * own actions, and the results come back through onActivityResult. Results for VIEW_LEGAL_CLIENT
 * update the account through setAccountValue; all other request codes go to setValue. The list is
 * rebuilt after each change. The menu offers sending an email for the loaded client id. A failed
 * saveData shows a dialog and expands the list.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.data.ClientViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientViewFragment extends RollupListFragment 
										implements LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Request code for the cannot-save dialog.
	 */
	private final static int DIALOG_CANNOT_SAVE = 1;
	
	/**
	 * Request code whose result is routed to setAccountValue rather than setValue.
	 */
	public static final int VIEW_LEGAL_CLIENT = 2;
	
	private PropertyItemAdapter _adapter;

	private ClientViewData _data;

	public static Fragment getInstance(Bundle params) {
		ClientViewFragment dialog = new ClientViewFragment();
		dialog.setArguments(params);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);
        setHasOptionsMenu(true);

		if (_data == null) {
			_data = new ClientViewData();
			_adapter = new PropertyItemAdapter(this);
			// Loader id 0 receives the fragment arguments, which BaseDataLoader passes to the data
			// object.
			getLoaderManager().restartLoader(0, getArguments(), this);
		}
		else if (_data.isInitialized()) {
			_adapter.setReadOnly(_data.isReadOnly());
			_adapter.setData(_data.getItems());
		}
		
		setListAdapter(_adapter);
		
		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	        		PropertyItem item = _adapter.getItem(position);
	        		if (item != null) {
		                item.action(ClientViewFragment.this);
	        		}
	            }
		 });
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader,
									Object result) {
		_adapter.setReadOnly(_data.isReadOnly());
		_adapter.setData(_data.getItems());
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_client_view, menu);

        MenuItem item = menu.findItem(R.id.action_send_email);

        // атрибут агента с адресом почты
        int count = Persons.getAgentAttributes(Attributes.ID.ATTR_EMAIL_PROFILE).size();
        // Hidden when the agent has no email-profile attribute.
        item.setVisible(count > 0);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_email) {
            Intent intent = new Intent(getContext(), SendEmailActivity.class);

            Bundle bundle = new Bundle();
            // Takes the id from the loaded data rather than from the fragment arguments.
            bundle.putInt("key_client_id", _data.getClientId());
            intent.putExtra("KEY_BUNDLE", bundle);

            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data == null ? null : 
					data.getBundleExtra("KEY_BUNDLE");

            // Any request code other than VIEW_LEGAL_CLIENT is treated as a property key for
            // setValue.
            if (requestCode != VIEW_LEGAL_CLIENT) {
                _data.setValue(requestCode, b);
            } else {
                _data.setAccountValue(b);
            }
			_data.buildItemList(isCollapsed());
            _adapter.setData(_data.getItems());
		} else {
			// Results other than OK go to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns true until the data is loaded, so callers treat an unloaded card as changed.
	 */
	public boolean isDataChanged() {
		synchronized (_data) {
			if (!_data.isInitialized()) {
				return true;
			}

			return _data.isDataChanged();
		}
	}

	/**
	 * Returns true when nothing is loaded or the save succeeds. On failure it shows the
	 * cannot-save dialog and returns false.
	 */
	public boolean saveData() {
		synchronized (_data) {
			if (!_data.isInitialized()) {
				return true;
			}

			if (_data.saveData()) {
				return true;
			}
			else {
				Bundle bundle = new Bundle();
				bundle.putInt("message_resid", R.string.cannot_save_client);
				DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE, bundle);

				// Switch off "collapsing" so that all fields are shown
				if (isCollapsed()) {
					setCollapsed(false);
					// Rebuilt here for the expanded state, so the failed form is shown with every
					// field.
					_data.buildItemList(isCollapsed());
		            _adapter.setData(_data.getItems());
				}

				return false;
			}
		}
	}

    @Override
	protected void onCollapsedChanged() {
		// Rebuilds the items so that the visible fields match the new collapsed state.
		_data.buildItemList(isCollapsed());
		_adapter.setData(_data.getItems());
	}
}
