/*
 * Shows a target's properties as a clickable list. On the first activity creation it makes a
 * TargetViewData and an adapter, then restarts loader 0 with the fragment arguments.
 * BaseDataLoader fills that same data object, and onLoadFinished copies its items into the
 * adapter. Because the instance is retained, later creations reuse the data without loading again.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.data.TargetViewData;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

public class TargetViewFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Object> {
	public static final int VIEW_PARENT_TARGET = 1001;

	private PropertyItemAdapter _adapter;
	private TargetViewData _data;

	public static Fragment getInstance(Bundle args) {
		TargetViewFragment f = new TargetViewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);
		setHasOptionsMenu(false);

		// _data is null only on the first creation; a retained instance keeps both _data and
		// _adapter.
		if (_data == null) {
			_data = new TargetViewData();
			_adapter = new PropertyItemAdapter(this);

			Bundle args = getArguments();

			getLoaderManager().restartLoader(0, args, this);
		} else {
			// If loading has not finished yet, onLoadFinished fills the adapter later.
			if (_data.isInitialized())
				_adapter.setData(_data.getItems());
		}

		setListAdapter(_adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's action receives this fragment.
				final PropertyItem item = _adapter.getItem(position);
				if (item != null) {
					item.action(TargetViewFragment.this);
				}
			}
		});
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The loader writes into the shared _data, which onLoadFinished reads; the loader's own
		// result argument is ignored there.
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> arg0, Object arg1) {
		_adapter.setData(_data.getItems());
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {

	}
}
