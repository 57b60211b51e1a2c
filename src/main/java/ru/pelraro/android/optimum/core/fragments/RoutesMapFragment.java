/*
 * A map of the clients on one route, fed by the list fragment through onRouteLoaded. That call
 * stores the route, date and agent, indexes the RouteItems by client id, and passes the clients to
 * onPersonsLoaded, which places the markers. Marker icons and visits are then looked up in that
 * index. The options menu shows or hides the planned and passed route lines, and keeps its route
 * items hidden until the map has loaded. Clustering and the panel are both turned off.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.map.PersonItem;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.Visit;

public class RoutesMapFragment extends CommonMapFragment {

    /**
     * Route items keyed by client id; null until the first onRouteLoaded.
     */
    private SparseArray<RouteItem> _routeItems;

    private Route _route;
    private Date _date;
    private int _agentId;

    public static RoutesMapFragment getInstance(Bundle args) {
        final RoutesMapFragment f = new RoutesMapFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addOnMapReadyCallback(new BaseMapFragment.OnMapReadyCallback() {
            @Override
            public boolean onMapReady() {
                //Request to refresh menu items
                getActivity().invalidateOptionsMenu();
                return true;
            }
        });
    }

    @Override
    protected PolylineOptions generateRealRoute() {
        // The passed route is built from the date and agent of the last loaded route.
        return createRealRoute(_date, _agentId);
    }

    @Override
    protected PersonItem getRouteClusterItem(int position, Person client) {
        return addClusterItem(client, generateRouteMarkerIcon(position, client, _routeItems.get(client.id())));
    }

    @Override
    protected Visit getVisit(Person client) {
        RouteItem ri = _routeItems.get(client.id());
        // Null when the client has no route item or its item has no visit.
        return ri != null ? ri.getVisit() : null;
    }

    @Override
    protected Collection<Integer> getSelectedAgents() {
        // Only the route's own agent counts as selected.
        return Collections.singletonList(_route.getAgentId());
    }

    @Override
    public void onRouteLoaded(final Route route,
                              final ArrayList<RouteItem> items,
                              final Date date,
                              final int agent) {
        _route = route;
        _date = date;
        _agentId = agent;

        _routeItems = new SparseArray<>();
        ArrayList<Person> personList = new ArrayList<>();
        for (RouteItem item : items) {
            personList.add(item.client());
            // append acts like put when the key is not above all existing keys, so if two items
            // share a client id the later one replaces the earlier.
            _routeItems.append(item.client().id(), item);
        }

        onPersonsLoaded(personList);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_routes_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // These findItem calls need menu_routes_map, inflated in onCreateOptionsMenu, or they
        // return null.
        if (!isMapLoaded()) {
            menu.findItem(R.id.action_routes).setVisible(false);
            menu.findItem(R.id.action_planned_route).setVisible(false);
            menu.findItem(R.id.action_passed_route).setVisible(false);
        } else {
            final FragmentActivity activity = getActivity();
            if (activity instanceof AbstractListMapActivity) {
                final MenuItem item = menu.findItem(R.id.action_routes);
                // The routes action is offered only while the map is shown next to the list.
                item.setVisible(!((AbstractListMapActivity) activity).isOnlyListVisible());
            }
            final MenuItem planRouteItem = menu.findItem(R.id.action_planned_route);
            planRouteItem.setChecked(isPlanRouteVisible());
            final MenuItem passedRouteItem = menu.findItem(R.id.action_passed_route);
            passedRouteItem.setChecked(isPassedRouteVisible());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_planned_route) {
            // Android does not toggle checkable menu items by itself, so the new state is read
            // from the old one and set here.
            final boolean visible = !item.isChecked();
            item.setChecked(visible);
            setPlanRouteVisibility(visible);
            return true;
        } else if (id == R.id.action_passed_route) {
            final boolean visible = !item.isChecked();
            item.setChecked(visible);
            setPassedRouteVisibility(visible);
            // Because isPanelVisible returns false in this class, this call passes false for the
            // track player controls.
            showTrackPlayerControls(isPanelVisible());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isClusterEnabled() {
        return false;
    }

    @Override
    protected boolean isPanelVisible() {
        return false;
    }
}
