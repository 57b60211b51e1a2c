/*
 * Shows the agent's clients as a list and turns taps and menu picks into actions on them: opening
 * a client card, adding a client, adding a client to the route, saving GPS coordinates, creating
 * documents or events, sending e-mail and opening perfect store reports. ClientsListData is loaded
 * through the base ProgressFragment's loader. onLoadFinished hands its list, route and provider to
 * ClientsListAdapter, which the list view and every position lookup read from. Actions that open
 * other screens or dialogs pass a request code, and onActivityResult uses it to reload the list or
 * finish the GPS save. The fragment is retained, so the data and adapter outlive a recreated view.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.data.ClientsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.ClientsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.reports.perfectstore.PerfectStoreReportUtils;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Client list.
 */
public class ClientsListFragment extends ProgressFragment {

    /**
     * Argument key for the list position of the client whose GPS coordinates are to be saved; it
     * travels through the confirm dialog and comes back to onActivityResult.
     */
    public static final String KEY_CLIENT_POSITION = "client_position";

    public static final String KEY_DOCUMENT_TYPE = "key_document_type";
    public static final String KEY_SELECTED_PERSON = "key_selected_person";
    public final static String KEY_ATTRIBUTE_VALUE = "key_attribute_value";
    public final static String KEY_ATTRIBUTE = "key_attribute";

    private ClientsListAdapter _adapter;
    private ListView _viewList;

    /**
     * The request codes are distinct so onActivityResult can tell which screen or dialog answered;
     * REQUEST_VIEW_CLIENT reloads on any result, and the others act only on RESULT_OK.
     */
    private static final int REQUEST_NEW_CLIENT = 1;
    private static final int REQUEST_VIEW_CLIENT = 100;
    private static final int REQUEST_CONFIRM_GPS = 1001;
    private static final int REQUEST_DETERMINE_GPS = 1002;

    /**
     * Created once per retained instance in onActivityCreated and null before that, which is why
     * onPrepareOptionsMenu checks it before use.
     */
    private ClientsListData _data;

    public static ProgressFragment getInstance(Bundle arguments) {
        ProgressFragment fragment = new ClientsListFragment();
        fragment.setArguments(arguments);
        
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is looked up in the base view after setContentView has put the list layout into
        // it, so these steps must stay in this order.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        setContentView(inflater, R.layout.fragment_list_only);

        _viewList = (ListView) v.findViewById(android.R.id.list);
        setEmptyViewFor(_viewList);
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Retaining keeps _data and _adapter across a configuration change; the null check below
        // then skips a second load, and the existing adapter is only attached to the new ListView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        
        registerForContextMenu(_viewList);

        // init related loader, etc
        initLoader(getArguments());

        // Only the first creation builds the data and adapter and starts loading; initLoader above
        // runs every time, so the loader is set up again after a recreate.
        if (_data == null) {
            _data = createData();
            _adapter = new ClientsListAdapter(getActivity());

            startLoader(getArguments());
        }

        _viewList.setAdapter(_adapter);
        _viewList.setOnItemClickListener(_listener);
    }
    
    @Override
    public void onDestroy() {
        if (_adapter != null) {
            _adapter.onDestroy();
        }
        
        super.onDestroy();
    }

    /**
     * Subclasses may override this to supply another ClientsListData for the same screen.
     */
    protected ClientsListData createData() {
        return new ClientsListData();
    }

    @Override
    public void onLoadFinished() {
        // Invalidating the options menu makes onPrepareOptionsMenu run again now that the data is
        // initialized, so the add-client button can appear.
        _adapter.setData(_data.getList(), _data.getRoute(), _data.getProvider());

        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_clients_list, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The add button stays hidden until loading has finished; after that it needs both the
        // agent's can-create-client attribute and a list that is not read-only.
        if (_data == null || !_data.isInitialized()) {
            menu.findItem(R.id.action_add_client).setVisible(false);
        } else {
            boolean showBtn = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CAN_CREATE_CLIENT);
            menu.findItem(R.id.action_add_client).setVisible(showBtn && !_data.isReadOnly());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_add_client) {
            // The intent is limited to this app's package, so only its own client screen answers;
            // the REQUEST_NEW_CLIENT result triggers a reload.
            Intent intent = new Intent("cdc.intent.action.CLIENT_VIEW");
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, REQUEST_NEW_CLIENT);
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The clicked row is resolved through the adapter and then fetched again by id from
        // Persons; if either lookup gives null, this method adds no items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Person selectedClient = getItem(info.position);

