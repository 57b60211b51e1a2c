/*
 * Shows perfect store results as a vertical RecyclerView list whose contents come from a loader
 * run by the ProgressFragment base class. The loader is started with the fragment's arguments each
 * time the menu becomes visible while the fragment is added, and onLoadFinished pushes the result
 * held in the data object into the adapter. Because the instance is retained, the data object
 * survives activity recreation while the view and adapter are rebuilt each time. Item taps either
 * expand the item through the data object or open a dialog with its description.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.PerfectStoreResultAdapter;
import ru.pelraro.android.optimum.core.data.PerfectStoreFragmentData;

public class PerfectStoreFragment extends ProgressFragment implements PerfectStoreResultAdapter.ClickListener {
	/**
	 * Request code that identifies the description dialog opened from onMoreClick.
	 */
	private static final int DIALOG_MORE_DESCRIPTION = 1;

	/**
	 * The bundle is stored unchanged as arguments and later passed to startLoader on every visible
	 * menu change.
	 */
	public static Fragment getInstance(Bundle data) {
		PerfectStoreFragment result = new PerfectStoreFragment();
		result.setArguments(data);
		return result;
	}

	private PerfectStoreResultAdapter adapter;
	private RecyclerView _container;
	private PerfectStoreFragmentData data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View topView = super.onCreateView(inflater, container, savedInstanceState);

		// Runs before the RecyclerView lookup below, which searches topView for pai_container.
		setContentView(inflater, R.layout.pager_doc_dashboard);
		setHasOptionsMenu(true);
		//noinspection ConstantConditions
		_container = (RecyclerView) topView.findViewById(R.id.pai_container);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		_container.setLayoutManager(layoutManager);		

		return topView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		// With setRetainInstance(true) the fragment survives recreation, so data is kept and only
		// built on the first creation. The adapter is built for the current activity and refilled
		// from kept data.
		boolean retained = data != null;
		if(!retained) {
			data = new PerfectStoreFragmentData();
		}
		adapter = new PerfectStoreResultAdapter(getContext(), this);
		if(retained && data.getResult() != null) {
			adapter.update(data.getResult());
		}
		// The view is recreated each time, so the new adapter is attached to the new RecyclerView.
		_container.setAdapter(adapter);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// setMenuVisibility can be called while the fragment is not added; the loader starts only
		// when visible and added, and again on each such call.
		if (menuVisible && isAdded()) {
			startLoader(getArguments());
		}
	}


	@Override
	protected void onLoadFinished() {
		// Relies on onActivityCreated having already set both adapter and data.
		adapter.update(data.getResult());
	}

	@Override
	protected InitableImpl getInitableData() {
		// The base class gets the same data object that survives recreation, so loaded results
		// stay available to a rebuilt adapter.
		return data;
	}

	@Override
	public void onMoreClick(PerfectStoreFragmentData.ResultValueData item) {
		// The dialog reads the description under "message" and renders it as HTML because
		// "message_as_html" is true.
		Bundle message = new Bundle();
		message.putString("message", item.getDescription());
		message.putBoolean("message_as_html", true);
		DialogsFragment.oneButtonDialog(
				this, DIALOG_MORE_DESCRIPTION, message);
	}

	@Override
	public void onClick(PerfectStoreFragmentData.ResultValueData item) {
		// Expansion is applied to the shared data object.
		data.expand(item);
	}

}
