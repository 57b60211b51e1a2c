/*
 * Shows one agent to a supervisor as a set of pager tabs. The dashboard, info, assessment and
 * clients tabs are always present; visits, documents and events appear only where TabsManager
 * shows the matching tabs. Tab ids (the FRAGMENT_ constants) differ from pager positions. getTabs
 * builds the position-to-id list once, and every callback that receives a position maps it through
 * that list before choosing a fragment, title or filter. The agent id read in onCreate is written
 * by updateBundle into each tab's bundle: when fragments are created, when filters change, and
 * when the assessment tab is reloaded.
 */
package ru.pelraro.android.optimum.supervisor;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.BasePagerActivity;
import ru.pelraro.android.optimum.core.filters.ClientsFilter;
import ru.pelraro.android.optimum.core.filters.DocumentsFilter;
import ru.pelraro.android.optimum.core.filters.EventsFilter;
import ru.pelraro.android.optimum.core.filters.VisitsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.ClientViewFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.VisitsListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.supervisor.filter.AgentAssessFilter;
import ru.pelraro.android.optimum.supervisor.fragments.AgentAssessViewFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVAgentDashboardFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVClientsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVDocumentsListFragment;
import ru.pelraro.android.optimum.supervisor.fragments.SVEventsListFragment;

public class AgentViewActivity extends BasePagerActivity {
	/**
	 * Key of the agent id inside the "KEY_BUNDLE" intent extra.
	 */
	public static final String KEY_AGENT_ID = "key_agent_id";
	/**
	 * These are tab ids, not positions. With Routes hidden and Documents shown, FRAGMENT_DOCUMENTS
	 * (5) sits at position 4.
	 */
	public static final int FRAGMENT_DASHBOARD = 0;
	public static final int FRAGMENT_INFO = 1;
	public static final int FRAGMENT_ASSESS = 2;
	public static final int FRAGMENT_CLIENTS = 3;
	public static final int FRAGMENT_VISITS = 4;
	public static final int FRAGMENT_DOCUMENTS = 5;
	public static final int FRAGMENT_EVENTS = 6;
	
