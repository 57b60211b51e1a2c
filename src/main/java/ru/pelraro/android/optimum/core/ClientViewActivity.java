/*
 * Shows one client as a tabbed pager, or only the client form when no client id is given. onCreate
 * reads the client id and read-only flag from the intent's "KEY_BUNDLE" extra before the base
 * activity starts. getTabs builds the ordered list of tab codes once, and every position-based
 * callback (fragment, title, filter, save) turns the pager position into a code through that list.
 * updateBundle then writes the client id under the argument key each tab's fragment expects. On
 * the client tab, saving and change tracking are handed to ClientViewFragment.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.filters.DocumentsForClientFilter;
import ru.pelraro.android.optimum.core.filters.EventsForClientFilter;
import ru.pelraro.android.optimum.core.filters.TargetsForClientFilter;
import ru.pelraro.android.optimum.core.filters.VisitsFilter;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.AttachmentsListFragment;
import ru.pelraro.android.optimum.core.fragments.BalanceDocDebtsFragment;
import ru.pelraro.android.optimum.core.fragments.ClientAdditionalInfoFragment;
import ru.pelraro.android.optimum.core.fragments.ClientDashboardFragment;
import ru.pelraro.android.optimum.core.fragments.ClientInformationFragment;
import ru.pelraro.android.optimum.core.fragments.ClientViewFragment;
import ru.pelraro.android.optimum.core.fragments.DocumentsListFragment;
import ru.pelraro.android.optimum.core.fragments.EventsListFragment;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.PromotionListFragment;
import ru.pelraro.android.optimum.core.fragments.TargetsListFragment;
import ru.pelraro.android.optimum.core.fragments.VisitsListFragment;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientViewActivity extends BasePagerActivity {

	//----- Fragments -----
	
	public static final int	FRAGMENT_DASHBOARD = 0;
	/**
	 * Tab codes, not pager positions: a position is mapped to a code through _tabs, and hidden
	 * tabs leave gaps, so a code's position varies with configuration.
	 */
	public static final int	FRAGMENT_CLIENT = 1;
	public static final int FRAGMENT_VISIT = 2;
	public static final int FRAGMENT_DEBT  = 3;
	public static final int FRAGMENT_EVENT = 4;
	public static final int FRAGMENT_TARGET = 5;
	public static final int FRAGMENT_IMAGE  = 6;
	public static final int FRAGMENT_DOCUMENT = 7;
	public static final int FRAGMENT_INFORMATION = 8;
	public static final int FRAGMENT_PROMOTION = 9;
	public static final int FRAGMENT_ADDITIONAL_INFO = 10;
	
	
	/**
	 * -1 means no client id was supplied; getTabs then yields only FRAGMENT_CLIENT, and
	 * updateBundle leaves key_id out for that tab.
	 */
	private int _clientId = -1;
	/**
	 * Tab codes in display order, where list index equals pager position; built lazily by getTabs
	 * and cached for the activity's lifetime.
	 */
	private ArrayList<Integer> _tabs;
	
	private boolean _isReadOnly;


	/**
	 * Writes the client id into the given args bundle in place, under the key the target tab's
	 * fragment reads. For example, FRAGMENT_DEBT gets "key_client_id" and FRAGMENT_EVENT gets
	 * "key_client". Codes not listed leave the bundle unchanged.
	 */
	public static void updateBundle(Bundle bundle, int index, int clientId) {
		
		switch (index) {
		case FRAGMENT_ADDITIONAL_INFO:
			bundle.putAll(getBundleWithClient(bundle, "client_id", clientId));
			break;
		case FRAGMENT_DASHBOARD:
			bundle.putAll(getBundleWithClient(bundle, "key_id", clientId));
			break;
		case FRAGMENT_CLIENT:
			if (clientId != -1)
				bundle.putAll(getBundleWithClient(bundle, "key_id",
						clientId));
			break;
		case FRAGMENT_INFORMATION:
			bundle.putAll(getBundleWithClient(bundle, "key_promotion_client_id", clientId));
			break;
		case FRAGMENT_DEBT:
			bundle.putAll(getBundleWithClient(bundle, "key_client_id",
					clientId));
			break;
		case FRAGMENT_VISIT:
			bundle.putAll(getBundleWithClient(bundle, "key_id", clientId));
			break;
		case FRAGMENT_EVENT:
			bundle.putAll(getBundleWithClient(bundle, "key_client",
					clientId));
			break;
		case FRAGMENT_TARGET:
			bundle.putAll(getBundleWithClient(bundle, "key_client",
					clientId));
			break;
		case FRAGMENT_IMAGE:
			// The attachments tab takes its id and an extra dictionary value directly rather than
			// through getBundleWithClient.
			bundle.putInt("key_id", clientId);
			bundle.putInt("key_dictid", 2);
			break;
		case FRAGMENT_DOCUMENT:
			bundle.putAll(getBundleWithClient(bundle, "client_id", clientId));
			break;
		case FRAGMENT_PROMOTION:
			bundle.putAll(getBundleWithClient(bundle, "key_client", clientId));
			// Promotions also need the current agent id alongside the client.
			bundle.putInt("key_agent", Persons.getAgentId());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates a bundle only when none is given; otherwise writes into the same bundle and returns
	 * it, so callers' putAll of the result adds the bundle's own entries back into itself.
	 */
	protected static Bundle getBundleWithClient(Bundle bundle, String key, int clientId) {
		
		if (bundle == null)
			bundle = new Bundle();
		
		bundle.putInt(key, clientId);
		return bundle;
	}
	
	/**
	 * Instance forms use this activity's _clientId and start from a fresh bundle when none is
	 * passed.
	 */
	protected Bundle getBundleWithClient(String key) {
		return getBundleWithClient(key, null);
	}
	
	protected Bundle getBundleWithClient(String key, Bundle bundle) {
		return getBundleWithClient(bundle, key, _clientId);
	}
		
	@Override
	protected void onCreate(Bundle instance) {
		// The fields must be filled before super.onCreate, because getTabs caches its list on the
		// first call and would lock in the no-client layout if _clientId were still -1.
		Intent i = getIntent();
		Bundle bundle = i.getBundleExtra("KEY_BUNDLE");
		
		if(bundle != null) {
			_clientId = bundle.getInt("key_id", -1);
			
			_isReadOnly = bundle.getBoolean("key_readonly", false);
			// A caller-supplied read-only flag wins; otherwise the screen becomes read-only when
			// the Clients tab is not editable or the day manager reports read-only.
			if(!_isReadOnly) {
				final TabsManager tabsManager = Services.getTabsManager();
				DayManager dayManager = DayManager.getInstance();
				_isReadOnly = !tabsManager.isTabEditable(TabType.Clients) || dayManager.isReadOnly();
			}
		}
		
		super.onCreate(instance);
	}
	
	/**
	 * Dashboard and client tabs come first, then optional tabs by visibility. Example: a client
	 * with Routes, Balances, Events, Targets and Documents visible and promotions on gives
	 * [0,1,2,3,4,5,7,6,8,9,10]. So position 5 is FRAGMENT_TARGET, and documents (7) sits before
	 * images (6). Visibility changes after the first call are not picked up.
	 */
	protected ArrayList<Integer> getTabs() {
		
		if (_tabs != null)
			return _tabs;
		
		_tabs = new ArrayList<Integer>();
		
		if (_clientId != -1)
			_tabs.add(Integer.valueOf(FRAGMENT_DASHBOARD));
		
		_tabs.add(Integer.valueOf(FRAGMENT_CLIENT));

		if (_clientId != -1) {
			
			final TabsManager tabsManager = Services.getTabsManager(); 
			if (tabsManager.isTabVisible(TabType.Routes))
				_tabs.add(Integer.valueOf(FRAGMENT_VISIT));

			if (tabsManager.isTabVisible(TabType.Balances))
				_tabs.add(Integer.valueOf(FRAGMENT_DEBT));
			
			if(tabsManager.isTabVisible(TabType.Events))
				_tabs.add(Integer.valueOf(FRAGMENT_EVENT));
				
			if(tabsManager.isTabVisible(TabType.Targets))
				_tabs.add(Integer.valueOf(FRAGMENT_TARGET));
			
			if(tabsManager.isTabVisible(TabType.Documents)) {
				_tabs.add(Integer.valueOf(FRAGMENT_DOCUMENT));
			}
			
			// Images, information and additional info are shown for every existing client
			// regardless of tab settings.
			_tabs.add(Integer.valueOf(FRAGMENT_IMAGE));
			_tabs.add(Integer.valueOf(FRAGMENT_INFORMATION));

			if (usePromotionTab())
				_tabs.add(Integer.valueOf(FRAGMENT_PROMOTION));

			_tabs.add(Integer.valueOf(FRAGMENT_ADDITIONAL_INFO));
		}
		
		return _tabs;
	}
	
	@Override
	protected String getName()
	{
		final TabsManager tabsManager = Services.getTabsManager(); 

		return tabsManager.getTabTitle(TabType.Clients);
	}
	
	/**
	 * With a dashboard present, the first back press from any other tab returns to the dashboard;
	 * only a back press on the dashboard (or with no dashboard) leaves the activity.
	 */
	@Override
	public void onBackPressed() {

		if (getTabs().contains(FRAGMENT_DASHBOARD) && getCurrentFragmentId() != FRAGMENT_DASHBOARD) {
			onTabSelected(FRAGMENT_DASHBOARD);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onTabSelected(int index) {
		super.onTabSelected(index);
	}
	
	/**
	 * The int is autoboxed, so this is indexOf(Object) on the code, returning -1 when that tab is
	 * not shown; it reads _tabs directly rather than through getTabs.
	 */
	public int getTabPosition(int id){
		return _tabs.indexOf(id);
	}

	@Override
	public Fragment createFragment(Bundle args, int position) {

		// updateBundle runs before the fragment is built so its args already carry the client id
		// under the right key; an unknown code yields null.
		int index = getTabs().get(position).intValue();

		updateBundle(args, index, _clientId);
		
		switch (index) {
		case FRAGMENT_DASHBOARD:
			return ClientDashboardFragment.getInstance(args);
		case FRAGMENT_CLIENT:
			return ClientViewFragment.getInstance(args);
		case FRAGMENT_VISIT:
			return VisitsListFragment.getInstance(args);
		case FRAGMENT_DEBT:
			return BalanceDocDebtsFragment.getInstance(args);
		case FRAGMENT_EVENT:
			return EventsListFragment.getInstance(args);
		case FRAGMENT_TARGET:
			return TargetsListFragment.getInstance(args);
		case FRAGMENT_IMAGE:
			return AttachmentsListFragment.getInstance(args);
		case FRAGMENT_DOCUMENT:
			return DocumentsListFragment.getInstance(args);
		case FRAGMENT_INFORMATION:
			return ClientInformationFragment.getInstance(args);
		case FRAGMENT_PROMOTION:
			return PromotionListFragment.getInstance(args);
		case FRAGMENT_ADDITIONAL_INFO:
			return ClientAdditionalInfoFragment.getInstance(args);
		}
		
		return null;
	}

	@Override
	public String getFragmentTitle(int position) {
		
		int index = getTabs().get(position).intValue();
				
		// Events, targets and documents take their titles from the tabs manager, so they match the
		// names configured for those main tabs.
		switch (index) {
		case FRAGMENT_DASHBOARD:
			return getString(R.string.dashboard_client_tab);
		case FRAGMENT_CLIENT:
			return getString(R.string.client_info_header);
		case FRAGMENT_VISIT:
			return getString(R.string.routes_activity_header);
		case FRAGMENT_DEBT:
			return getString(R.string.balance_debt_activity);
		case FRAGMENT_EVENT:
			return Services.getTabsManager().getTabTitle(TabType.Events);
		case FRAGMENT_TARGET:
			return Services.getTabsManager().getTabTitle(TabType.Targets);
		case FRAGMENT_IMAGE:
			return getString(R.string.item_presentation);
		case FRAGMENT_DOCUMENT:
			return Services.getTabsManager().getTabTitle(TabType.Documents);
		case FRAGMENT_INFORMATION:
			return getString(R.string.item_information);
		case FRAGMENT_PROMOTION:
			return getString(R.string.item_promotions);
		case FRAGMENT_ADDITIONAL_INFO:
			return getString(ClientAdditionalInfoFragment.getTitleRes());
		default:
			return "";
		}
	}

	@Override
	public int getFragmentCount() {
		return getTabs().size();
	}

	@Override
	public CompositeFilter createFilter(int position) {
		
		int index = getTabs().get(position).intValue();
		
		// Only visits, events, targets and documents get a filter; documents is given a null
		// bundle rather than the activity bundle.
		switch (index) {
		case FRAGMENT_DASHBOARD:
			return null;
		case FRAGMENT_VISIT:
			return new VisitsFilter(this, getActivityBundle());
		case FRAGMENT_DEBT:
			return null;
		case FRAGMENT_EVENT:
			return new EventsForClientFilter(this, getActivityBundle());
		case FRAGMENT_TARGET:
			return new TargetsForClientFilter(this, getActivityBundle());
		case FRAGMENT_IMAGE:
			return null;
		case FRAGMENT_DOCUMENT:
			return new DocumentsForClientFilter(this, null);
		default:
			return null;
		}
		
	}

	/**
	 * Search is off for every tab, which is why the two search notifications below do nothing.
	 */
	@Override
	protected boolean isSearchEnableFor(int position) {
		return false;
	}

	@Override
	protected void notifySearchChanged(int position, String text) {
	}

	@Override
	protected void notifySearchById(int position, int id) {
	}

	@Override
	protected void notifyFilterChanged(int position, Bundle bundle) {
		
		// The filter's bundle does not carry the client id, so updateBundle adds it before the
		// loader restarts. The fragment may not exist yet, in which case nothing is loaded.
		int index = getTabs().get(position).intValue();
		
		updateBundle(bundle, index, _clientId);
		
		ProgressFragment fragment = (ProgressFragment) getFragment(position);
		if(fragment != null)
			fragment.startLoader(bundle);	
	}

	private int getCurrentFragmentId() {
		
		return getTabs().get(getCurrentItem()).intValue();
	}
	
	@Override
	protected boolean isSaveButtonVisible() {
		// The save button appears only on the client form and only when the screen is editable.
		return getTabs().get(getCurrentItem()).intValue() == FRAGMENT_CLIENT && !_isReadOnly;
	}

	@Override
	protected boolean isDataChanged() {
		int currentItem = getCurrentItem();
		// The cast relies on the client tab always being built by createFragment as a
		// ClientViewFragment.
		if (getTabs().get(currentItem).intValue() == FRAGMENT_CLIENT) 
			return ((ClientViewFragment)getFragment(currentItem)).isDataChanged();
		else
			return super.isDataChanged();
	}
	
	@Override
	protected boolean saveData() {
		int currentItem = getCurrentItem();
		if (getTabs().get(currentItem).intValue() == FRAGMENT_CLIENT) 
			return ((ClientViewFragment)getFragment(currentItem)).saveData();
		else
			return super.saveData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Document-related results reload every documents tab
		if (requestCode == 11000
				|| requestCode == 202) {
			
			// The documents tab reads the client under "client_id", the same key updateBundle uses
			// for FRAGMENT_DOCUMENT. The loop finds that tab by code because its position shifts
			// with the visible tabs, and it skips the tab if its fragment has not been created.
			Bundle clientBundle = getActivityBundle();
			clientBundle.putAll(getBundleWithClient("client_id"));
			
			for (int i = 0; i < getTabs().size(); i++) {
				if (getTabs().get(i).intValue() == FRAGMENT_DOCUMENT) {
					Fragment f = getFragment(i);
					if (f != null)
						((ProgressFragment)f).startLoader(clientBundle);
				}
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The promotions tab depends on a boolean attribute of the current agent, not on a tab
	 * setting.
	 */
	private boolean usePromotionTab(){
		return Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_PROMOTION);
	}
}
