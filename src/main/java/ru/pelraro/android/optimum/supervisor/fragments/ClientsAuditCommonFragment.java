/*
 * Shows a supervisor's audit list of clients next to an optional map pane and drives the
 * per-client context menu for visits, documents, scripts, coordinates and events. Subclasses
 * supply the data object, the adapter and how loaded data reaches the map. Data and adapter are
 * created once and kept across configuration changes; once loading finishes, onLoadFinished binds
 * the list, restores the selection and pushes data to the map listener. Selection moves both ways:
 * list clicks notify the map through _mapListener, and the map calls back through onPersonSelected
 * and showPersonMenu.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.fragments.AbstractRoutesListFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.map.IRightDataFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.infostring.InputDataSupervisor;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.supervisor.AuditCommonActivity;
import ru.pelraro.android.optimum.supervisor.adapter.ClientsAuditCommonAdapter;
import ru.pelraro.android.optimum.supervisor.data.ClientsAuditCommonData;
import ru.pelraro.android.optimum.supervisor.dialog.ClientCoordinateDialogFragment;

public abstract class ClientsAuditCommonFragment extends AbstractRoutesListFragment implements
        AuditCommonActivity.ILeftDataFragment, AbstractListMapActivity.IViewModeListener {

    /**
     * Request code that ties the coordinates dialog to this fragment; onActivityResult matches it
     * to handle the dialog's answer.
     */
    protected static final int DIALOG_CLIENT_COORDINATES = 10001;

    protected ListView _viewList;
    /**
     * Registered for the context menu alongside the list, so showPersonMenu can open the menu for
     * the selected client without a list row being pressed.
     */
    protected View _menuForMap;
    protected ClientsAuditCommonData _data;
    protected ClientsAuditCommonAdapter _adapter;
    /**
     * Right-pane map partner; stays null while no dual pane is attached or the pane is not an
     * IRightDataFragment, so every map call checks it first.
     */
    protected IRightDataFragment _mapListener;

    protected abstract ClientsAuditCommonAdapter createAdapter(Context context);

    protected abstract ClientsAuditCommonData createData();

    protected abstract void setDataToMap();

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_audit_list);
        _viewList = (ListView) v.findViewById(android.R.id.list);
        _menuForMap = v.findViewById(R.id.empty);
        setEmptyViewFor(_viewList);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps _data and _adapter across configuration changes, which is
        // why the branch below only re-attaches the adapter to the newly inflated list.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        registerForContextMenu(_viewList);
        registerForContextMenu(_menuForMap);

        // First creation builds data and adapter and starts loading; on a retained instance whose
        // data already loaded, the adapter is re-bound instead, and if loading is still running
        // onLoadFinished binds it later.
        if (_data == null) {
            _data = createData();
            _adapter = createAdapter(getActivity());
            startLoader(getArguments());
        } else if (_data.isInitialized()) {
            _viewList.setAdapter(_adapter);
        }

        _viewList.setOnItemClickListener(_listener);
    }

    @Override
    public void onDestroy() {
        // The adapter is created only in onActivityCreated, so it can still be null here.
        if (_adapter != null) {
            _adapter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onLoadFinished() {
        _viewList.setAdapter(_adapter);
        _adapter.setData(_data.getList());

        // Selection is set on the adapter before scrolling, so a selection made before the reload
        // is brought back into view.
        scrollToSelectedPosition();

        if (_mapListener != null) {
            setDataToMap();
            // An id of -1 means nothing is selected, so the map is only told about an existing
            // selection.
            if (_adapter.getSelectedId() != -1) {
                _mapListener.onPersonSelected(_adapter.getSelectedId());
            }
        }
    }

    protected void createContextMenu(ContextMenu menu, Person client) {
        menu.setHeaderTitle(client.name());

        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.context_menu_day_audit, menu);
        Route tp = _data.getMineRoute();
        Visit visit = _data.getVisitForClient(tp, client.id());
        boolean visitControl = VisitController.isVisitControl();
        boolean visitStarted = VisitController.getInstance().checkVisitStarted(visit);
        boolean isInTP = tp.getPoints().isExists(client.id());
        boolean canAddToRouteUnplanned = Route.canAddUnplanned();

        MenuItem item = menu.findItem(R.id.menu_action_visit_info);
        // With visit control on, visit info needs a started visit; with it off, it is enough that
        // the client is a point of the route from getMineRoute.
        item.setVisible(visitControl ? visitStarted : isInTP);

        item = menu.findItem(R.id.menu_action_visit_close);
        item.setVisible(visitControl && visitStarted);

        item = menu.findItem(R.id.menu_action_visit_open);
        item.setVisible(visitControl && !visitStarted && canAddToRouteUnplanned);

        item = menu.findItem(R.id.CONTEXT_MENU_ADD_POINT_TO_ROUTE);
        item.setVisible(canAddToRouteUnplanned && !isInTP);

        // The expression reduces to "visit control off, or visit started": with control on and no
        // started visit (true, false) it gives false, with control off it gives true.
        boolean isEnableCreateThings = !(visitControl && (!visitControl || !visitStarted));
        // Status changes are hidden once the visit is marked effective; a client with no visit yet
        // keeps the item.
        boolean isEnableChangeStatus = !(visit != null && visit.isEffective());

        ClientContext context = _data.getClientContext(client);

        item = menu.findItem(R.id.menu_action_change_visit_status);
        item.setVisible(isInTP && isEnableCreateThings && isEnableChangeStatus);

        item = menu.findItem(R.id.menu_action_create_doc);
        item.setVisible(isEnableCreateThings && context.documents().size() > 0);

        item = menu.findItem(R.id.menu_action_create_recommended_doc);
        item.setVisible(isEnableCreateThings && context.canExplicitlyCreateRecommendedDocuments());

        item = menu.findItem(R.id.menu_action_run_script);
        item.setVisible(isEnableCreateThings && context.scriptList().size() > 0);

        item = menu.findItem(R.id.menu_action_visit_fix_gps);
        item.setVisible(isInTP && OptimumApplication.app().useGPSTracking());

        TabsManager tabsManager = Services.getTabsManager();
        item = menu.findItem(R.id.event_create);
        item.setVisible(tabsManager.isTabVisible(TabType.Events));
    }

    protected void actionContextMenu(Person client, int itemId) {
        Route tp = _data.getMineRoute();
        Visit visit = _data.getVisitForClient(tp, client.id());

        // Item ids with no case here fall through to default and do nothing; subclasses handle
        // their own extra ids after calling this.
        switch (itemId) {
            case R.id.menu_action_visit_open:
                startVisit(tp, client);
                break;

            case R.id.CONTEXT_MENU_ADD_POINT_TO_ROUTE:
                addToRoute(tp, client);
                break;

            case R.id.menu_action_visit_close:
                finishVisit(_data.getClientContext(client));
                break;

            case R.id.menu_action_change_visit_status:
                changeStatus(tp, client);
                break;

            case R.id.menu_action_create_doc:
                createDocument(_data.getClientContext(client));
                break;

            case R.id.menu_action_create_recommended_doc:
                createRecommendedDocument(_data.getClientContext(client));
                break;

            case R.id.menu_action_visit_info:
                openVisitView(tp, client);
                break;

            case R.id.menu_action_run_script:
                createScript(_data.getClientContext(client));
                break;

            case R.id.menu_action_visit_fix_gps:
                getVisitCoords(visit);
                break;

            case R.id.menu_action_show_client_info:
                gotoPersonView(client);
                break;

            case R.id.menu_action_client_coordinates:
                showClientCoordinates(client);
                break;

            case R.id.event_create:
                gotoEvent(client);
                break;

            default:
                break;
        }
    }

    private void gotoPersonView(Person client) {
        Bundle filterBundle = getFilterBundle();
        Bundle personParams = new Bundle();

        if (filterBundle != null) {
            // Carries the day filter's agent over under "key_agent" and the team list "key_agents"
            // under "key_team", so the person view opens with the same scope; absent keys are
            // simply not copied.
            if (filterBundle.containsKey(ClientsAuditDayFragment.KEY_AGENT))
                personParams.putInt("key_agent",
                        filterBundle.getInt(ClientsAuditDayFragment.KEY_AGENT));

            if (filterBundle.containsKey("key_agents"))
                personParams.putIntegerArrayList("key_team",
                        filterBundle.getIntegerArrayList("key_agents"));
        }

        openPersonView(client, personParams);
    }

    private void showClientCoordinates(Person client) {
        final Bundle clientBundle = new Bundle();
        clientBundle.putInt("KEY_CLIENT_ID", client.id());

        ClientCoordinateDialogFragment clientCoordinateDialogFragment =
                ClientCoordinateDialogFragment.newInstance(clientBundle);
        // The target fragment and request code make the dialog's result arrive in this fragment's
        // onActivityResult.
        clientCoordinateDialogFragment.setTargetFragment(this, DIALOG_CLIENT_COORDINATES);
        clientCoordinateDialogFragment.show(getFragmentManager(), "ClientCoordinateDialogFragment");
    }

    public void searchQuery(String text) {
        _adapter.filterByQuery(text);
    }

    public void searchById(int ID) {
        _adapter.filterById(ID);
    }

    @Override
    protected void gotoEvent(Person client) {
        Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
        // Setting the package limits the implicit action to activities of this application.
        intent.setPackage(getActivity().getPackageName());

        Bundle bundle = new Bundle();
        bundle.putInt("KEY_CREATE_CLIENT_ID", client.id());
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", client.name());

        startActivity(intent);
    }

    @Override
    protected void reloadRoutesView() {
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void setDualListener(BaseDualActivity.IRightFragment rf) {
        // A null pane clears the listener; a pane of another type leaves the previous listener in
        // place.
        if (rf == null) {
            _mapListener = null;
        } else {
            if (rf instanceof IRightDataFragment) {
                _mapListener = (IRightDataFragment) rf;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog returns the client id in "KEY_BUNDLE"; RESULT_OK means coordinates changed,
        // so the list is reloaded and the base class is skipped, while other results also reach
        // super.
        if (requestCode == DIALOG_CLIENT_COORDINATES) {
            Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
            int clientId = bundle.getInt("KEY_CLIENT_ID", -1);
            Person client = Persons.getClient(clientId);

            if (resultCode == Activity.RESULT_OK) {
                startLoader(getFilterBundle());
                return;
            } else if (resultCode == 1) {
                // the dialog asked to pick the coordinates on the map
                if (_mapListener != null)
                    _mapListener.startCoordChooser(client);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCoordinatesSelected(Person client, LatLng latLng) {
        // After storing the coordinates picked on the map, the list is reloaded and the dialog
        // reopened so the user sees the new values.
        client.updatePermanentCoordinates(latLng);
        startLoader(getFilterBundle());
        showClientCoordinates(client);
    }

    @Override
    public void showPersonMenu() {
        // Position -1 means no client is selected, so there is no menu to show.
        if (_adapter.getSelectedPosition() == -1)
            return;

        scrollToSelectedPosition();
        _menuForMap.showContextMenu();
    }

    protected void scrollToSelectedPosition() {
        final int position = _adapter.getSelectedPosition();
        int first = _viewList.getFirstVisiblePosition();
        int last = _viewList.getLastVisiblePosition();
        // Only scrolls when the selected row is outside the visible range, e.g. position 12 with
        // rows 3 to 9 visible; posting runs setSelection from the list's message queue rather than
        // inside the current call.
        if (position > 0 && (position < first || position > last)) {
            _viewList.post(new Runnable() {
                @Override
                public void run() {
                    _viewList.setSelection(position);
                }
            });
        }
    }

    @Override
    public void onPersonSelected(Person client) {
        // Re-selecting the current client does nothing here, which lets subclasses give a second
        // selection its own meaning.
        if (_adapter.getSelectedId() != client.id()) {
            _adapter.setSelected(client);
            scrollToSelectedPosition();
        }
    }

    @Override
    public void onViewModeChanged(BaseDualActivity.FrameMode mode) {
        if (_adapter == null) {
            return;
        }

        // Highlighting of the selected row is off when only the list frame shows (or no mode is
        // given) and on in any other mode, where the map makes the selection meaningful.
        if (mode == null || mode == BaseDualActivity.FrameMode.LEFT_FRAME) {
            _adapter.setHighlightEnable(false);
        } else {
            _adapter.setHighlightEnable(true);
        }
    }

    @Override
    public InputDataSupervisor.IAuditStorage getAuditStatisticStorage() {
        return null;
    }

    @Override
    protected boolean needOpenAfterStartVisit() {
        return false;
    }

    @Override
    protected boolean canUpdateTemporaryCoordinates(Person client) {
        return false;
    }

    protected AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            FragmentActivity act = getActivity();
            // Clicks are ignored unless the host is a list-map activity; the context menu pops up
            // only when the list alone is visible, otherwise the click just selects the row and
            // moves the map to it.
            if (act instanceof AbstractListMapActivity) {
                if (((AbstractListMapActivity) act).isOnlyListVisible())
                    v.showContextMenu();
                _adapter.setSelected(position);
                if (_mapListener != null)
                    _mapListener.onPersonSelected(_adapter.getItem(position).searchId());
            }
        }
    };
}
