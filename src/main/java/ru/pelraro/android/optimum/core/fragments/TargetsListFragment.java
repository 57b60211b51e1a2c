/*
 * Shows targets in an expandable list whose groups are TargetItem objects. Loading goes through
 * the ProgressFragment base: startLoader fills the TargetsListData returned by getInitableData,
 * and onLoadFinished pushes its list into the adapter. Tapping a child, or a group with no
 * children, starts a target view activity through an implicit intent limited to this app's
 * package. When that activity returns, the list loads again with the current filter bundle. The
 * search methods filter the adapter in place, and the retained instance creates its data and
 * adapter only once.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.TargetItem;
import ru.pelraro.android.optimum.core.data.TargetsListData;
import ru.pelraro.android.optimum.core.listitems.TargetsAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetsListFragment extends ProgressFragment {

	private static final int VIEW_TARGET = 101;

	private TargetsAdapter _adapter;
	private TargetsListData _data;

	private ExpandableListView _expListView;

	/**
	 * Returning true marks the child click as handled, so the list does nothing further with it.
	 */
	private ExpandableListView.OnChildClickListener _childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Target wrp = ((Target) parent.getExpandableListAdapter().getChild(
					groupPosition, childPosition));
			gotoTargetInfoActivity(wrp, wrp.getDetailName());
			return true;
		}
	};

	// Groups without children open the target directly
	private ExpandableListView.OnGroupClickListener _groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			TargetItem wrp = (TargetItem) parent.getExpandableListAdapter()
					.getGroup(groupPosition);

			if (0 == wrp.getChildrenCount()) {
				gotoTargetInfoActivity(wrp.getTarget(), wrp.getTarget().name());
				return true;
			}
			// Returning false leaves the list to expand or collapse a group that has children.
			return false;
		}
	};

	/**
	 * The bundle becomes the fragment arguments, which onActivityCreated passes to initLoader and
	 * to the first startLoader.
	 */
	public static ProgressFragment getInstance(Bundle args) {
		TargetsListFragment f = new TargetsListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	public void load(Bundle args) {
		startLoader(args);
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setData(_data.getList());
	}

	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}

	public void searchById(int id) {
		_adapter.filterById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The content layout goes into the base view, and the list is then looked up in the view
		// the base returned.
		setContentView(inflater, R.layout.fragment_targets_list);
		setHasOptionsMenu(true);

		_expListView = (ExpandableListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_expListView);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true); // Keep the fragment across activity re-creation
		// initLoader runs on every activity creation, but startLoader runs only when the data is
		// newly made.
		initLoader(getArguments());

		if (_data == null) {
			_data = createData();
			_adapter = new TargetsAdapter(getActivity());
			startLoader(getArguments());
		}
		// The view is rebuilt on every creation while the retained adapter survives, so the
		// adapter and listeners are attached again each time.
		_expListView.setAdapter(_adapter);
		_expListView.setOnChildClickListener(_childClickListener);
		_expListView.setOnGroupClickListener(_groupClickListener);
	}

	@Override
	public void onDestroy() {
		if (_adapter != null) {
			// _adapter is still null if the fragment is destroyed before onActivityCreated ran.
			_adapter.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Protected so a subclass can supply another TargetsListData.
	 */
	protected TargetsListData createData() {
		return new TargetsListData();
	}

	@Override
	public void onDestroyView() {
		// Clearing the listeners drops the discarded view's references to this retained fragment's
		// listener objects.
		_expListView.setOnChildClickListener(null);
		_expListView.setOnGroupClickListener(null);
		super.onDestroyView();
	}

	private void gotoTargetInfoActivity(Target target, String objName) {
		Bundle data = new Bundle();
		data.putInt("KEY_TARGET_ID", target.id());
		// The target and its detail object travel in a nested bundle under KEY_BUNDLE, and the
		// display name travels as a separate extra.
		data.putInt("KEY_DETAIL_OBJECT_ID", target.getDetailObjID());

		Intent intent = new Intent("cdc.intent.action.TARGET_VIEW");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("KEY_BUNDLE", data);
		intent.putExtra("KEY_SUBTITLE", objName);
		startActivityForResult(intent, VIEW_TARGET);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the target view request triggers a reload, whatever the result code, and it uses
		// the filter bundle rather than the original arguments.
		switch (requestCode) {
		case VIEW_TARGET:
			startLoader(getFilterBundle());
			break;
		}
	}
}