	private ArrayList<Integer> _tabs;
	/**
	 * Stays 0 when the intent has no "KEY_BUNDLE", and becomes -1 when that bundle lacks
	 * KEY_AGENT_ID.
	 */
	private int _agentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getBundleExtra("KEY_BUNDLE");
		if (bundle != null) {
			_agentId = bundle.getInt(KEY_AGENT_ID, -1);
		}
	}

	@Override
	protected String getName() {
		TabsManager tabsManager = Services.getTabsManager();
		return tabsManager.getTabTitle(TabType.SupervisorAgents);
	}
	
	@Override
	public Fragment createFragment(Bundle bundle, int index) {
		// index is a pager position. The id taken from getTabs decides both the bundle contents
		// and the fragment type, and an id outside the switch yields null.
		final int id = getTabs().get(index);
		updateBundle(bundle, id, _agentId);
		
		switch (id) {
		case FRAGMENT_DASHBOARD:
			return SVAgentDashboardFragment.getInstance(bundle);
		case FRAGMENT_INFO:
			return ClientViewFragment.getInstance(bundle);
		case FRAGMENT_ASSESS:
			return AgentAssessViewFragment.getInstance(bundle);
		case FRAGMENT_VISITS:
			return VisitsListFragment.getInstance(bundle);
		case FRAGMENT_CLIENTS:
			return SVClientsListFragment.getInstance(bundle);
		case FRAGMENT_DOCUMENTS:
			return SVDocumentsListFragment.getInstance(bundle);
		case FRAGMENT_EVENTS:
			return SVEventsListFragment.getInstance(bundle);
		default:
			break;
		}

		return null;
	}

	@Override
	public String getFragmentTitle(int index) {
		// Ids outside the switch fall through to an empty title.
		String title = "";

		final int id = getTabs().get(index);
		switch (id) {
		case FRAGMENT_DASHBOARD:
			title = getString(R.string.agent_view_dashboard);
			break;
		case FRAGMENT_INFO:
			title = getString(R.string.agent_view_info);
			break;
		case FRAGMENT_ASSESS:
			title = getString(R.string.agent_view_evaluation);
			break;
		case FRAGMENT_VISITS:
			title = getString(R.string.agent_view_visits);
			break;
		case FRAGMENT_CLIENTS:
			title = getString(R.string.agent_view_clients);
			break;
		case FRAGMENT_DOCUMENTS:
			title = getString(R.string.agent_view_documents);
			break;
		case FRAGMENT_EVENTS:
			title = getString(R.string.btn_events);
			break;
		default:
			break;
		}

		return title;
	}

	@Override
	public int getFragmentCount() {
		return getTabs().size();
	}

	@Override
	protected void notifySearchById(int fragmentId, int id) {
	}

	@Override
	protected void notifySearchChanged(int index, String queryString) {
	}

	@Override
	public Bundle getFilterBundle() {
		// Launch extras are copied first and filter values second, so a filter key overrides an
		// extra of the same name.
		Bundle bundle = new Bundle();
		Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");

		if (extras != null) {
			bundle.putAll(extras);
		}

		if (getFilter() != null) {
			bundle.putAll(getFilter().getBundle());
		}

		return bundle;
	}

	@Override
	public CompositeFilter createFilter(int index) {
		// The dashboard and info tabs get no filter.
		final int id = getTabs().get(index);
		CompositeFilter filter = null;

		switch (id) {
		case FRAGMENT_DASHBOARD:
			filter = null;
			break;
		case FRAGMENT_INFO:
			filter = null;
			break;
		case FRAGMENT_ASSESS:
			filter = new AgentAssessFilter(this, getActivityBundle());
			break;
		case FRAGMENT_VISITS:
			filter = new VisitsFilter(this, getActivityBundle());
			break;
		case FRAGMENT_CLIENTS:
			filter = new ClientsFilter(this, getActivityBundle());
			break;
		case FRAGMENT_DOCUMENTS:
			filter = new DocumentsFilter(this, getActivityBundle());
			break;
		case FRAGMENT_EVENTS:
			filter = new EventsFilter(this, getActivityBundle());
			break;
		default:
			break;
		}

		return filter;
	}

	@Override
	protected void notifyFilterChanged(int itemId, Bundle bundle) {
		// itemId is a pager position. The fragment at that position is cast to ProgressFragment,
		// and a fragment that has not been created yet is skipped.
		final int id = getTabs().get(itemId);
		updateBundle(bundle, id, _agentId);

		final ProgressFragment fragment = (ProgressFragment) getFragment(itemId);
		if (fragment != null) {
			fragment.startLoader(bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// reload the assessment tab when its request returns
		if (requestCode == 11000) {
			// The tab is found by id because its position depends on which optional tabs are
			// visible. If the tab is not in the list, nothing is reloaded.
			Fragment fragment = getFragmentByTabId(FRAGMENT_ASSESS);
			
			if(fragment != null)
			{
				// Builds the bundle the same way as a filter change, so the reload keeps the
				// current filter values and the agent id.
				Bundle bundle = getFilterBundle();
				updateBundle(bundle, FRAGMENT_ASSESS, _agentId);
				((ProgressFragment)fragment).startLoader(bundle);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected boolean isSearchEnableFor(int index) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
	    // Passing the id FRAGMENT_DASHBOARD as a position works because the dashboard is always
	    // the first tab, at position 0.
	    if (getCurrentFragmentId() == FRAGMENT_DASHBOARD)
	        super.onBackPressed();
	    else
	        onTabSelected(FRAGMENT_DASHBOARD);
	}
	
	@Override
	public void onTabSelected(int index) {
		super.onTabSelected(index);
	}

	protected ArrayList<Integer> getTabs() {
		// The list is cached after the first call, so later visibility changes in TabsManager do
		// not alter the tabs of a running activity.
		if (_tabs != null)
			return _tabs;

		_tabs = new ArrayList<Integer>();

		_tabs.add(FRAGMENT_DASHBOARD);
		_tabs.add(FRAGMENT_INFO);
		_tabs.add(FRAGMENT_ASSESS);
		_tabs.add(FRAGMENT_CLIENTS);
		
		// Optional tabs are appended in a fixed order after the four fixed ones, so their
		// positions shift when an earlier optional tab is hidden.
		TabsManager tabsManager = Services.getTabsManager();
		if(tabsManager.isTabVisible(TabType.Routes))
			_tabs.add(FRAGMENT_VISITS);
		
		if(tabsManager.isTabVisible(TabType.Documents))
			_tabs.add(FRAGMENT_DOCUMENTS);
		if(tabsManager.isTabVisible(TabType.Events))
			_tabs.add(FRAGMENT_EVENTS);

		return _tabs;
	}

	/**
	 * Each tab reads the agent under its own key: "key_id" for dashboard and info, "client_id" for
	 * assessment, and a one-element "key_team" list for clients, visits, documents and events.
	 * Visits also set "key_id" to -1. Ids outside the switch leave the bundle unchanged.
	 */
	public static void updateBundle(Bundle bundle, int id, int agentId) {
		switch (id) {
		case FRAGMENT_INFO:
			bundle.putInt("key_id", agentId);
			bundle.putInt("key_dictid", 2);
			bundle.putBoolean("key_readonly", true);
			break;
		case FRAGMENT_ASSESS:
			bundle.putInt("client_id", agentId);
			break;
		case FRAGMENT_DASHBOARD:
			bundle.putInt("key_id", agentId);
			break;
		case FRAGMENT_VISITS:
			bundle.putInt("key_id", -1);
			bundle.putIntegerArrayList("key_team", new ArrayList<Integer>(Collections.singletonList(agentId)));
			bundle.putBoolean("key_readonly", true);
			bundle.putBoolean("key_group_by_client", true);
			break;
		case FRAGMENT_CLIENTS:
			bundle.putIntegerArrayList("key_team", new ArrayList<Integer>(Collections.singletonList(agentId)));
			bundle.putBoolean("key_readonly", true);
			break;
		case FRAGMENT_DOCUMENTS:
			bundle.putIntegerArrayList("key_team", new ArrayList<Integer>(Collections.singletonList(agentId)));
			break;
		case FRAGMENT_EVENTS:
			bundle.putIntegerArrayList("key_team", new ArrayList<Integer>(Collections.singletonList(agentId)));
			break;
		}
	}

	private int getCurrentFragmentId() {
		// Converts the pager's current position into a tab id.
		return getTabs().get(getCurrentItem());
	}
	
	private Fragment getFragmentByTabId(final int tabId){
		// A negative position means the tab is absent, so null is returned instead of a fragment.
		final int index = getPositionByTabId(tabId);
			return index >= 0 ? getFragment(index) : null;
	}

	private int getPositionByTabId(final int id) {
		
		// Finds the matching Integer by value, then takes its index in the same list.
		ArrayList<Integer> tabs = getTabs();
		
		final Integer tab = CollectionUtil.find(tabs, new IPredicate<Integer>() {

			@Override
			public boolean match(Integer object) {
				return object.equals(id);
			}
		});
		
		return tabs.indexOf(tab);
	}
}
