/*
 * Loads the agent's top clients for the period chosen for dashboard card 5012 and gives each
 * client the percent its profit makes of the agent's total. init runs two queries in a fixed
 * order. ProfitSummaryQuery reads the total first, and TopClientsQuery then receives that total in
 * its constructor and computes each row's share as it maps the row. Both queries use the same
 * start date and an end passed through DateUtils.dateEnd. The client list is null until init runs,
 * and isEmpty reports that as empty.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class TopClientsWidgetData extends InitableImpl {

    private List<ClientItem> _clients;

    @Override
    public void init(Bundle extras) {
        DashboardCardPrefs prefs = new DashboardCardPrefs(5012);
        int dateType = prefs.getInt("period");
        DatePeriod period = DatePeriod.create(dateType);
        int agentId = Persons.getAgentId();
        ProfitSummaryQuery profitSummaryQuery =
                new ProfitSummaryQuery(agentId, period.getStart(), DateUtils.dateEnd(period.getEnd()));
        // This must run before TopClientsQuery is built, because the total read here is fixed into
        // that query at construction.
        PersistentFacade.getInstance().execQuery(profitSummaryQuery);
        double profitSummary = profitSummaryQuery.getProfitSummary();
        TopClientsQuery query = new TopClientsQuery(agentId, profitSummary, period.getStart(), DateUtils.dateEnd(period.getEnd()));
        PersistentFacade.getInstance().execQuery(query);
        _clients = query.getClients();
    }

    public List<ClientItem> getClients() {
        return _clients;
    }

    public boolean isEmpty() {
        return _clients == null || _clients.isEmpty();
    }

    /**
     * Reads one number, the profit total, from the first column. If the query returns several rows
     * the last one wins, and with no rows the total stays 0.
     */
    private static class ProfitSummaryQuery extends QueryMapper {

        private final DbOperation query;
        private double profitSummary;

        ProfitSummaryQuery(int agentId, Date date, Date end) {
            query = DbOperations.getClientsProfitSummary(agentId, date, end);
        }

        @Override
        protected DbOperation getQuery() {
            return query;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            profitSummary = cursor.getDouble(0);
            return true;
        }

        double getProfitSummary() {
            return profitSummary;
        }
    }

    /**
     * Appends one ClientItem per row in cursor order, so the list keeps whatever order the
     * top-clients query returns.
     */
    private static class TopClientsQuery extends QueryMapper {

        private final List<ClientItem> clients;
        private final double profitSummary;
        private final DbOperation query;

        TopClientsQuery(int agentId, double profitSummary, Date start, Date end) {
            this.profitSummary = profitSummary;
            query = DbOperations.getTopClients(agentId, start, end);
            clients = new ArrayList<>();
        }

        @Override
        protected DbOperation getQuery() {
            return query;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            // Columns: id, short name, name, address, profit
            int id = cursor.getInt(0);
            String shortName = cursor.getString(1);
            String name = cursor.getString(2);
            String address = cursor.getString(3);
            double profit = cursor.getDouble(4);

            float percent = 0f;
            // With a zero total every share stays 0 instead of dividing by zero. Otherwise a
            // profit of 250 against a total of 1000 gives 25.0.
            if (profitSummary != 0L) {
                percent = (float) (profit * 100 / profitSummary);
            }

            clients.add(new ClientItem(id, shortName, name, address, profit, percent));

            return true;
        }

        List<ClientItem> getClients() {
            return clients;
        }
    }

    public static class ClientItem {
        private final int _id;
        private final String _shortName;
        private final String _name;
        private final String _address;
        private final double _profit;
        private final float _percent;

        ClientItem(int id, String shortName, String name, String address, double profit, float percent) {
            _id = id;
            _shortName = shortName;
            _name = name;
            _address = address;
            _profit = profit;
            _percent = percent;
        }

        public int getId() {
            return _id;
        }

        @NonNull
        public String getShortName() {
            return _shortName != null ? _shortName : "";
        }

        @NonNull
        public String getName() {
            return _name != null ? _name : "";
        }

        @NonNull
        public String getAddress() {
            return _address != null ? _address : "";
        }

        @NonNull
        public String getTitle() {
            // Picks the full or the short name according to the global Person.isShowFullName
            // setting; both are already null-safe.
            return Person.isShowFullName() ? getName() : getShortName();
        }

        public double getProfit() {
            return _profit;
        }

        public float getPercent() {
            return _percent;
        }

    }
}
