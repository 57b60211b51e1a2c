/*
 * Lists BalanceJurPersonData items inside the ProgressFragment frame. The retained fragment builds
 * its data object and adapter only once, and the loaded items reach the adapter in onLoadFinished.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.BalanceJurPersonData;
import ru.pelraro.android.optimum.core.listitems.BalanceJurPersonAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

/**
 * Balances of the client's legal persons (BALANCE_VIEW, first tab).
 * Arguments: "key_client_id", "key_credit_dict_id".
 */
public class BalanceJurPersonsFragment extends ProgressFragment {

	private BalanceJurPersonData _data;
	private BalanceJurPersonAdapter _adapter;
	private ListView _viewList;

	public static ProgressFragment getInstance(Bundle args) {
		ProgressFragment fragment = new BalanceJurPersonsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Puts the shared list-with-header layout into the base fragment's content area.
		setContentView(inflater, R.layout.fragment_list_with_header);

		TextView infoString = (TextView) root.findViewById(R.id.infoString);
		// The info line of that layout stays hidden on this tab.
		infoString.setVisibility(View.GONE);
		_viewList = (ListView) root.findViewById(android.R.id.list);

		setEmptyViewFor(_viewList);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps _data and _adapter when the activity is recreated, so the
		// null check below is false then.
		setRetainInstance(true);

		// Called each time; only the first creation starts the load.
		initLoader(getArguments());

		// Loaded once; a recreated view gets the retained adapter back.
		if (_data == null) {
			_data = new BalanceJurPersonData();
			_adapter = new BalanceJurPersonAdapter(getActivity());
			startLoader(getArguments());
		}

		// Reattaches the retained adapter to the newly created ListView.
		_viewList.setAdapter(_adapter);
	}

	@Override
	protected void onLoadFinished() {
		// Replaces the adapter's rows with the items now held by _data.
		_adapter.setData(_data.getItems());
	}

	@Override
	protected InitableImpl getInitableData() {
		// Null until onActivityCreated first runs.
		return _data;
	}
}
