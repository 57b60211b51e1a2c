/*
 * Day variant of the client audit list, whose rows are route items for one day and agent. It
 * supplies the day data and adapter, sends the agent's route, rows, date and agent id to the map,
 * and resolves which row a context menu belongs to. A menu opened from a list row uses that row;
 * one opened for the map uses the adapter's current selection. Selecting the already selected
 * client again opens its visit view for that route.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.supervisor.adapter.ClientsAuditCommonAdapter;
import ru.pelraro.android.optimum.supervisor.adapter.ClientsAuditDayAdapter;
import ru.pelraro.android.optimum.supervisor.data.ClientsAuditCommonData;
import ru.pelraro.android.optimum.supervisor.data.ClientsAuditDayData;

public class ClientsAuditDayFragment extends ClientsAuditCommonFragment {

    public static final String KEY_DATE = "key_date";
    public static final String KEY_ATTRIBUTE = "key_attribute_day";
    /**
     * Also read by the common fragment when opening a person view, so the key value is shared by
     * both.
     */
    public static final String KEY_AGENT = "key_agent";
    public static final String KEY_IN_ROUTE = "key_in_route_day";

    /**
     * Builds the fragment with the filter bundle as its arguments, which the common fragment
     * passes to the first loader run.
     */
    public static ClientsAuditDayFragment getInstance(Bundle bundle) {
        ClientsAuditDayFragment instance = new ClientsAuditDayFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected ClientsAuditCommonData createData() {
        return new ClientsAuditDayData();
    }

    @Override
    protected ClientsAuditCommonAdapter createAdapter(Context context) {
        return new ClientsAuditDayAdapter(context);
    }

    @Override
    protected void setDataToMap() {
        ClientsAuditDayData data = (ClientsAuditDayData) _data;
        // Called only after onLoadFinished has checked _mapListener is not null.
        _mapListener.onRouteLoaded(
                data.getTorgpredRoute(), data.getList(), data.getDate(), data.getAgentId());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position;
        // A ListView means a row was long-pressed and info has its position; otherwise the menu
        // came from the map's view and the current selection is used.
        if (v instanceof ListView) {
            position = info.position;
        } else {
            position = _adapter.getSelectedPosition();
        }

        RouteItem item = getItem(position);
        if (item == null)
            return;

        _adapter.setSelected(position);
        createContextMenu(menu, item.client());
        // The multi-route visit info item from the shared menu layout is never offered in the day
        // view.
        menu.findItem(R.id.menu_action_visit_info_tps).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position;
        // Menu info is null when the menu was opened from the map's view, so the adapter's
        // selection stands in for the row.
        if (info == null) {
            position = _adapter.getSelectedPosition();
        } else {
            position = info.position;
        }

        RouteItem routeItem = getItem(position);
        if (routeItem == null)
            return false;

        Person client = routeItem.client();
        actionContextMenu(client, item.getItemId());
        // This item opens the visit view for the route of getTorgpredRoute rather than
        // getMineRoute used by the shared actions.
        if (item.getItemId() == R.id.menu_action_visit_info_one_tp) {
            openVisitView(((ClientsAuditDayData) _data).getTorgpredRoute(), client);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected Person getClient(int position) {
        RouteItem routeItem = getItem(position);
        return routeItem == null ? null : routeItem.client();
    }

    @Override
    public void searchById(int ID) {
        super.searchById(ID);
        // After filtering, the row found for the id is selected the same way the map selects one,
        // so a repeated search of the selected client opens its visit view.
        onPersonSelected(getItem(_adapter.searchPositionByID(ID)).client());
    }

    private RouteItem getItem(int position) {
        return (RouteItem) _adapter.getItem(position);
    }

    @Override
    public void onPersonSelected(Person client) {
        // A second selection of the same client, e.g. picking it again on the map, opens its visit
        // view; a new client is selected and scrolled to.
        if (_adapter.getSelectedId() == client.id()) {
            openVisitView(((ClientsAuditDayData) _data).getTorgpredRoute(), client);
        } else {
            super.onPersonSelected(client);
        }
    }

    @Override
    public void onMyLocationChanged(Location location) {
    }

    @Override
    public void updateBtnFactRequest() {
    }

}