        if (selectedClient == null) {
            return;
        }

        Person client = Persons.getClient(selectedClient.id());

        if (client == null) {
            return;
        }

        // In read-only mode this method inflates no items, so only the read-only-day toast below
        // can appear.
        if (!_data.isReadOnly()) {

            ClientContext clientContext = _data.getClientContext(client);

            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.context_clients_list, menu);

            MenuItem addRouteItem = menu.findItem(R.id.add_to_route);
            addRouteItem.setVisible(_data.isUnplannedVisitsEnabled());
            // Adding to the route is offered only when unplanned visits are enabled, and it is
            // disabled for a client who is already a point on the route's date.
            addRouteItem.setEnabled(!Routes.isPointInRouteDate(_data.getRoute(),
                    client));

            // The document items show only when the client context allows that document type;
            // createDocument below is called with the same type numbers.
            menu.findItem(R.id.create_preorder).setVisible(
                    _data.isDocumentAvailable(clientContext,
                            15));
            menu.findItem(R.id.create_contract).setVisible(
                    _data.isDocumentAvailable(clientContext,
                            673));
            menu.findItem(R.id.create_event).setVisible(
                    _data.canCreateEvent(clientContext));
            menu.findItem(R.id.save_gps_coords).setVisible(
                    _data.isGPSFixCommandEnabled(client));

            // The client card's menu is inflated into the same context menu after the list's own
            // items, which adds the e-mail and perfect store report entries.
            menuInflater.inflate(R.menu.menu_client_view, menu);
            menu.findItem(R.id.action_send_email).setVisible(
                    _data.isEmailVisible());

