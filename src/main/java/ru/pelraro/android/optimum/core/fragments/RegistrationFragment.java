/*
 * Shows a registration form as a list of property items and, on save, stores the entered
 * registration values as options and starts the synchronization service. The fragment is retained,
 * so one RegistrationViewData object persists across activity re-creation and is shared by the
 * loader, the list adapter, item actions and results. The loader fills that object; item clicks
 * start actions whose results return through onActivityResult and are merged back into it. save
 * checks completeness first and only then calls register.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.SynchronizationHelper;
import ru.pelraro.android.optimum.core.data.RegistrationViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;

public class RegistrationFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Object> {
    private static final int DIALOG_CANNOT_SAVE = 100;
    
	private RegistrationViewData _data;
	private PropertyItemAdapter  _adapter;
	
	public static Fragment getInstance(Bundle args) {
		Fragment fragment = new RegistrationFragment();
		fragment.setArguments(args);
		return fragment;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps _data and _adapter across configuration changes, which the
		// null check below relies on to tell first creation from re-creation.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		if (_data == null) {
			_data = new RegistrationViewData();

			_adapter = new PropertyItemAdapter(this);

			// First creation only: the loader populates _data in place from the fragment
			// arguments, and the items reach the adapter in onLoadFinished.
			getLoaderManager().restartLoader(0, getArguments(), this);
		}
		else if (_data.isInitialized()) {
			// On re-creation the loaded items are re-bound without reloading; if loading has not
			// finished, the adapter is set up as it is.
			_adapter.setData(_data.getItems());
		}
		setListAdapter(_adapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PropertyItem item = _adapter.getItem(position);
				if (item != null)
					item.action(RegistrationFragment.this);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code identifies which field the returned bundle belongs to, so setValue
		// routes it before the item list is rebuilt and re-bound.
		if (resultCode == Activity.RESULT_OK) {
			Bundle result = data.getBundleExtra("KEY_BUNDLE");

			_data.setValue(requestCode, result);
			_data.buildItemList();
			_adapter.setData(_data.getItems());
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The loader receives _data itself and fills it, so the result object passed to
		// onLoadFinished is not used.
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		_adapter.setData(_data.getItems());
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	public boolean wasChanged() {
		// Always reports a change, whatever was edited.
		return true;
	}

	/**
	 * Returns true when there is nothing loaded to save or after registering, and false when data
	 * is incomplete and a one-button message dialog is shown instead.
	 */
	public boolean save() {
	    // Locking on _data keeps the initialized and completeness checks and registration in one
	    // block against other code locking the same object.
	    synchronized (_data) {
	        if (!_data.isInitialized()) {
	            return true;
	        }
	        if (_data.canSave()) {
	            register();
	        }
	        else {
	            Bundle args = new Bundle();
	            args.putInt("message_resid", R.string.registration_no_full_data);
	            DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE, args);
	            return false;
	        }
	    }
	    return true;
	}
	
	public void register() {
		Options.getInstance().set("AgentID", _data.getAgentId());
		Options.getInstance().set("DBName", _data.getDatabase());
		Options.getInstance().set("Licence Type", _data.getLicense());
		Options.getInstance().set("OwnFirmDefault", _data.getOwnFirmId());
		// The options are written and the tables deleted before the context check, so they happen
		// even when the fragment is detached and the service is not started.
		_data.deleteTables();
        
		Context context = getActivity();
		if (context == null) {
			return;
		}
		
        // --- Setting up sync service ---
        SynchronizationConfig.Builder configBuilder = 
                SynchronizationHelper.getDefaultBuilder(context, true);
        
        Intent synchronization = new Intent(context, SynchronizationService.class);
        // If serialization throws, the stack trace is printed and the service is still started,
        // without the config extra.
        try {
            synchronization.putExtra("key_sync_config", 
                    SynchronizationConfig.serialize(configBuilder.build()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        context.startService(synchronization);
	}
}
