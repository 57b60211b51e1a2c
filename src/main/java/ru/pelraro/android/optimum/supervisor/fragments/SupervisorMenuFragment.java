/*
 * Supervisor main menu: decides which tabs are visible and maps each tab type to the intent it
 * opens. Supervisor screens are started by explicit activity classes; shared screens use implicit
 * action strings. When the inherit-filters setting is on, each launch merges filter values into
 * the intent's KEY_BUNDLE. Those values come from AuditCommonActivity when it is the host,
 * otherwise from the host activity's own intent. Result code 10001 in an audit host reinitialises
 * its fragments.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.supervisor.AgentsListActivity;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.EmployeeReplacementActivity;
import ru.pelraro.android.optimum.supervisor.RoutesEditorActivity;
import ru.pelraro.android.optimum.supervisor.ScheduleListActivity;
import ru.pelraro.android.optimum.supervisor.SupervisorReportsListActivity;
import ru.pelraro.android.optimum.supervisor.TerritoryEditorActivity;

public class SupervisorMenuFragment extends MainMenuFragment {

    public static SupervisorMenuFragment getInstance() {
        return new SupervisorMenuFragment();
    }

    @Override
    protected List<Tab> loadTabs() {
        // Without a current agent, only settings-type tabs are kept. Visible order is preserved.
        Person agent = Persons.getAgent();
        TabsManager tabsManager = Services.getTabsManager();

        List<Tab> tabs = new ArrayList<>();
        for (Tab tab: tabsManager.getTabsVisible()) {
            if (agent != null || tab.getType().isSettings()) {
                tabs.add(tab);
            }
        }

        return tabs;
    }
	
	@Override
	protected Intent getIntent(TabType type) {
		Intent intent;
		switch (type) {
		case Settings :
			intent = new Intent("cdc.intent.action.PREFERENCES");
			break;
		case Synchronization :
			intent = new Intent("cdc.intent.action.SYNC_LIST");
			break;
		case Additional :
			intent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
	        Bundle bundle = new Bundle();
	        // Day results are opened in View mode through KEY_BUNDLE.
	        bundle.putSerializable("key_mode", DayResultListActivity.Mode.View);
			intent.putExtra("KEY_BUNDLE", bundle);
			break;
		case SupervisorAudit :
			intent = new Intent(getActivity(), AuditCommonActivity.class);
			break;
		case SupervisorSchedule :
			intent = new Intent(getActivity(), ScheduleListActivity.class);
			break;
		case SupervisorTerritoryEditor :
			intent = new Intent(getActivity(), TerritoryEditorActivity.class);
			break;
		case SupervisorRoutesEditor :
			intent = new Intent(getActivity(), RoutesEditorActivity.class);
			break;
		case SupervisorAgents :
			intent = new Intent(getActivity(), AgentsListActivity.class);
			break;
		case SupervisorReports :
			intent = new Intent(getActivity(), SupervisorReportsListActivity.class);
			break;
		case SupervisorEmployeeReplacement:
			intent = new Intent(getActivity(), EmployeeReplacementActivity.class);
			break;
		case MainPage:
			// MainPage yields no intent, like an unknown type.
			intent = null;
			break;
		case Events :
			intent = new Intent("cdc.intent.action.EVENTS_LIST");
			break;
		case Targets :
			intent = new Intent("cdc.intent.action.TARGETS_LIST");
			break;
		case Clients :
			intent = new Intent("cdc.intent.action.CLIENTS_LIST");
			break;
		case Routes :
			intent = new Intent("cdc.intent.action.ROUTES_MAP");
			break;
		case Documents:
			intent = new Intent("cdc.intent.action.DOCUMENTS_LIST");
			break;
		case Balances:
			intent = new Intent("cdc.intent.action.BALANCES_LIST");
			break;
		case Products:
			intent = new Intent("cdc.intent.action.PRODUCTS_LIST");
			break;
		case Reports:
			intent = new Intent("cdc.intent.action.REPORTS_LIST");
			break;
		case Messages:
			intent = new Intent("cdc.intent.action.MESSAGES_LIST");
			break;
		case Courses:
			intent = new Intent("cdc.intent.action.COURSES_LIST");
			break;
		case Tests:
			intent = new Intent("cdc.intent.action.TESTS_LIST");
			break;
		default:
			Logger.warn("MenuFragment", "Unknown menu item. Type: %d", type);
			intent = null;
		}
		return intent;
	}
	
	@Override
	protected void startActivityOnItemClick(Intent intent){
		SettingsManager settings = new SettingsManager(getActivity());
		if(settings.isInheritFilters()){
			// An existing KEY_BUNDLE, such as the Additional tab's mode, is kept and the filter
			// keys are merged into it. putAll overwrites any key the two bundles share.
			Bundle bundle = intent.getBundleExtra("KEY_BUNDLE");
			if(bundle == null){
				bundle = new Bundle();
				intent.putExtra("KEY_BUNDLE", bundle);
			}
			bundle.putAll(getExtraBundle());
		}
		super.startActivityOnItemClick(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code in an audit host reinitialises the fragments and consumes the
		// result; every other result goes to super.
		if(requestCode == 10001){
			FragmentActivity activity = getActivity();
			if(activity != null && activity instanceof AuditCommonActivity){
				((AuditCommonActivity)activity).reinitFragments();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Bundle getExtraBundle(){
		Activity activity = getActivity();
		// An audit host supplies its whole filter bundle itself.
		if(activity != null && activity instanceof AuditCommonActivity){
			return ((AuditCommonActivity)activity).getExtraFilterBundle();
		}
		Bundle bundle = new Bundle();
		Bundle intentBundle = activity.getIntent().getBundleExtra("KEY_BUNDLE");
		if(intentBundle != null){
			// Only the team, date and period keys are copied. The period is copied only when both
			// ends are present: if key_date_from exists without key_date_to, neither is copied.
			if(intentBundle.containsKey("key_team"))
				bundle.putSerializable("key_team", intentBundle.getSerializable("key_team"));
			if(intentBundle.containsKey("key_date"))
				bundle.putLong("key_date", intentBundle.getLong("key_date"));
			if(intentBundle.containsKey("key_date_from") && intentBundle.containsKey("key_date_to")){
				bundle.putLong("key_date_from", intentBundle.getLong("key_date_from"));
				bundle.putLong("key_date_to", intentBundle.getLong("key_date_to"));
			}
		}
		return bundle;
	}
}
