/*
 * A pager of seven visit tabs whose ids equal their positions, so getTabPosition and getTabId
 * return their argument. createFragment reads the client id, agent id and route date from the
 * activity bundle and adds, per tab, the keys that tab's fragment is given, while getFragmentTitle
 * names the same tabs. No tab has a filter or search, so those hooks are empty. onResume may lay
 * the supervisor synchronisation block over the container, and onVisitBlockRemoved reloads every
 * tab once it goes.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.common.IEventTabContainer;
import ru.pelraro.android.optimum.core.dashboard.VisitViewDashboardStorage;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.AttachmentsListFragment;
import ru.pelraro.android.optimum.core.fragments.BalanceDocDebtsFragment;
import ru.pelraro.android.optimum.core.fragments.DocumentsListFragment;
import ru.pelraro.android.optimum.core.fragments.EventsListFragment;
import ru.pelraro.android.optimum.core.fragments.SVVisitSyncBlockFragment;
import ru.pelraro.android.optimum.core.fragments.TargetsListFragment;
import ru.pelraro.android.optimum.core.fragments.VisitViewDashboardFragment;
import ru.pelraro.android.optimum.core.fragments.VisitViewFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Routes;

/**
 * One visit (ROUTE_VIEW): the visit itself and, in further tabs, what belongs to it. KEY_BUNDLE
 * holds "client_id", "agent_id" and "date" of the route, and may hold "starting_position" (6 opens
 * the debts). Every tab is always shown, so a tab's position is its id.
 */
public class VisitViewActivity extends BasePagerActivity implements IEventTabContainer {

	//----- Tabs -----

	public static final int TAB_VISIT = 0;
	public static final int TAB_DOCUMENTS = 1;
	public static final int TAB_DASHBOARD = 2;
	public static final int TAB_EVENTS = 3;
	public static final int TAB_TARGETS = 4;
	public static final int TAB_IMAGES = 5;
	public static final int TAB_DEBTS = 6;

	/**
	 * Must stay one more than the highest tab id, because getFragmentCount reports it and
	 * positions map straight to ids.
	 */
	private static final int TAB_COUNT = 7;

	/**
	 * @return position of the tab with the given id
	 */
	public static int getTabPosition(int tabId) {
		return tabId;
	}

	/**
	 * @return id of the tab at the given position
	 */
	protected int getTabId(int position) {
		return position;
	}

	@Override
	protected String getName()
	{
		return Services.getTabsManager().getTabTitle(TabType.Routes);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A supervisor whose visit waits for a synchronisation sees the block over the tabs.
		SVVisitSyncBlockFragment.checkAndShow(getSupportFragmentManager(), R.id.container,
				getActivityBundle().getInt(VisitViewFragment.KEY_CLIENT_ID, -1));
	}

	/**
	 * Called by the synchronisation block when it closes: the visit may have changed meanwhile.
	 */
	public void onVisitBlockRemoved() {
		reloadFragments();
	}

	@Override
	public Fragment createFragment(Bundle args, int position) {
		// -1 marks a missing client or agent; a missing date reads as 0, and the documents and
		// events tabs add no period for it.
		final int clientId = args.getInt(VisitViewFragment.KEY_CLIENT_ID, -1);
		final int agentId = args.getInt(VisitViewFragment.KEY_AGENT_ID, -1);
		final long date = args.getLong(VisitViewFragment.KEY_DATE);

		switch (getTabId(position)) {
		case TAB_VISIT:
			return VisitViewFragment.getInstance(args);
		case TAB_DOCUMENTS:
			// The documents, dashboard, targets, images and debts tabs all add their keys to the
			// args bundle passed in, while the events tab builds its own bundle.
			args.putBoolean(DocumentsListFragment.KEY_FROM_VISIT, true);
			// Only a positive date adds a period built from the route date; with 0, no period key
			// is added.
			if (date > 0)
				args.putSerializable("date_period", DatePeriod.create(new Date(date)));
			return DocumentsListFragment.getInstance(args);
		case TAB_DASHBOARD:
			args.putInt("key_client", clientId);
			args.putInt("key_agent", agentId);
			args.putLong("key_date", date);
			// The dashboard is told up front whether the visit has scripts: the route for this
			// agent at the route date is built, and the client's script list in that route is
			// checked for emptiness.
			args.putBoolean(VisitViewDashboardStorage.KEY_VISIT_HAS_SCRIPTS, !ClientContext.getContext(clientId,
					Routes.makeRouteAtDate(new Date(date), agentId)).scriptList().isEmpty());
			return VisitViewDashboardFragment.getInstance(args);
		case TAB_EVENTS:
			// The events list gets a fresh bundle holding only the client, the agent and, for a
			// positive date, the period of the route date.
			Bundle bundle = new Bundle();
			bundle.putInt("key_client", clientId);
			if (date > 0)
				bundle.putSerializable("key_date_period", DatePeriod.create(new Date(date)));
			bundle.putInt("key_agent", agentId);
			return EventsListFragment.getInstance(bundle);
		case TAB_TARGETS:
			args.putInt("key_client", clientId);
			args.putLong("key_route_date", date);
			return TargetsListFragment.getInstance(args);
		case TAB_IMAGES:
			args.putInt("key_id", clientId);
			args.putInt("key_dictid", 2);
			return AttachmentsListFragment.getInstance(args);
		case TAB_DEBTS:
			args.putInt("key_client_id", clientId);
			return BalanceDocDebtsFragment.getInstance(args);
		}
		// A position outside 0 to 6 gets no fragment.
		return null;
	}

	@Override
	public String getFragmentTitle(int position) {
		switch (getTabId(position)) {
		case TAB_VISIT:
			return getString(R.string.routes_info_activity_header);
		case TAB_DOCUMENTS:
			return Services.getTabsManager().getTabTitle(TabType.Documents);
		case TAB_DASHBOARD:
			return getString(R.string.dashboard_client_tab);
		case TAB_EVENTS:
			return Services.getTabsManager().getTabTitle(TabType.Events);
		case TAB_TARGETS:
			return Services.getTabsManager().getTabTitle(TabType.Targets);
		case TAB_IMAGES:
			return getString(R.string.item_presentation);
		case TAB_DEBTS:
			return getString(R.string.balance_debt_activity);
		default:
			// Unknown positions get an empty title rather than an exception.
			return "";
		}
	}

	@Override
	public int getFragmentCount() {
		return TAB_COUNT;
	}

	@Override
	protected CompositeFilter createFilter(int position) {
		return null;
	}

	@Override
	protected boolean isSearchEnableFor(int position) {
		return false;
	}

	@Override
	protected void notifyFilterChanged(int position, Bundle filter) {
	}

	@Override
	protected void notifySearchChanged(int position, String text) {
	}

	@Override
	protected void notifySearchById(int position, int id) {
	}

	@Override
	public void openEventTab() {
		// Because positions equal ids, this selects the fourth tab, position 3.
		onTabSelected(getTabPosition(TAB_EVENTS));
	}

	/**
	 * With visit control the visit tab asks whether to close the visit first; it finishes the
	 * screen itself once the visit is closed.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = getFragment(getTabPosition(TAB_VISIT));
		// When the visit tab's onBackPressed returns false it has taken over back handling and the
		// screen stays open; if that fragment does not exist, back proceeds normally.
		if (fragment instanceof VisitViewFragment && !((VisitViewFragment) fragment).onBackPressed())
			return;
		super.onBackPressed();
	}
}
