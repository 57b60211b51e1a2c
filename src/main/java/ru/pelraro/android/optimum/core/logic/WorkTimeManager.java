/*
 * Keeps today's work-time window as two absolute millisecond timestamps, computed when the
 * database finishes loading. The window comes from an agent attribute of the form HH:MM-HH:MM. It
 * is set only when today is one of the agent's scheduled working days and the attribute matches.
 * Zero in either bound means there is no window, so isWorkTime returns false and both getters
 * return 0. One shared instance is obtained through getInstance.
 */
package ru.pelraro.android.optimum.core.logic;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.common.ScheduleItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class WorkTimeManager  implements IDatabaseLoadedListener {
    private static WorkTimeManager _instance;
    /**
     * Needs exactly two digits per field from the start of the string; anything after the end
     * minutes is ignored, so "08:30-17:00 lunch" matches.
     */
    private Pattern _pattern = Pattern.compile("^(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2}).*$");

    /**
     * 0 marks a bound that has not been set.
     */
    private long _begin = 0;
    private long _end = 0;

    /**
     * Both fit in int; the largest offset the two-digit pattern allows, 99 hours, is 356400000.
     */
    private static final int HOUR = 1000 * 60 * 60;
    private static final int MINUTE = 1000 * 60;

    private WorkTimeManager() {

    }

    public static WorkTimeManager getInstance() {
        if (_instance == null) {
            _instance = new WorkTimeManager();
        }

        return _instance;
    }

    @Override
    public void OnDatabaseLoaded(SQLiteDatabase database) {
        if (database == null) {
            return;
        }

        Date now = DateUtils.nowDate();
        // agent attribute holding the work time range
        String attributeValue = Persons.getAgentAttributeString(Attributes.ID.ATTR_SYNC_PERIOD_PARAM);
        if (!isWorkingDay(now) || attributeValue == null) {
            return;
        }

        Matcher matcher = _pattern.matcher(attributeValue.trim());
        if (!matcher.find()) {
            return;
        }

        //pattern for group starts with 1 - whole string
        int beginHour = Convert.toInteger(matcher.group(1));
        int beginMin = Convert.toInteger(matcher.group(2));
        int endHour = Convert.toInteger(matcher.group(3));
        int endMin = Convert.toInteger(matcher.group(4));

        // The offsets are added to midnight of the current day: nowDate has no time of day.
        long time = now.getTime();
        // Example: "09:00-18:30" gives begin = midnight + 32400000 and end = midnight + 18*3600000
        // + 30*60000 = midnight + 66600000.
        _begin = time + (beginHour * HOUR + beginMin * MINUTE);
        _end = time + (endHour * HOUR + endMin * MINUTE);
    }

    public boolean isWorkTime(Date date) {
        if (date == null || _begin == 0 || _end == 0)
            return false;

        long time = date.getTime();
        // Both bounds are inclusive.
        return time >= _begin && time <= _end;
    }

    public long getEndTime() {
        if (_begin == 0 || _end == 0)
            return 0;

        return _end;
    }

    public long getBeginTime() {
        if (_begin == 0 || _end == 0)
            return 0;

        return _begin;
    }

    /**
     * True only when some schedule item falls on the same calendar day, with time of day ignored;
     * a null collection counts as not a working day.
     */
    private boolean isWorkingDay(Date date) {
        ArrayList<ScheduleItem> items = PersistentFacade.getInstance().getCollection(ScheduleItem.class,
                DbOperations.getWorkingDays(Persons.getAgentId()));

        if (items != null) {
            for (ScheduleItem item : items) {
                if (DateUtils.compareDateOnly(item.scheduleDate(), date) == 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
