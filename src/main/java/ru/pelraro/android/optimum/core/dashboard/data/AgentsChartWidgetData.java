/*
 * Counts, for today, how many team members fall into each visit bucket of an agents chart card.
 * init reads an optional role filter from the card's preferences and narrows the team list. It
 * then fetches today's results for the remaining members in one batch. Each member is classified
 * by two visit result codes and by whether today is in that member's working-day schedule. The
 * getters return the counters and derive the out-of-plan and not-in-time counts as differences, so
 * init must run first.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AgentResult;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.common.ScheduleItem;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentsChartWidgetData extends BaseWidgetData {

    /**
     * Size of the filtered team; zero makes isEmpty true and skips the per-agent pass.
     */
    private int _agentsCount;
    private int _agentsWithVisitsCount;
    private int _agentsWithVisitsByPlanCount;
    private int _agentsWithoutVisitsByPlanCount;
    private int _agentsWithVisitsInTimeByPlan;

    public AgentsChartWidgetData(int cardId, String cardType) {
        super(cardId, cardType);
    }

    @Override
    public void init(Bundle args) {
        // Reset so that a repeated init does not add to earlier totals; _agentsCount is assigned
        // from the list size below.
        _agentsWithVisitsCount = 0;
        _agentsWithVisitsByPlanCount = 0;
        _agentsWithoutVisitsByPlanCount = 0;
        _agentsWithVisitsInTimeByPlan = 0;

        // -1 is the default when the card has no role preference, and it turns the filter off.
        int agentRoleId = new DashboardCardPrefs(getCardId(), getCardType()).getInt(
                "key_agent_role_id", -1);

        List<Person> teamMembers = Persons.getTeamMembers();
        // filter agents by agent role
        if (agentRoleId != -1) {
            // Keeps only members whose attribute 521 matches the role id, removing the others in
            // place from the list returned by getTeamMembers.
            CollectionUtil.removeIf(teamMembers,
                person -> !person.checkAttribute(521, agentRoleId));
        }

        _agentsCount = teamMembers.size();
        if (_agentsCount <= 0) {
            return;
        }
        List<Integer> agentIds = new ArrayList<>();
        // getResults takes the ids as an int array and returns a map keyed by integer pairs, which
        // getResultAsInt reads below per agent and result code.
        int[] agents = new int[teamMembers.size()];
        for (int i = 0; i < teamMembers.size(); i++) {
            agentIds.add(teamMembers.get(i).id());
            agents[i] = teamMembers.get(i).id();
        }

        // The same date is passed as start and end, so only today's results are counted.
        Date now = DateUtils.nowDate();
        Map<Pair<Integer, Integer>, AgentResult> resultsMap =
                AgentResult.getResults(agents, now, now);
        for (Person agent : teamMembers) {
            boolean hasPlannedSuccessfulVisit =
                    AgentResult.getResultAsInt(resultsMap, agent.id(),
                            16000121) > 0;
            boolean hasNotPlannedSuccessfulVisit =
                    AgentResult.getResultAsInt(resultsMap, agent.id(),
                            16000122) > 0;
            boolean isWorkingDay = isWorkingDay(agent.id(), now);
            // An agent with neither code positive counts as without visits only on a working day,
            // and otherwise falls in no bucket. An agent with either code positive always counts
            // as with visits; on a working day it also counts as by plan, and as in time if code
            // 16000123 is positive.
            if (!hasPlannedSuccessfulVisit && !hasNotPlannedSuccessfulVisit) {
                if (isWorkingDay) {
                    _agentsWithoutVisitsByPlanCount++;
                }
            } else {
                _agentsWithVisitsCount++;
                if (isWorkingDay) {
                    _agentsWithVisitsByPlanCount++;
                    boolean isTimeSpent =
                            AgentResult.getResultAsInt(resultsMap, agent.id(),
                                    16000123) > 0;
                    if (isTimeSpent) {
                        _agentsWithVisitsInTimeByPlan++;
                    }
                }
            }
        }
    }

    public boolean isEmpty() {
        return _agentsCount == 0;
    }

    public int getAgentsCount() {
        return _agentsCount;
    }

    public int getAgentsWithVisitsCount() {
        return _agentsWithVisitsCount;
    }

    public int getAgentsWithVisitsByPlanCount() {
        return _agentsWithVisitsByPlanCount;
    }

    /**
     * Agents with visits on a day outside their schedule, e.g. 5 with visits of whom 3 were on
     * working days gives 2.
     */
    public int getAgentsWithVisitsOutOfPlanCount() {
        return _agentsWithVisitsCount - _agentsWithVisitsByPlanCount;
    }

    public int getAgentsWithoutVisitsByPlanCount() {
        return _agentsWithoutVisitsByPlanCount;
    }

    public int getAgentsWithVisitsInTimeByPlan() {
        return _agentsWithVisitsInTimeByPlan;
    }

    /**
     * Working-day agents with visits whose in-time result code was not positive, e.g. 3 by plan
     * with 1 in time gives 2.
     */
    public int getAgentsWithVisitsNotInTimeByPlan() {
        return _agentsWithVisitsByPlanCount - _agentsWithVisitsInTimeByPlan;
    }

    /**
     * Loads the agent's stored schedule items and compares each item's date with the given date,
     * ignoring time of day. A null collection or no match gives false, and the query runs once per
     * agent.
     */
    private boolean isWorkingDay(int agentId, Date date) {
        ArrayList<ScheduleItem> itemsList = PersistentFacade.getInstance().
                getCollection(ScheduleItem.class, DbOperations.getWorkingDays(agentId));

        if (itemsList != null) {
            for (ScheduleItem item : itemsList) {
                if (DateUtils.compareDateOnly(item.scheduleDate(), date) == 0)
                    return true;
            }
        }

        return false;
    }
}
