/*
 * Shows targets as an expandable list with a filter header and a quick route filter button. If the
 * data controller has not finished its async initialization, the activity registers as its
 * listener. The adapter and filter header are then built in onInitializationComplete, which also
 * refreshes the data, drops the wait dialog and applies the group expand or collapse state.
 * onResume shows the wait dialog while initialization runs, applies any pending group state, and
 * attaches the click listeners again.
 */
package ru.pelraro.android.optimum.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.logic.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.ui.common.SearchableActivity;
import ru.pelraro.android.optimum.ui.data.TargetsDataController;
import ru.pelraro.android.optimum.ui.listitems.TargetListAdapter;
import ru.pelraro.android.optimum.ui.states.initialization.IAsyncInitializationListener;
import ru.pelraro.android.optimum.ui.util.Dialogs;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class TargetsActivity extends SearchableActivity implements 
	IAsyncInitializationListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.targets_activity);
        
		TabsManager tm = OptimumApplication.app().getTabsManager();
		createActivityCaption(tm.getTabTitle(TabType.Targets), 0, 0);
		
		_quickFilter = (ImageButton) findViewById(R.id.button);
		_quickFilter.setVisibility(View.VISIBLE);
		_quickFilter.setImageResource(ThemeResources.getResId(R.attr.tearOffCalendarImage));
		
		TargetsDataController dc = getDataController();
		// Either initialize now or wait for onInitializationComplete, so the adapter is set
		// exactly once on either path.
		if (!dc.isAsyncInitializationComplete())
			dc.addListener(this);
		else
			initializeActitvity();
	}
	
	@Override
	protected TargetsDataController getDataController() {
		return (TargetsDataController) super.getDataController();
	}	
		
	/**
	 * Must run before notifyListChanged or changeGroupsState, because both read the expandable
	 * adapter set here.
	 */
	private void initializeActitvity(){
		
		_filterLayout = createFilterLayout(R.id.commonFilter,
				getDataController().getFilter());
		_filterLayout.setOnClickListener(_filterClickListener);
		
		// The adapter goes straight onto the list view, since setListAdapter is overridden to do
		// nothing.
		getListView().setAdapter(new TargetListAdapter(this,
				getDataController()));		
	}
	
	@Override
	public void notifyListChanged() {
		// The cast requires the adapter set in initializeActitvity to be a
		// BaseExpandableListAdapter.
		BaseExpandableListAdapter adapter = (BaseExpandableListAdapter)
		getListView().getExpandableListAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public ExpandableListView getListView() {
		return (ExpandableListView) super.getListView();
	}
	
	@Override
	public void setListAdapter(ListAdapter adapter) {
		// the expandable list gets its adapter directly
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch(id) {
		// Only this id produces a dialog. Any other id returns null.
		case R.id.DIALOG_WAIT:
			dialog = Dialogs.createWaitDialog(this);
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPause() {
		// Removed on pause so it is not restored by itself. onResume shows it again if
		// initialization is still running.
		removeDialog(R.id.DIALOG_WAIT);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// While initialization runs, the group state is left for onInitializationComplete to
		// apply.
		if(getDataController().isAsyncInitializationInProgress())
			showDialog(R.id.DIALOG_WAIT);
		else {
			if(getDataController().isGroupsStateMustBeChanged())
				changeGroupsState();
		}
		
		// Listeners are set again on every resume, because the filter header listener removes
		// itself when clicked.
		getListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {
				
				Target target = (Target) parent
						.getExpandableListAdapter().getChild(groupPosition, childPosition);

				getDataController().gotoTargetInfoActivity(target);
				
				// Returning true marks the child click as handled.
				return true;
			}
		});
		getListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// A group that has details returns false, which lets the list expand or collapse
				// it as usual. A group without details opens the target info instead.
				boolean clicked = false;
				TargetsDataController.TargetItem ti = (TargetsDataController.TargetItem) parent.getExpandableListAdapter().getGroup(groupPosition);
				if(ti.details == null){
					getDataController().gotoTargetInfoActivity(ti.target);
					clicked= true;
				}
				
				return clicked; 
			}
		});	
		
		
		_quickFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the filter is toggled, the groups are expanded or collapsed again to match
				// what the controller now asks for.
				getDataController().toggleRouteFilter();
				
				changeGroupsState();
			}
		});
		
		// Null until initialization has built the filter header.
		if(_filterLayout != null)
			_filterLayout.setOnClickListener(_filterClickListener);
	}
	
	@Override
	public void notifyDataChanged() {
		updateFilterLayout(_filterLayout, getDataController().getFilter());
		
		super.notifyDataChanged();
	}

	@Override
	public void onInitializationComplete() {
		
		initializeActitvity();
		
		notifyDataChanged();
		
		// The wait dialog is removed only after the adapter and filter header exist.
		removeDialog(R.id.DIALOG_WAIT);
		
		changeGroupsState();
	}
	
	private void changeGroupsState(){
		// Groups with no children are skipped. For example, with child counts 2, 0 and 1 and
		// collapse true, only groups 0 and 2 are collapsed.
		boolean collapse = getDataController().isGroupsMustBeCollapsed();
		
		ExpandableListAdapter adapter = getListView().getExpandableListAdapter();
		int groupCount = adapter.getGroupCount();

		for ( int i=0; i<groupCount;i++) {
			if(adapter.getChildrenCount(i) > 0) {
				if(collapse)
					getListView().collapseGroup(i);
				else
					getListView().expandGroup(i);
			}
		}		
	}
	
	/**
	 * Built in initializeActitvity, so it stays null until async initialization completes.
	 */
	private LinearLayout _filterLayout;
	private final View.OnClickListener _filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//fix for unpredictable frequent clicks
			v.setOnClickListener(null);
			getDataController().gotoFilter();
		}
	};
	
	private ImageButton _quickFilter;
}
