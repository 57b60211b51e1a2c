/*
 * Counts the current agent's visits for today for a route chart card. init reads three result
 * codes for today from the agent's stored results. It then walks today's route and adds each point
 * whose visit has state 7 to the successful counts, split by whether the point was created on the
 * device. The getters derive unsuccessful and total counts from the stored fields.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.Date;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.AgentResult;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;

public class RouteChartWidgetData extends BaseWidgetData {

    private int _planned;
    private int _notPlannedSuccessful;
    private int _plannedSuccessful;
    private boolean _isEmpty;

    public RouteChartWidgetData(int cardId, String cardType) {
        super(cardId, cardType);
    }

    @Override
    public void init(Bundle args) {
        // Reset so a repeated init starts from zero.
        _planned = 0;
        _notPlannedSuccessful = 0;
        _plannedSuccessful = 0;

        Date sendToDate = DateUtils.nowDate();
        int agentId = Persons.getAgentId();

        // Single-agent form of getResults, keyed by result code; passing the same date twice
        // limits it to today.
        Map<Integer, AgentResult> resultsMap =
                AgentResult.getResults(agentId, sendToDate, sendToDate);
        _planned = AgentResult.getResultAsInt(resultsMap,
                16000119);
        _plannedSuccessful = AgentResult.getResultAsInt(resultsMap,
                16000121);
        _notPlannedSuccessful = AgentResult.getResultAsInt(resultsMap,
                16000122);

        Route route = Routes.getRouteAtDate(sendToDate, agentId);
        if (route != null) {
            _isEmpty = false;
            for (RoutePoint point : route.getPoints()) {
                Visit visit = Routes.visitFor(agentId, point.getClient().id(), route.getDate());
                if (visit != null && visit.getState() == 7) {
                    // Points created on the device count as unplanned successes, and the others as
                    // planned successes.
                    if (point.isPdaCreated()) {
                        _notPlannedSuccessful++;
                    } else {
                        _plannedSuccessful++;
                    }
                }
            }
        }

        // Replaces the value set in the route branch: the card is empty only when the planned and
        // unplanned success counts are both zero, whether or not a route exists.
        _isEmpty = _planned == 0 && _notPlannedSuccessful == 0;
    }

    public int getPlanned() {
        return _planned;
    }

    public int getNotPlannedSuccessful() {
        return _notPlannedSuccessful;
    }

    public int getPlannedSuccessful() {
        return _plannedSuccessful;
    }

    /**
     * Planned visits minus planned successes, e.g. 8 planned and 5 successful gives 3.
     */
    public int getUnsuccessful() {
        return _planned - _plannedSuccessful;
    }

    public boolean isEmpty() {
        return _isEmpty;
    }

    /**
     * Planned visits plus unplanned successes, e.g. 8 and 2 give 10.
     */
    public int getAll() {
        return _planned + _notPlannedSuccessful;
    }
}
