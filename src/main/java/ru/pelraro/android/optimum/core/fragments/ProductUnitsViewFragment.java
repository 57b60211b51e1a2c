/*
 * Lists a product's units of measure, with a unit converter view as the list header. Once loading
 * ends, the same unit list is given to both the adapter and the converter.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ProductUnitsViewData;
import ru.pelraro.android.optimum.core.listitems.ProductUnitsViewAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.UnitConverter;
import ru.pelraro.android.optimum.logic.Unit;

public class ProductUnitsViewFragment extends ProgressFragment {

	private ProductUnitsViewData _data;
	private ProductUnitsViewAdapter _adapter;

	private ListView _viewList;
	private UnitConverter _converter;
	
	public static Fragment getInstance(Bundle args) {
		Fragment fragment = new ProductUnitsViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		_viewList = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);
		
		// The converter is held in a field of the retained instance, so it is created once and its
		// view is reused when the fragment's view is rebuilt.
		if (_converter == null)
			_converter = UnitConverter.createInstance(getActivity());
		
		_viewList.addHeaderView(_converter.getView());
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		initLoader(getArguments());
		// Data, adapter and the load are created only the first time. A retained instance
		// reattaches its existing adapter without reloading.
		if (_data == null) {
			_data = new ProductUnitsViewData();
			_adapter = new ProductUnitsViewAdapter(getActivity());
			startLoader(getArguments());
		}
		_viewList.setAdapter(_adapter);
	}

	@Override
	public void onLoadFinished() {
		ArrayList<Unit> units = _data.getItems();
		
		_adapter.setData(units);
		
		// The converter gets the same list as the rows, so both work from the same units.
		_converter.setUnits(units);
	}
	
	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
}