            // The report items are only switched on here; without perfect store support they keep
            // whatever visibility the menu resource gives them.
            if (clientContext.isPerfectStoreSupported()) {
                menu.findItem(R.id.action_goto_report_ps_total).setVisible(true);
                menu.findItem(R.id.action_goto_report_ps_detailed).setVisible(true);
            }

        }

        // checkday
        if (DayManager.getInstance().isReadOnly()) {
            Toaster.showLongToast(this.getContext(), R.string.toast_add_point_reopen_day);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is looked up again by the position captured when the menu opened; if the lookup
        // gives null, the selection is left unhandled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        Person selected = getItem(info.position);
        if (selected == null) {
            return false;
        }

        final int id = item.getItemId();
        if (id == R.id.add_to_route) {
            try {
                // The code treats a BusinessLogicException as the unplanned visit limit being
                // exceeded and shows an alert; on success the list is reloaded with the current
                // filter so the route change shows.
                _data.addPersonToVisit(selected);
                startLoader(getFilterBundle());
            } catch (BusinessLogicException e) {
                Logger.debug("ClientsListFragment",
                        "Amount of unplanned visits exceeds the limit.");
                openAlertDialog(R.string.unplanned_visit_exceed_exception);
            }
            return true;
        } else if (id == R.id.save_gps_coords) {
            Bundle args = new Bundle();

            // When coordinates are available the user confirms first, and the row position goes
            // into the dialog arguments so onActivityResult can find the client; otherwise a
            // one-button notice is shown, and onActivityResult does nothing with its result.
            if (TempCoords.isGPSSavingAvailable()) {
                args.putString("message", getString(R.string.msg_confirm_save_temp_gps, selected.name()));
                args.putInt(KEY_CLIENT_POSITION, info.position);

                DialogsFragment.twoButtonDialog(this, REQUEST_CONFIRM_GPS, args);
            } else { // means that there is no coordinates to save - let's tell this to the sealer

                args.putString("message",
                        getString(R.string.cannot_determine_gps_coords, selected.name()));

                DialogsFragment.oneButtonDialog(this, REQUEST_DETERMINE_GPS, args);
            }
            return true;
        } else if (id == R.id.create_preorder) {
            createDocument(selected, 15);
            return true;
        } else if (id == R.id.create_contract) {
            createDocument(selected, 673);
            return true;
        } else if (id == R.id.create_event) {
            openEvent(selected);
            return true;
        } else if (id == R.id.action_send_email) {
            // The client id goes into a nested bundle under KEY_BUNDLE, the same layout the other
            // screens here are started with.
            Intent intent = new Intent(getContext(), SendEmailActivity.class);
            Bundle args = new Bundle();
            args.putInt("key_client_id", selected.id());
            intent.putExtra("KEY_BUNDLE", args);

            startActivity(intent);

            return true;
        } else if (id == R.id.action_goto_report_ps_total) {
            PerfectStoreReportUtils.gotoReport(getActivity(), Attributes.Value.REPORT_PERFECT_STORE_TOTAL, selected.id());
            return true;

        } else if (id == R.id.action_goto_report_ps_detailed) {
            PerfectStoreReportUtils.gotoReport(getActivity(), Attributes.Value.REPORT_PERFECT_STORE_DETAIL, selected.id());
            return true;

        }

        return super.onContextItemSelected(item);
    }

    /**
     * A tap opens the client card for viewing and passes the list's read-only flag along; when the
     * card returns, onActivityResult reloads the list.
     */
    AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
        	Person client = _adapter.getItem(position);
        	
            Bundle args = new Bundle();
	        args.putInt("key_dictid", 2);
	        args.putInt("key_id", client.id());
	        args.putBoolean("key_readonly", _data.isReadOnly());
	        
	        final Intent intent = new Intent("cdc.intent.action.CLIENT_VIEW");
	        intent.setPackage(getActivity().getPackageName());
	        intent.putExtra("KEY_BUNDLE", args);
	        intent.putExtra("KEY_SUBTITLE", client.name());
	        startActivityForResult(intent, REQUEST_VIEW_CLIENT);
	        
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from a client card reloads whatever the result code; the remaining requests
        // need RESULT_OK.
        if (requestCode == REQUEST_VIEW_CLIENT) {
            startLoader(getFilterBundle());
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CONFIRM_GPS:
                // The dialog's result Intent is expected to carry the original arguments under
                // KEY_BUNDLE; the stored position is mapped back to a client through the adapter,
                // and a toast reports whether TempCoords saved the coordinates.
                Bundle extras = data.getBundleExtra("KEY_BUNDLE");
                int clientPosition = extras.getInt(KEY_CLIENT_POSITION);
                Person clientData = getItem(clientPosition);

                if (TempCoords.saveGPSCoordsForPerson(clientData)) {
                    Toaster.showLongToast(getActivity(), R.string.gps_coords_ok);
                } else {
                    Toaster.showLongToast(getActivity(), R.string.gps_coords_error);
                }

                break;

            case REQUEST_NEW_CLIENT:
                // After the new-client screen the list is reloaded with the current filter.
                startLoader(getFilterBundle());

            default:
                break;
        }
    }

    /**
     * Both search methods filter through the adapter, so they can only be called after
     * onActivityCreated has created it.
     */
    public void searchQuery(String query) {
        _adapter.filterByQuery(query);
    }

    public void searchById(int personId) {
        _adapter.filterById(personId);
    }

    private void createDocument(Person selected, int documentType) {
        // The host activity must be a BaseActivity, since it is cast to one for DocumentRunner.
        DocumentRunner.create((BaseActivity) getActivity(), selected.id(), documentType,
                Documents.alwaysCreateRecommended());
    }

    private void openEvent(Person selected) {
        Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
        intent.setPackage(getActivity().getPackageName());
        Bundle args = new Bundle();
        args.putInt("KEY_CREATE_CLIENT_ID", selected.id());
        intent.putExtra("KEY_BUNDLE", args);
        intent.putExtra("KEY_SUBTITLE", selected.name());
        startActivity(intent);
    }

    private void openAlertDialog(int stringRes) {
        Bundle args = new Bundle();
        args.putInt("message_resid", stringRes);

        // Request code 0 matches none of the codes handled in onActivityResult, so the alert's
        // result is ignored.
        DialogsFragment.oneButtonDialog(this, 0, args);
    }
    
    /**
     * Every position lookup in this fragment goes through here to the adapter.
     */
    private Person getItem(int position) {
        return _adapter.getItem(position);
    }
}
