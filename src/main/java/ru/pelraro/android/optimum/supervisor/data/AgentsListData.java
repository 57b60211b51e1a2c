/*
 * Assembles one row of figures per team member for the supervisor's agent list: today's schedule
 * status, phone, client count and profit. Profits for all agents come from a single query run
 * before the loop by the nested ProfitsLoader, then are looked up per agent by id. Each row is an
 * AgentData, which also implements the search hooks. Document types are loaded last, so with an
 * empty team init returns early: getDocumentTypes stays null and getAgentsData gives an empty
 * list.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.ScheduleManager;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.ScheduleMapper;

public class AgentsListData extends InitableImpl {

    private List<AgentData> _agentsData;
    private List<DocumentType> _docTypes;

    @Override
    public void init(Bundle parameters) {
        List<Person> agents = Persons.getTeamMembers();
        // The list is created before the empty check so that getAgentsData returns a list, not
        // null, after init.
        _agentsData = new ArrayList<>(agents.size());
        if (agents.isEmpty())
            return;
        SparseArray<Double> profits = ProfitsLoader.getProfitsFor(agents);
        for (Person agent : agents) {
            int agentId = agent.id();
            AgentData data = new AgentData(agentId);
            data.setName(agent.name());

            // Today's date without time. It is used as both ends of the schedule lookup, which
            // makes a one-day range.
            Date date = DateUtils.dateOnly(new Date());

            ScheduleMapper.ScheduleID scheduleID = new ScheduleMapper.ScheduleID(agent.id(),
                    ScheduleListData.SCHEDULE_TYPE,
                    date,
                    date);
            Schedule schedule = PersistentFacade.getInstance().get(Schedule.class, scheduleID);
            // Today's status comes from the agent's schedule of the schedule list's type.
            data.setDayStatus(ScheduleManager.getInstance().getDayStatus(schedule, date));

            data.setPhone(agent.getPhone());

            // Points are the number of clients returned for this single agent; a null result
            // counts as zero.
            List<?> clients = Persons.getClients(Collections.singletonList(agentId), -1, -1);
            data.setPoints(clients != null ? clients.size() : 0);

            // Unboxes into a double; an agent with no profit row counts as zero profit.
            data.setProfit(profits.get(agentId, 0d));

            _agentsData.add(data);
        }

        _docTypes = PersistentFacade.getInstance().getCollection(DocumentType.class, DbOperations.getAgentActions());
    }

    public List<AgentData> getAgentsData() {
        return _agentsData;
    }

    public List<DocumentType> getDocumentTypes() {
        return _docTypes;
    }

    public static class AgentData implements ISearchable {
        private int _id;
        private String _name;
        private Schedule.DayStatus _dayStatus;
        private String _phone;
        private int _points;
        private double _profit;

        AgentData(int id) {
            _id = id;
        }

        void setName(@Nullable String name) {
            _name = name == null ? "" : name;
        }

        void setDayStatus(@Nullable Schedule.DayStatus dayStatus) {
            _dayStatus = dayStatus;
        }

        void setPhone(@Nullable String phone) {
            _phone = phone == null ? "" : phone;
        }

        void setPoints(int points) {
            _points = points;
        }

        void setProfit(double profit) {
            _profit = profit;
        }

        public int getId() {
            return _id;
        }

        @NonNull
        public String getName() {
            return _name;
        }

        public @Nullable Schedule.DayStatus getDayStatus() {
            return _dayStatus;
        }

        public @NonNull String getPhone() {
            return _phone;
        }

        public int getPoints() {
            return _points;
        }

        public double getProfit() {
            return _profit;
        }

        @Override
        public int searchId() {
            return _id;
        }

        @Override
        public String searchName() {
            return _name;
        }

        /**
         * The search comment is the day status enum name, or an empty string when there is no
         * status.
         */
        @Override
        public String searchComment() {
            return _dayStatus != null ? _dayStatus.name() : "";
        }

        @Override
        public String getSearchData() {
            // Free-text search matches the name and phone joined by one space.
            return _name + " " + _phone;
        }
    }

    /**
     * Runs the profit query through QueryMapper and collects one value per agent id. In each row,
     * column 0 is the agent id and column 1 is the profit.
     */
    private static class ProfitsLoader extends QueryMapper {
        private SparseArray<Double> _profits;
        private List<Person> _agents;

        private ProfitsLoader(List<Person> agents) {
            _agents = agents;
            // Initial capacity is sized to the team.
            _profits = new SparseArray<>(agents.size());
        }

        @Override
        protected DbOperation getQuery() {
            // Profit as of the current date for the given agents.
            return DbOperations.getAgentsProfit(_agents, new Date());
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            int agentId = c.getInt(0);
            double profit = c.getDouble(1);
            // SparseArray.append falls back to put when an id is not greater than the last one, so
            // a duplicate id replaces the earlier profit.
            _profits.append(agentId, profit);
            return true;
        }

        /**
         * Creates a loader, runs it through the facade and returns its map. Agents without a row
         * are absent from the map, which is why the caller reads profits with a default.
         */
        static SparseArray<Double> getProfitsFor(List<Person> agents) {
            ProfitsLoader loader = new ProfitsLoader(agents);
            PersistentFacade.getInstance().execQuery(loader);
            return loader._profits;
        }
    }
}
