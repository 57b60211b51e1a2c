/*
 * Builds the list of dashboard cards for one agent. The info and evaluation cards are always
 * included. The visits, documents and events cards are added only when TabsManager reports the
 * Routes, Documents or Events tab visible. Each card then gets its own argument Bundle, filled by
 * AgentViewActivity.updateBundle with the card id and the agent id. The list is built once in the
 * constructor and returned on every getCards call.
 */
package ru.pelraro.android.optimum.supervisor.dashboard;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.dashboard.IDashboardStorage;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.supervisor.AgentViewActivity;
import ru.pelraro.android.optimum.supervisor.dashboard.card.AgentDocumentsWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.card.AgentEvaluationWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.card.AgentEventsWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.card.AgentInfoWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.card.AgentVisitsWidget;

public class AgentDashboardStorage implements IDashboardStorage
{
    private Context _context;
    private List<DashboardCard> _cards;
    private int _agentId;

    public AgentDashboardStorage(Context context, int agentId)
    {
        _context = context;
        _agentId = agentId;
        // _agentId is assigned first because createCards reads it when it fills each card's
        // arguments.
        _cards = createCards();
    }

    @Override
    public List<DashboardCard> getCards()
    {
        // Returns the list built by the constructor rather than a copy, so callers share the same
        // card objects.
        return _cards;
    }

    private List<DashboardCard> createCards()
    {
        List<DashboardCard> cards = new ArrayList<>();
        cards.add(new AgentInfoWidget(_context));
        cards.add(new AgentEvaluationWidget(_context));

        // The order of the add calls sets the card order: with Routes and Events visible and
        // Documents hidden, the list is info, evaluation, visits, events.
        TabsManager tabsManager = Services.getTabsManager();

        if (tabsManager.isTabVisible(TabType.Routes))
            cards.add(new AgentVisitsWidget(_context));
        if (tabsManager.isTabVisible(TabType.Documents))
            cards.add(new AgentDocumentsWidget(_context));
        if (tabsManager.isTabVisible(TabType.Events))
            cards.add(new AgentEventsWidget(_context));

        for (DashboardCard card : cards)
        {
            // Each card gets a new Bundle, so no two cards share an arguments object.
            Bundle arguments = new Bundle();
            AgentViewActivity.updateBundle(arguments, card.getId(), _agentId);
            card.setArguments(arguments);
        }

        return cards;
    }
}
