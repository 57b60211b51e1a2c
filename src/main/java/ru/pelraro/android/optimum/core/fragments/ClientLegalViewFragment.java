/*
 * Shows a client's legal-entity properties as a collapsible list, and keeps the instance across
 * activity recreation. On a fresh start it creates ClientLegalViewData and loads it through
 * BaseDataLoader with the fragment arguments; onLoadFinished then fills the PropertyItemAdapter. A
 * retained instance refills the adapter from the data it already holds. Tapping a row runs that
 * item's action, and onActivityResult applies the returned value and rebuilds the list. save
 * persists the data and finishes the activity, returning the data's bundle.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.data.ClientLegalViewData;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

public class ClientLegalViewFragment extends RollupListFragment
										implements LoaderManager.LoaderCallbacks<Object> {
	private PropertyItemAdapter _adapter;

	private ClientLegalViewData _data;

	public static Fragment getInstance(Bundle params) {
		ClientLegalViewFragment dialog = new ClientLegalViewFragment();
		dialog.setArguments(params);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining keeps _data and _adapter alive, so the null check below tells a fresh start
		// from a recreated view.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		if (_data == null){
			_data = new ClientLegalViewData();
			_adapter = new PropertyItemAdapter(this);
			getLoaderManager().restartLoader(0, getArguments(), this);
		}
		else if (_data.isInitialized()){
			_adapter.setReadOnly(_data.isReadOnly());
			_adapter.setData(_data.getItems());
			// The collapse control is shown only in read-only mode.
			setCollapseVisible(_data.isReadOnly());
		}

		setListAdapter(_adapter);

		getListView().setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	        		// The item decides what its tap does, for example launching an editor whose
	        		// result returns through onActivityResult.
	        		PropertyItem item = _adapter.getItem(position);
	        		if (item != null) {
		                item.action(ClientLegalViewFragment.this);
	        		}
	            }
		 });
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The loader is given the same _data object, which is why the public methods below lock on
		// it.
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader,
									Object result) {
		_adapter.setReadOnly(_data.isReadOnly());
		_adapter.setData(_data.getItems());
		setCollapseVisible(_data.isReadOnly());
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {}

	/**
	 * Returns false until the data is loaded, because nothing has been edited yet.
	 */
	public boolean isDataChanged() {
		synchronized (_data) {
			if (!_data.isInitialized())
				return false;

			return _data.isDataChanged();
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data == null ? null : 
                    data.getBundleExtra("KEY_BUNDLE");
    
            // The request code is passed as the key telling setValue which property the returned
            // bundle belongs to.
            _data.setValue(requestCode, b);
            _data.buildItemList(isCollapsed());
            _adapter.setData(_data.getItems());
        }
    }

	/**
	 * Returns true when nothing is loaded or the save succeeds; a successful save also sets
	 * RESULT_OK with the data bundle and closes the activity. Returns false and keeps the screen
	 * open on failure.
	 */
	public boolean save() {
		synchronized (_data) {
			if (!_data.isInitialized())
				return true;

			if (_data.saveData()) {
                Intent intent = getActivity().getIntent();
                intent.putExtra("KEY_BUNDLE", _data.getBundle());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
				return true;
			}
			else
				return false;
		}
	}

    @Override
	protected void onCollapsedChanged() {
		// Rebuilds the items so that the visible fields match the new collapsed state.
		_data.buildItemList(isCollapsed());
		_adapter.setData(_data.getItems());
	}
}
