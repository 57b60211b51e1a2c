/*
 * Builds the card list for the visit view dashboard from launch arguments. The constructor reads
 * client, agent, route date and a scripts flag from the Bundle and then calls init, which calls
 * createAllCards. Every card gets the same argument Bundle, so all of them see the same client,
 * agent and date.
 */
package ru.pelraro.android.optimum.core.dashboard;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardStorage;
import ru.pelraro.android.optimum.core.dashboard.card.VisitScriptsWidget;
import ru.pelraro.android.optimum.core.dashboard.card.client.ClientTotalPointPSWidget;

public class VisitViewDashboardStorage extends BaseDashboardStorage {

    private final Context _context;
    private final int _clientId;
    private final int _agentId;
    private final Date _routeDate;
    private final boolean _isVisitHasScripts;

    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_AGENT_ID = "key_agent_id";
    public static final String KEY_ROUTE_DATE = "key_route_date";
    public static final String KEY_VISIT_HAS_SCRIPTS = "key_visit_has_scripts";

    public VisitViewDashboardStorage(Context context, Bundle arguments) {
        _context = context;
        // Missing arguments or missing keys fall back to -1 for both ids.
        _clientId = arguments != null ? arguments.getInt(KEY_CLIENT_ID, -1) : -1;
        _agentId = arguments != null ? arguments.getInt(KEY_AGENT_ID, -1) : -1;
        final long utc = arguments != null ? arguments.getLong(KEY_ROUTE_DATE, -1L) : -1L;
        // Only a positive millisecond value becomes a Date; zero, negative or absent values map to
        // Invalid.Time.
        _routeDate = utc > 0 ? new Date(utc) : Invalid.Time;
        _isVisitHasScripts = arguments != null && arguments.getBoolean(KEY_VISIT_HAS_SCRIPTS);
        // init calls createAllCards, which reads these fields, so this call must stay after every
        // assignment above.
        init();
    }

    @Override
    protected List<DashboardCard> createAllCards() {
        final Bundle widgetCardArguments = new Bundle();
        // The client id goes under "key_id", while the agent id and route date reuse this class's
        // own keys.
        widgetCardArguments.putInt("key_id", _clientId);
        widgetCardArguments.putInt(KEY_AGENT_ID, _agentId);
        widgetCardArguments.putLong(KEY_ROUTE_DATE, _routeDate.getTime());

        final List<DashboardCard> cards = new ArrayList<>();
        // The scripts card comes first when the visit has scripts; the perfect store card follows
        // only when the client has one.
        if (_isVisitHasScripts)
            cards.add(new VisitScriptsWidget(_context, getType()));

        if (ClientTotalPointPSWidget.isHasPerfectStore(_clientId))
            cards.add(ClientTotalPointPSWidget.getWidget(_context,getType()));

        for (DashboardCard card : cards)
            card.setArguments(widgetCardArguments);
        return cards;
    }

    @Override
    public String getType() {
        // Matches the "VisitView" key that DashboardFactory switches on, and is passed to each
        // card as its type.
        return "VisitView";
    }
}
