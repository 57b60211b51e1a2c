/*
 * Builds the visit summary for each team member over the period chosen for dashboard card 6000.
 * init turns the stored period type into dates, then hands the team to PersonDataFactory. The
 * factory is itself the QueryMapper: createData sets its query, passes itself to PersistentFacade,
 * and returns the list that handleRecord fills with one PersonData per row. PersonData holds the
 * raw counters and derives the visited total and the completion percent from them.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class TeamVisitsWidgetData extends InitableImpl {

    /**
     * Starts as an empty list and is replaced by whatever init builds, so callers see no rows
     * until init has run.
     */
    private List<PersonData> _team = new ArrayList<>();

    @Override
    public void init(Bundle extras) {
        // The period type stored for card 6000 becomes a DatePeriod, and its end is passed through
        // DateUtils.dateEnd before it goes to the query.
        DashboardCardPrefs prefs = new DashboardCardPrefs(6000);
        int dateType = prefs.getInt("period");
        DatePeriod period = DatePeriod.create(dateType);
        PersonDataFactory factory = new PersonDataFactory();
        _team = factory.createData(Persons.getTeamMembers(), period.getStart(), DateUtils.dateEnd(period.getEnd()));
    }

    public List<PersonData> getData() {
        return _team;
    }

    public int getCount() {
        // A null list counts as zero, the same way isEmpty treats it.
        return _team != null ? _team.size() : 0;
    }

    public boolean isEmpty() {
        return _team == null || _team.isEmpty();
    }

    private static class PersonDataFactory extends QueryMapper {

        private List<PersonData> _data = new ArrayList<>();
        private DbOperation _query;

        @Override
        protected DbOperation getQuery() {
            return _query;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            // If createData has not set a query, no row is mapped and false is returned.
            if (_query == null) {
                return false;
            }
            
            // Columns: id, name, last sync, profit, successful, unsuccessful, planned, unique points
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            double lastPublished = cursor.getDouble(2);
            // A stored value of zero or below means no sync time, so lastSync stays null.
            Date lastSync = null;
            if (lastPublished > 0) {
                lastSync = DateUtils.from(lastPublished);
            }
            double profitPlan = cursor.getDouble(3);
            int successful = cursor.getInt(4);
            int unsuccessful = cursor.getInt(5);
            int planned = cursor.getInt(6);
            int points = cursor.getInt(7);

            _data.add(new PersonData()
                    .setId(id)
                    .setName(name)
                    .setLastSync(lastSync)
                    .setProfit(profitPlan)
                    .setVisits(successful, unsuccessful, planned)
                    .setUniquePoints(points));

            return true;
        }

        /**
         * Collects the member ids first. An empty team skips the database and returns the empty
         * _data list, never null. _data is never cleared, so a second call on the same factory
         * would append to the first result; init creates a new factory each time.
         */
        public List<PersonData> createData(@NonNull List<Person> persons, Date start, Date end) {
            List<Integer> ids = new ArrayList<>();
            for (Person person : persons) {
                ids.add(person.id());
            }

            if (!ids.isEmpty()) {
                _query = DbOperations.getTeamSummaryInformation(ids, start, end);
                PersistentFacade.getInstance().execQuery(this);
            }
            return _data;
        }
    }

    public static class PersonData {

        private int _id, _planned, _successful, _unsuccessful, _uniquePoints;

        private String _name;

        private double _profit;

        /**
         * Kept as epoch milliseconds, or null when unknown; getLastSync builds a new Date from it
         * on every call.
         */
        private Long _lastSync;

        PersonData setId(int id) {
            _id = id;
            return this;
        }

        PersonData setName(String name) {
            _name = name;
            return this;
        }

        PersonData setLastSync(@Nullable Date lastSync) {
            _lastSync = lastSync != null ? lastSync.getTime() : null;
            return this;
        }

        PersonData setSuccessful(int value) {
            _successful = value;
            return this;
        }

        PersonData setUnsuccessful(int value) {
            _unsuccessful = value;
            return this;
        }

        PersonData setPlanned(int value) {
            _planned = value;
            return this;
        }

        PersonData setVisits(int successful, int unsuccessful, int planned) {
            setSuccessful(successful);
            setUnsuccessful(unsuccessful);
            setPlanned(planned);
            return this;
        }

        PersonData setUniquePoints(int value) {
            _uniquePoints = value;
            return this;
        }

        PersonData setProfit(double value) {
            _profit = value;
            return this;
        }

        public int getId() {
            return _id;
        }

        public String getName() {
            return _name;
        }

        @Nullable
        public Date getLastSync() {
            return _lastSync != null ? new Date(_lastSync) : null;
        }

        public int getPlanned() {
            return _planned;
        }

        public int getSuccessful() {
            return _successful;
        }

        public int getUnsuccessful() {
            return _unsuccessful;
        }

        public boolean hasVisits() {
            return _planned > 0 || _successful > 0 || _unsuccessful > 0;
        }

        public int getVisited() {
            return _successful + _unsuccessful;
        }

        /**
         * Finished visits as a share of all visits, truncated toward zero. For example, 3
         * successful, 1 unsuccessful and 4 planned give 4 of 8, so 50; 2 of 3 gives 66. With no
         * visits at all the total is 0 and the result stays 0 instead of dividing by zero.
         */
        public int getPercent() {
            int total = getVisited() + _planned;
            int res = 0;
            if (total != 0) {
                res = (int) (getVisited() * 100d / total);
            }
            return res;
        }

        public int getUniquePoints() {
            return _uniquePoints;
        }

        public double getProfit() {
            return _profit;
        }
    }
}
