/*
 * Builds the app's navigation drawer. The header shows a logo in a WebView and the agent's name,
 * and each menu item is tied to a tab type through one lookup list that is searched in both
 * directions. reloadMenu shows the main item plus one item for each visible tab, takes item titles
 * from the tabs manager, moves the main item into the first visible group and checks the item for
 * the host's selected tab. When an item is tapped, the fragment asks the host activity, through
 * IMainMenuActivity, whether it may leave. If so, it starts an intent for that tab limited to this
 * app's package, and it finishes the host unless the host keeps itself on the back stack. When a
 * launched screen returns, HomeActivity is told to refresh.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.BaseFilterActivity;
import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.HomeActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ProfileData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.Tab;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.Persons;

public class MainMenuFragment extends ProgressFragment {

    private WebView _logoView;
    private TextView _nameView;
    private NavigationView _navigationView;
    /**
     * Built on first use by getMappingList and never rebuilt. It pairs a menu item id with a tab
     * type, and both lookups scan it in order and use the first match.
     */
    private List<Pair<Integer, TabType>> _mappingList;

    /**
     * Request code that startActivityOnItemClick passes to startActivityForResult.
     * onActivityResult reacts only to this code.
     */
    public static final int VIEW_ACTIVITY = 10001;

    /**
     * Contract for the host activity. A host that does not implement it gets these defaults:
     * selected tab Unknown, leaving always allowed, and the host is finished after each
     * navigation.
     */
    public interface IMainMenuActivity {
        boolean canGotoOtherTab();
        boolean isSaveInStack();
        TabType getSelectedTab();
    }

    public MainMenuFragment() {
    }

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        _navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);

        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_main_menu, _navigationView, false);
        // Top padding equals the status bar height, so the header content starts below it. The
        // padding is 0 when the system dimension is not found.
        header.setPadding(0, getStatusBarHeight(), 0, 0);
        _navigationView.addHeaderView(header);

        _logoView = (WebView)header.findViewById(R.id.webView);

        /* Disable hardware acceleration for API 15 */
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            _logoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        _logoView.clearCache(true);
        _logoView.setBackgroundColor(Color.TRANSPARENT);
        _logoView.setVerticalScrollBarEnabled(false);
        _logoView.setHorizontalScrollBarEnabled(false);
        _logoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, so the logo page cannot be
                // scrolled. Taps and other actions still reach the WebView.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        _nameView = (TextView) header.findViewById(R.id.name);

        _navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Tapping the item that is already selected is consumed without closing
                        // the drawer or navigating. A host that reports Unknown gives -1 here,
                        // because Unknown has no mapping.
                        int selectedItemId = getItemIdFromTabType(getSelectedTab());

                        if (menuItem.getItemId() == selectedItemId) return true;

                        // Close drawer
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof BaseFilterActivity)
                            ((BaseFilterActivity)activity).closeAllDrawers();

                        // The drawer has already been closed even when the host refuses to leave.
                        // The tap is reported as handled either way.
                        if (isCanGoAway()) {
                            goToItem(menuItem.getItemId());
                        }
                        return true;
                    }
                });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reloadMenu uses the views bound in onCreateView, so it must only run after the view has
        // been created.
        reloadMenu();
    }

    public void reloadMenu() {
        ProfileData data = new ProfileData(getActivity());

        _logoView.clearCache(true);
        // The base URL decides where relative references in the circle HTML resolve. A specified
        // logo resolves against the file-system root, otherwise the HTML resolves against the
        // app's assets folder.
        if (data.isLogoSpecified()) {
            _logoView.loadDataWithBaseURL("file:///", data.getCircleHtml(), "text/html", "utf-8", null);
        } else {
            _logoView.loadDataWithBaseURL("file:///android_asset/", data.getCircleHtml(), "text/html", "utf-8", null);
        }

        if (Persons.getAgent() != null) {
            _nameView.setText(Persons.getAgent().name());
        } else {
            _nameView.setText(getString(R.string.about_registered_agent_noreg));
        }

        final Menu menu = _navigationView.getMenu();

        List<Integer> visibleIds = getVisibleItemIds();
        // Any item not in the list is hidden. nav_main is always in the list, so the main item
        // always stays visible.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem menuItem  = menu.getItem(i) ;
            menuItem.setVisible(visibleIds.contains(menuItem.getItemId()));
        }

        for (Integer id : visibleIds) {
            TabType type = getTabTypeFromItemId(id);

            // Every visible item except the main page gets the title the tabs manager reports for
            // its tab.
            if (useTitleFromTabType(type)) {
                String title = Services.getTabsManager().getTabTitle(type);
                menu.findItem(id).setTitle(title);
            }
        }

        // updateMainItem must run after visibility is set, because it looks for the first visible
        // item. It must run before the check loop below, because it may replace the main item with
        // a new, unchecked one.
        updateMainItem(menu);

        int id = getItemIdFromTabType(getSelectedTab());
        // Only visible items have their checked state changed. Hidden items keep whatever state
        // they had before.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem menuItem  = menu.getItem(i);
            if (menuItem.isVisible()) {
                menuItem.setChecked(menuItem.getItemId() == id);
            }
        }
    }

    /**
     * The main page keeps its own menu title, the btn_main string that updateMainItem also uses,
     * and is not retitled from the tabs manager.
     */
    private boolean useTitleFromTabType(final TabType type) {
        switch (type) {
            case MainPage:
                return false;
            default:
                return true;
        }
    }

    /**
     * A subclass can override this to supply a different source of visible tabs.
     */
    protected List<Tab> loadTabs() {
        return Services.getTabsManager().getTabsVisible();
    }

    /**
     * Returns an implicit action intent for each tab type; goToItem then limits it to this app's
     * package. MainPage gives null, so no screen is started. Unknown and every Supervisor type are
     * not listed, so they reach the default branch, which logs a warning and also returns null.
     */
    protected Intent getIntent(TabType type) {
        Intent intent;

        switch (type) {
            case MainPage:
                intent = null;
                break;
            case Tests:
                intent = new Intent("cdc.intent.action.TESTS_LIST");
                break;
            case Courses:
                intent = new Intent("cdc.intent.action.COURSES_LIST");
                break;
            case Documents:
                intent = new Intent("cdc.intent.action.DOCUMENTS_LIST");
                break;
            case Routes:
                intent = new Intent("cdc.intent.action.ROUTES_MAP");
                break;
            case Messages:
                intent = new Intent("cdc.intent.action.MESSAGES_LIST");
                break;
            case Clients:
                intent = new Intent("cdc.intent.action.CLIENTS_LIST");
                break;
            case Reports:
                intent = new Intent("cdc.intent.action.REPORTS_LIST");
                break;
            case Targets:
                intent = new Intent("cdc.intent.action.TARGETS_LIST");
                break;
            case Products:
                intent = new Intent("cdc.intent.action.PRODUCTS_LIST");
                break;
            case Events:
                intent = new Intent("cdc.intent.action.EVENTS_LIST");
                break;
            case Additional:
                intent = new Intent("cdc.intent.action.DAYRESULTS_LIST");
                // The day-results list is opened in View mode. The mode is wrapped in a nested
                // Bundle stored under KEY_BUNDLE.
                final Bundle viewBundle = new Bundle();
                viewBundle.putSerializable("key_mode", DayResultListActivity.Mode.View);
                intent.putExtra("KEY_BUNDLE", viewBundle);
                break;
            case Balances:
                intent = new Intent("cdc.intent.action.BALANCES_LIST");
                break;
            case Synchronization:
                intent = new Intent("cdc.intent.action.SYNC_LIST");
                break;
            case Settings:
                intent = new Intent("cdc.intent.action.PREFERENCES");
                break;
            default:
                Logger.warn("MenuFragment", "Unknown menu item. Type: %d", type);
                intent = null;
        }

        return intent;
    }

    /**
     * Launch hook that subclasses can override. The default uses VIEW_ACTIVITY so that
     * onActivityResult can recognise the return.
     */
    protected void startActivityOnItemClick(final Intent intent) {
        startActivityForResult(intent, VIEW_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The result code is ignored. Any return from a screen launched by this menu makes
        // HomeActivity refresh its fragments.
        if (requestCode == VIEW_ACTIVITY) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof HomeActivity)
                ((HomeActivity)activity).updateFragments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLoadFinished() {

    }

    @Override
    protected InitableImpl getInitableData() {
        return null;
    }

    /**
     * nav_main always comes first, followed by the tabs in the order the tabs manager returns
     * them. A tab whose type has no mapping gives -1 and is skipped. A visible MainPage tab adds
     * nav_main a second time, which the contains checks in reloadMenu do not notice.
     */
    private List<Integer> getVisibleItemIds() {
        List<Integer> list = new ArrayList<>();

        list.add(R.id.nav_main);

        List<Tab> tabs = loadTabs();

        for (Tab tab : tabs) {
            int id = getItemIdFromTabType(tab.getType());
            if (id != -1) list.add(id);
        }

        return list;
    }

    /**
     * For example, nav_settings maps to Settings, which gives the PREFERENCES action intent bound
     * to this package. The host is finished even when no intent was built, so choosing the main
     * item from a host that does not keep itself on the stack only closes that host.
     */
    private void goToItem(int id) {
        Intent intent = getIntent(getTabTypeFromItemId(id));

        if (intent != null) {
            intent.setPackage(getActivity().getPackageName());
            startActivityOnItemClick(intent);
        }

        if (!isSaveInStack()) {
            getActivity().finish();
        }
    }

    /**
     * Scans the mapping list for the pair with this type. For example, Synchronization gives
     * R.id.nav_sync, and a type with no pair, such as Unknown, gives -1.
     */
    private int getItemIdFromTabType(final TabType type) {
        Pair<Integer, TabType> pair = CollectionUtil.find( getMappingList(),
                new IPredicate<Pair<Integer, TabType>>() {
                    @Override
                    public boolean match(final Pair<Integer, TabType> item) {
                        return item.second.equals(type);
                    }
                }
        );

        return pair != null ? pair.first : -1;
    }

    /**
     * Reverse lookup over the same list. An id with no pair gives Unknown, for which getIntent
     * returns null.
     */
    private TabType getTabTypeFromItemId(final int itemId) {
        Pair<Integer, TabType> pair = CollectionUtil.find( getMappingList(),
                new IPredicate<Pair<Integer, TabType>>() {
                    @Override
                    public boolean match(final Pair<Integer, TabType> item) {
                        return item.first.equals(itemId);
                    }
                }
        );

        return pair != null ? pair.second : TabType.Unknown;
    }

    /**
     * Each item id and each tab type appears exactly once, so both lookups are unambiguous. A new
     * menu item needs its pair added here to be shown or to navigate anywhere.
     */
    private List<Pair<Integer, TabType>> getMappingList() {
        if (_mappingList == null) {
            _mappingList = new ArrayList<>();
            _mappingList.add(new Pair<>(R.id.nav_main,            TabType.MainPage));
            _mappingList.add(new Pair<>(R.id.nav_settings,        TabType.Settings));
            _mappingList.add(new Pair<>(R.id.nav_sync,            TabType.Synchronization));
            _mappingList.add(new Pair<>(R.id.nav_routes,          TabType.Routes));
            _mappingList.add(new Pair<>(R.id.nav_balances,        TabType.Balances));
            _mappingList.add(new Pair<>(R.id.nav_clients,         TabType.Clients));
            _mappingList.add(new Pair<>(R.id.nav_docs,            TabType.Documents));
            _mappingList.add(new Pair<>(R.id.nav_products,        TabType.Products));
            _mappingList.add(new Pair<>(R.id.nav_additional,      TabType.Additional));
            _mappingList.add(new Pair<>(R.id.nav_messages,        TabType.Messages));
            _mappingList.add(new Pair<>(R.id.nav_targets,         TabType.Targets));
            _mappingList.add(new Pair<>(R.id.nav_events,          TabType.Events));
            _mappingList.add(new Pair<>(R.id.nav_reports,         TabType.Reports));
            _mappingList.add(new Pair<>(R.id.nav_courses,         TabType.Courses));
            _mappingList.add(new Pair<>(R.id.nav_tests,           TabType.Tests));
            _mappingList.add(new Pair<>(R.id.nav_sv_reports,      TabType.SupervisorReports));
            _mappingList.add(new Pair<>(R.id.nav_sv_audit,        TabType.SupervisorAudit));
            _mappingList.add(new Pair<>(R.id.nav_sv_territory_editor,   TabType.SupervisorTerritoryEditor));
            _mappingList.add(new Pair<>(R.id.nav_sv_routes_editor,      TabType.SupervisorRoutesEditor));
            _mappingList.add(new Pair<>(R.id.nav_sv_schedule,           TabType.SupervisorSchedule));
            _mappingList.add(new Pair<>(R.id.nav_sv_agents,             TabType.SupervisorAgents));
            _mappingList.add(new Pair<>(R.id.nav_sv_employee_replacement, TabType.SupervisorEmployeeReplacement));
        }
        return _mappingList;
    }

    private TabType getSelectedTab() {
        if (getActivity() instanceof IMainMenuActivity)
            return ( (IMainMenuActivity)getActivity() ).getSelectedTab();
        return TabType.Unknown;
    }

    private boolean isCanGoAway() {
        if (getActivity() instanceof IMainMenuActivity)
            return ( (IMainMenuActivity)getActivity() ).canGotoOtherTab();
        return true;
    }

    private boolean isSaveInStack() {
        if (getActivity() instanceof IMainMenuActivity)
            return ( (IMainMenuActivity)getActivity() ).isSaveInStack();
        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is not found, and the result then stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Moves the main item into the group of the first visible item that is neither the main item
     * nor in group_prefs, falling back to group 0 when there is none. For example, if that first
     * item sits in group G, the main item is removed and added again to G at order 0 with its
     * title and icon, and G is made exclusively checkable. Nothing changes when the main item is
     * hidden, missing or already in that group.
     */
    private void updateMainItem(final Menu menu) {
        int firstVisibleItemGroup = 0;
        MenuItem firstVisibleItem = getFirstVisibleItem(menu, R.id.nav_main, R.id.group_prefs);
        if (firstVisibleItem != null)
            firstVisibleItemGroup = firstVisibleItem.getGroupId();

        MenuItem mainItem = menu.findItem(R.id.nav_main);
        if (mainItem != null && mainItem.isVisible() && mainItem.getGroupId() != firstVisibleItemGroup) {
            menu.removeItem(R.id.nav_main);
            menu.add(firstVisibleItemGroup, R.id.nav_main, 0, R.string.btn_main).setIcon(R.drawable.tab_main);
            menu.setGroupCheckable(firstVisibleItemGroup, true, true);
        }
    }

    /**
     * Walks the items in menu order and returns the first visible one whose id and group are not
     * the excluded ones. Returns null when no item qualifies.
     */
    private MenuItem getFirstVisibleItem(final Menu menu, final int itemIdException, final int groupIdException) {
        MenuItem result = null;

        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            if (item.getItemId() != itemIdException && item.isVisible() && item.getGroupId() != groupIdException) {
                result = item;
                break;
            }
        }

        return result;
    }
}
