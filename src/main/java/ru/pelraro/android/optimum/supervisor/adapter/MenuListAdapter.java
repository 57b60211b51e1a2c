/*
 * Builds the navigation menu as an expandable list of tabs grouped into sections. The constructor
 * places each Tab into one TabGroup once, by checking its TabType, keeps the tabs of each group in
 * input order, and lists only the groups that got at least one tab, sorted in enum order. Row
 * views then read that fixed structure. The tab whose type equals the selected type passed in is
 * drawn highlighted and bold and reports itself not selectable. Group and child ids are all 0 and
 * hasStableIds is false, so the list cannot tell rows apart by id.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class MenuListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private TabType _currentTab;
	private HashMap<TabGroup, ArrayList<Tab>> _tabs;
	private ArrayList<TabGroup> _groups;
	
	/**
	 * Declaration order sets the order of the menu sections, since _groups is sorted by ordinal;
	 * each constant holds the string resource id of its section title.
	 */
	private enum TabGroup {
		Supervisor(R.string.group_supervisor),
		Trading(R.string.group_trading),
		Education(R.string.group_education),
		Settings(R.string.group_settings);
		
		int _resId;
		
		TabGroup(int id) {
			_resId = id;
		}
		
		String getTitle(Context context) {
			return context.getString(_resId);
		}
	}
	
	public MenuListAdapter(Context context, List<Tab> tabs, TabType selectedTabType) {
		super();
		_context = context;
		_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_currentTab = selectedTabType;
		_tabs = new HashMap<TabGroup, ArrayList<Tab>>();
		_groups = new ArrayList<MenuListAdapter.TabGroup>();
		
		for (Tab tab : tabs) {
			// Trading is the fallback; the checks run in order, so a type that is both supervisor
			// and settings lands in Supervisor.
			TabGroup group = TabGroup.Trading;
			if (tab.getType().isSupervisor()) {
				group = TabGroup.Supervisor;
			} else if (tab.getType().isEducationLicenseRequired()){
				group = TabGroup.Education;
			} else if (tab.getType().isSettings()){
				group = TabGroup.Settings;
			}
			
			ArrayList<Tab> groupedTabs = _tabs.get(group);
			// For the first tab of a group, the group is added to _groups and its list to _tabs
			// together, so every entry in _groups has a non-null list in _tabs.
			if (groupedTabs == null) {
				_groups.add(group);
				groupedTabs = new ArrayList<Tab>();
				_tabs.put(group, groupedTabs);
			}
			
			groupedTabs.add(tab);			
		}
		
		// Example: tabs arriving as Settings, Trading, Supervisor give _groups [Settings, Trading,
		// Supervisor], which sorts to [Supervisor, Trading, Settings]. Subtracting ordinals cannot
		// overflow with four constants.
		Collections.sort(_groups, new Comparator<MenuListAdapter.TabGroup>() {
			@Override
			public int compare(TabGroup lhs, TabGroup rhs) {
				return lhs.ordinal() - rhs.ordinal();
			}
		});
	}
	@Override
	public int getGroupCount() {
		return _groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		TabGroup group = _groups.get(groupPosition);
		return _tabs.get(group).size();
	}

	@Override
	public TabGroup getGroup(int groupPosition) {
		return _groups.get(groupPosition);
	}

	@Override
	public Tab getChild(int groupPosition, int childPosition) {
		TabGroup group = _groups.get(groupPosition);
		return _tabs.get(group).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TabGroup group = getGroup(groupPosition);
		
		// Retrieve the layout
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_menu_group, null);
		}
		
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		// The title comes from the group's string resource; the call that follows expands the
		// group every time its header is bound, so sections stay open, and it requires parent to
		// be an ExpandableListView.
		title.setText(group.getTitle(_context));
		
		((ExpandableListView)parent).expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Tab tab = getChild(groupPosition, childPosition);

		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_menu_tab, null);
		}
		
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		textView.setText(tab.getTitle());
		// Only a left drawable is set; 0 from iconForTab for an unlisted type leaves the row
		// without an icon.
		textView.setCompoundDrawablesWithIntrinsicBounds(
				iconForTab(tab), 0, 0, 0);
		
		// Both branches set the background and typeface, since a recycled row may come from the
		// highlighted tab.
		if (tab.getType().equals(_currentTab)) {
			textView.setBackgroundResource(R.color.orange_pale);
			textView.setTypeface(null, Typeface.BOLD);
		} else {
			textView.setBackgroundResource(android.R.color.transparent);
			textView.setTypeface(null, Typeface.NORMAL);
		}
		
		((ExpandableListView)parent).expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		Tab tab = getChild(groupPosition, childPosition);
		// Returns false only for the tab that is already current, so its row cannot be picked
		// again.
		return !tab.getType().equals(_currentTab);
	}
	
	/**
	 * Maps each listed TabType to its menu icon drawable; any other type returns 0, which
	 * setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
	 */
	private int iconForTab(Tab tab) {
		switch (tab.getType()) {
		case Events:
			return R.drawable.tab_event;
		case Additional:
			return R.drawable.tab_additional;
		case Targets:
			return R.drawable.tab_target;
		case Clients:
			return R.drawable.tab_client;
		case Routes:
			return R.drawable.tab_route;
		case Documents:
			return R.drawable.tab_document;
		case SupervisorAudit:
			return R.drawable.tab_audit;
		case SupervisorSchedule:
			return R.drawable.tab_editor_schedule;
		case SupervisorTerritoryEditor:
			return R.drawable.tab_editor_territory;
		case SupervisorRoutesEditor:
			return R.drawable.tab_editor_route;
		case SupervisorAgents:
			return R.drawable.tab_agent_assess;
		case SupervisorReports:
			return R.drawable.tab_sv_reports;
		case Balances :
			return R.drawable.tab_balance;
		case Products :
			return R.drawable.tab_product;
		case Reports :
			return R.drawable.tab_report;
		case Messages :
			return R.drawable.tab_message;
		case Settings :
			return R.drawable.tab_settings;
		case Synchronization :
			return R.drawable.tab_sync;
		default:
			return 0;
		}
	}
}
