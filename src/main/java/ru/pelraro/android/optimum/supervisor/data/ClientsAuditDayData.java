/*
 * Lists one agent's route points for a chosen day as RouteItem entries paired with visits, for a
 * supervisor audit. init reads the date, agent, attribute filter and own-route flag from the
 * bundle, filters the route points, sorts the result and refreshes coordinates for every client on
 * the route. getDate and getAgentId return the values init resolved.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;

public class ClientsAuditDayData extends ClientsAuditCommonData {

    private ArrayList<RouteItem> _list;
    private Date _date;
    private int _agentId;

    @Override
    public void init(Bundle parameters) {
        long dateLong = parameters.getLong("key_date", -1);
        // A missing or non-positive "key_date" falls back to now.
        _date = dateLong > 0 ? new Date(dateLong) : new Date();
        _agentId = parameters.getInt("key_agent", -1);
        boolean inMineRoute = parameters.getBoolean("key_in_route_day");
        final ExpandableFilter.Value filterValue =
                (ExpandableFilter.Value) parameters.getSerializable("key_attribute_day");
        final int attrId = filterValue != null ? filterValue.firstId() : -1;
        final int valueId = filterValue != null ? filterValue.secondId() : -1;

        _list = new ArrayList<>();
        final Route route = Routes.getRouteAtDate(_date, _agentId);
        // With no route for that day the list stays empty and the coordinate refresh is skipped.
        if (route == null)
            return;
        final Route routeMine = getMineRoute();
        List<Person> clients = new ArrayList<>();
        for (RoutePoint point : route.getPoints()) {
            Person client = point.getClient();
            // Every client is collected before filtering, so coordinates refresh even for points
            // left out of the list.
            clients.add(client);
            // A point is dropped if it fails the attribute filter, or if the flag is set and the
            // current agent's own route for today does not contain this client.
            if (!client.checkAttribute(attrId, valueId) || (inMineRoute && !routeMine.getPoints().isExists(client)))
                continue;
            Visit visit = Routes.visitFor(_agentId, client.id(), _date);
            RouteItem routeItem = new RouteItem(point, visit);
            _list.add(routeItem);
        }
        // The order comes from RouteItem's natural ordering.
        Collections.sort(_list);

        updateCoordinatesCache(clients);
    }

    /**
     * Fetches the route again rather than reusing the one loaded in init.
     */
    public Route getTorgpredRoute() {
        return Routes.getRouteAtDate(_date, _agentId);
    }

    @Override
    public ArrayList<RouteItem> getList() {
        return _list;
    }

    public Date getDate() {
        return _date;
    }

    public int getAgentId() {
        return _agentId;
    }

}
