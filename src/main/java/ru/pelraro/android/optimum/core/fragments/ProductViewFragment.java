/*
 * Shows a product's properties as a collapsible list of PropertyItem rows, built by a
 * ProductViewData object and loaded through a LoaderManager loader. The loader fills _data itself,
 * so both the load callback and collapse changes just refill the adapter from _data. Tapping a row
 * runs that item's own action with this fragment.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.data.ProductViewData;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.BaseDataLoader;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

public class ProductViewFragment extends RollupListFragment implements LoaderManager.LoaderCallbacks<Object> {

	private ProductViewData _data;
	private PropertyItemAdapter _adapter;

	public static Fragment getInstance(Bundle args) {
		Fragment fragment = new ProductViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		if (_data == null) {
			_data = new ProductViewData();
			_adapter = new PropertyItemAdapter(this);
			
			// Restarting loader id 0 with the fragment's arguments drops any earlier loader with
			// that id, so the new loader is built around the new _data.
			getLoaderManager().restartLoader(0, getArguments(), this);
		} else {
			if (_data.isInitialized()) 
				_adapter.setData(_data.getItems());
		}
				
		setListAdapter(_adapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PropertyItem item = _adapter.getItem(position);
				if (item != null)
					item.action(ProductViewFragment.this);
			}	
		});
	}
		
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The loader receives _data to fill, which is why onLoadFinished ignores its data argument
		// and reads _data instead.
		return new BaseDataLoader(getActivity(), _data, args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		_adapter.setData(_data.getItems());
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {}
		
	@Override
	protected void onCollapsedChanged() {
		// The item list is rebuilt for the current collapse state and then handed to the adapter
		// again.
		_data.buildItemList(isCollapsed());
		_adapter.setData(_data.getItems());
	}
}
