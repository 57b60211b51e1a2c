/*
 * Lazily created singleton that reads a day's status from a Schedule and tolerates a missing
 * schedule.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

/**
 * Reads and edits the work schedules of the supervisor's agents.
 */
public class ScheduleManager {

    /**
     * How a status set on a day spreads over the schedule.
     */
    public enum EditMode {
        SINGLE
    }

    private static ScheduleManager _instance;

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized ScheduleManager getInstance() {
        if (_instance == null)
            _instance = new ScheduleManager();
        return _instance;
    }

    private ScheduleManager() {
    }

    /**
     * The status of the day in the schedule; null without a schedule or status.
     */
    public Schedule.DayStatus getDayStatus(Schedule schedule, Date date) {
        // A day set to null and a day never set both come back as null here, since
        // Schedule.getDayStatus makes no difference between them.
        return schedule == null ? null : schedule.getDayStatus(date);
    }
}
