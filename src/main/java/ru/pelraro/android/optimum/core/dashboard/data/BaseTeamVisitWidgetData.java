/*
 * Builds per-agent rows of visit, time, profit and unique point figures for team visit cards,
 * optionally headed by a total row. PersonDataFactory.createData fetches results over a date range
 * and last sync dates for all agents in two batch calls. It fills one PersonData per agent through
 * chained package-private setters and turns the time figures into per-day averages. It then sums
 * the rows into a total placed first. PersonData is a plain holder whose getters derive
 * unsuccessful, combined work time and visit count values from its fields.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.dashboard.pref.base.FilterPeriods;
import ru.pelraro.android.optimum.logic.AgentLastSync;
import ru.pelraro.android.optimum.logic.AgentResult;
import ru.pelraro.android.optimum.logic.Person;

public abstract class BaseTeamVisitWidgetData extends BaseWidgetData {

    public BaseTeamVisitWidgetData(int cardId, String cardType) {
        super(cardId, cardType);
    }

    /**
     * Setters return this so createData can build a row in one chained expression; being
     * package-private, they leave filling rows to code in this package.
     */
    public static class PersonData {
        private int _id;
        private String _name;
        private Date _lastSync;
        private double _profit;
        private int _planned;
        private int _plannedSuccessful;
        private int _notPlannedSuccessful;
        /**
         * The three time fields hold range totals when copied in, and per-day values once
         * createData has divided them.
         */
        private int _plannedVisitWorkTime;
        private int _notPlannedVisitWorkTime;
        private int _visitTravelTime;
        private int _uniquePoints;

        PersonData setId(int id) {
            _id = id;
            return this;
        }

        PersonData setName(String name) {
            _name = name;
            return this;
        }

        PersonData setLastSync(Date lastSync) {
            _lastSync = lastSync;
            return this;
        }

        PersonData setVisits(int planned, int plannedSuccessful, int notPlannedSuccessful) {
            _planned = planned;
            _plannedSuccessful = plannedSuccessful;
            _notPlannedSuccessful = notPlannedSuccessful;
            return this;
        }

        PersonData setVisitsTime(int plannedVisitWorkTime, int notPlannedVisitWorkTime, int visitTravelTime) {
            _plannedVisitWorkTime = plannedVisitWorkTime;
            _notPlannedVisitWorkTime = notPlannedVisitWorkTime;
            _visitTravelTime = visitTravelTime;
            return this;
        }

        PersonData setUniquePoints(int uniquePoints) {
            _uniquePoints = uniquePoints;
            return this;
        }

        PersonData setProfit(double profit) {
            _profit = profit;
            return this;
        }

        public int getId() {
            return _id;
        }

        public String getName() {
            return _name;
        }

        public Date getLastSync() {
            return _lastSync;
        }

        public int getPlanned() {
            return _planned;
        }

        public int getPlannedSuccessful() {
            return _plannedSuccessful;
        }

        /**
         * Planned visits minus successful planned ones, e.g. 10 planned and 7 successful gives 3.
         */
        public int getPlannedUnsuccessful() {
            return _planned - _plannedSuccessful;
        }

        public int getNotPlannedSuccessful() {
            return _notPlannedSuccessful;
        }

        public int getPlannedVisitWorkTime() {
            return _plannedVisitWorkTime;
        }

        public int getNotPlannedVisitWorkTime() {
            return _notPlannedVisitWorkTime;
        }

        /**
         * Sum of planned and unplanned work time, both per-day values once createData has run.
         */
        public int getVisitWorkTime() {
            return _plannedVisitWorkTime + _notPlannedVisitWorkTime;
        }

        public int getVisitTravelTime() {
            return _visitTravelTime;
        }

        public int getUniquePoints() {
            return _uniquePoints;
        }

        public double getProfit() {
            return _profit;
        }

        /**
         * Counts all planned visits plus successful unplanned ones, so unsuccessful unplanned
         * visits are not included.
         */
        public int getVisitsCount() {
            return _planned + _notPlannedSuccessful;
        }
    }

    public static class PersonDataFactory {
        /**
         * Holds the rows built by createData, which returns this same list object.
         */
        private List<PersonData> _list = new ArrayList<>();

        public List<PersonData> createData(List<Person> agents, Date fromDate, Date toDate,
                                           boolean addTotal, String addTotalTitle, FilterPeriods uniquePointsPeriodFilter) {
            // Ids are gathered into an array for the two batch lookups below.
            int[] personIds = new int[agents.size()];
            for (int i = 0; i < agents.size(); i++) {
                personIds[i] = agents.get(i).id();
            }

            Date lastSyncDate = null;
            // With no agents no lookup is made and no rows are added; a requested total row then
            // has zero figures and a null sync date.
            if (!agents.isEmpty()) {
                int uniquePointsAct = -1;
                // Only the three beginning-of-period filters pick a result code; any other filter
                // leaves -1, which sets unique points to 0 in each row.
                switch (uniquePointsPeriodFilter) {
                    case BEGINNING_DAY:
                        uniquePointsAct = 16000124;
                        break;
                    case BEGINNING_WEEK:
                        uniquePointsAct = 16000125;
                        break;
                    case BEGINNING_MONTH:
                        uniquePointsAct = 16000126;
                        break;
                }
                Map<Integer, Date> lastSyncDates = AgentLastSync.getLastSyncDates(personIds);
                Map<Pair<Integer, Integer>, AgentResult> resultsMap = AgentResult.getResults(personIds, fromDate, toDate);
                for (Person agent : agents) {
                    // Null when the map has no entry for the agent, and the row then carries a
                    // null sync date.
                    Date agentLastSyncDate = lastSyncDates.get(agent.id());
                    PersonData personData = new PersonData().
                            setId(agent.id()).
                            setName(agent.getFullName()).
                            setLastSync(agentLastSyncDate).
                            setProfit(AgentResult.getResult(resultsMap, agent.id(), 16000118)).
                            setVisits(
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000119),
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000121),
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000122)).
                            setVisitsTime(
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000115),
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000116),
                                    AgentResult.getResultAsInt(resultsMap, agent.id(), 16000117)).
                            setUniquePoints(uniquePointsAct != -1 ? AgentResult.getResultAsInt(resultsMap, agent.id(), uniquePointsAct) : 0);
                    _list.add(personData);
                    // Keeps the latest non-null sync date across agents for the total row; of two
                    // sync times, the later one wins.
                    if (agentLastSyncDate != null) {
                        if (lastSyncDate == null || lastSyncDate.before(agentLastSyncDate)) {
                            lastSyncDate = lastSyncDates.get(agent.id());
                        }
                    }
                }
            }
            // Both ends of the range are counted, so a single day gives 1 and a week gives 7.
            int daysBetween = DateUtils.daysBetween(fromDate, toDate) + 1;
            for (PersonData person : _list) {
                // Integer division truncates per agent, e.g. a total of 500 over 7 days becomes
                // 71. The fields are written directly because the setter replaces all three values
                // together.
                person._plannedVisitWorkTime = person._plannedVisitWorkTime / daysBetween;
                person._notPlannedVisitWorkTime = person._notPlannedVisitWorkTime / daysBetween;
                person._visitTravelTime = person._visitTravelTime / daysBetween;
            }
            if (addTotal) {
                double profit = 0;
                int planned = 0;
                int plannedSuccessful = 0;
                int notPlannedSuccessful = 0;
                int plannedVisitWorkTime = 0;
                int notPlannedVisitWorkTime = 0;
                int visitTravelTime = 0;
                int uniquePoints = 0;
                // Profit, visit counts and unique points are summed. The three time values,
                // already per-day, are averaged over the rows below.
                for (PersonData person : _list) {
                    profit += person.getProfit();
                    planned += person.getPlanned();
                    plannedSuccessful += person.getPlannedSuccessful();
                    notPlannedSuccessful += person.getNotPlannedSuccessful();
                    plannedVisitWorkTime += person.getPlannedVisitWorkTime();
                    notPlannedVisitWorkTime += person.getNotPlannedVisitWorkTime();
                    visitTravelTime += person.getVisitTravelTime();
                    uniquePoints += person.getUniquePoints();
                }
                // The guard avoids dividing by zero when there are no rows. For example, per-day
                // work times of 60, 90 and 31 sum to 181 and average to 60.
                if (!_list.isEmpty()) {
                    plannedVisitWorkTime = plannedVisitWorkTime / _list.size();
                    notPlannedVisitWorkTime = notPlannedVisitWorkTime / _list.size();
                    visitTravelTime = visitTravelTime / _list.size();
                }
                // Id -1 marks the total row, and index 0 puts it ahead of the agent rows.
                _list.add(0, new PersonData()
                        .setId(-1)
                        .setName(addTotalTitle)
                        .setLastSync(lastSyncDate)
                        .setProfit(profit)
                        .setVisits(planned, plannedSuccessful, notPlannedSuccessful)
                        .setVisitsTime(plannedVisitWorkTime, notPlannedVisitWorkTime, visitTravelTime)
                        .setUniquePoints(uniquePoints));
            }
            return _list;
        }
    }
}
