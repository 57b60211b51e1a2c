/*
 * Maps each calendar day to a status for one person. Every date goes through dateOnly on both
 * write and read, so any time within a day reaches the same entry. The days sit in a TreeMap, so
 * getDayStatuses iterates in date order. It returns the live map, so changes made through it
 * change this schedule directly.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 * Work schedule of a person (DS_Schedule): a status for each day. A day set to a null status is
 * kept, so that saving marks it deleted (see ScheduleMapper).
 */
public class Schedule {

    /**
     * Status of a day: a value of attribute 254 (working day, day off, vacation...).
     */
    public static class DayStatus implements ru.pelraro.android.optimum.common.token.IValue {
        private final int _id;
        private final String _name;

        public DayStatus(int id, String name) {
            _id = id;
            _name = name;
        }

        public int id() {
            return _id;
        }

        public String name() {
            return _name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hashCode rest on the id alone, so two statuses with the same id but
            // different names are equal.
            return o instanceof DayStatus && ((DayStatus) o)._id == _id;
        }

        @Override
        public int hashCode() {
            return _id;
        }

        @Override
        public String toString() {
            return _name;
        }
    }

    private final Person _person;
    private final Map<Date, DayStatus> _days = new TreeMap<Date, DayStatus>();

    public Schedule(Person person) {
        _person = person;
    }

    public Person getPerson() {
        return _person;
    }

    public void setDayStatus(Date date, DayStatus status) {
        // A null status is stored as an entry rather than removing the day, so the day stays in
        // getDayStatuses with a null value.
        _days.put(DateUtils.dateOnly(date), status);
    }

    /**
     * The day's status, or null when the day has none.
     */
    public DayStatus getDayStatus(Date date) {
        // Returns null both for a day never set and for a day set to null. Only containsKey on
        // getDayStatuses, with the key in its dateOnly form, tells the two apart.
        return _days.get(DateUtils.dateOnly(date));
    }

    public Map<Date, DayStatus> getDayStatuses() {
        return _days;
    }
}
