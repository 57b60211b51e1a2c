/*
 * Lists the date-range choices offered in a filter spinner and turns each into a DatePeriod. Every
 * constant carries an id, a day count and a string resource for its label. findById resolves an id
 * back to a constant, and the static getDatePeriod combines that lookup with building the period.
 * Plain constants derive their range from the day count, while the three "beginning" constants
 * override getDatePeriod and compute a start from the current moment themselves.
 */
package ru.pelraro.android.optimum.core.dashboard.pref.base;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;

public enum FilterPeriods implements HeaderSpinnerAdapter.IFilterValue {
    DAY(1, 1, R.string.menu_day_period),
    WEEK(7, 7, R.string.menu_week_period),
    MONTH(30, 30, R.string.menu_month_period),
    /**
     * Ids of the overriding constants are negative so they never clash with the day-count ids
     * above; their day count of -1 is never read, because their own getDatePeriod does not use it.
     */
    BEGINNING_MONTH(-30, -1, R.string.menu_beginning_month_period) {
        @Override
        public DatePeriod getDatePeriod() {
            Date now = DateUtils.nowDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            // Only the day of month changes, so the start keeps the current time of day, e.g.
            // 14:35 on the 18th gives a start of 14:35 on the 1st as passed to createSetEndTime.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            return DatePeriod.createSetEndTime(cal.getTime(), now);
        }
    },
    BEGINNING_DAY(-1, -1, R.string.menu_beginning_day_period){
        @Override
        public DatePeriod getDatePeriod() {
            Date now = DateUtils.nowDate();
            return DatePeriod.createSetEndTime(now, now);
        }
    },
    BEGINNING_WEEK(-7, -1, R.string.menu_beginning_week_period){
        @Override
        public DatePeriod getDatePeriod() {
            Date now = DateUtils.nowDate();
            Calendar cal = Calendar.getInstance();
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            cal.setTime(now);
            // Moves to Monday of the current calendar week, with weeks taken to start on Monday
            // whatever the locale, so the start never lies after now.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            return DatePeriod.createSetEndTime(cal.getTime(), now);
        }
    };

    private final int _periodId;
    private final int _titleResId;
    private final int _days;

    FilterPeriods(final int periodId, final int days, final int titleResId) {
        _periodId = periodId;
        _days = days;
        _titleResId = titleResId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_titleResId);
    }

    public int getId() {
        return _periodId;
    }

    public static FilterPeriods findById(final int id) {
        for (FilterPeriods period : FilterPeriods.values()) {
            if (period._periodId == id)
                return period;
        }
        // Unknown ids fall back to DAY, so for example a stored id of 14 yields the one-day period
        // instead of failing.
        return DAY;
    }

    public static DatePeriod getDatePeriod(int periodType) {
        FilterPeriods selectedPeriod = FilterPeriods.findById(periodType);
        return selectedPeriod.getDatePeriod();
    }

    public DatePeriod getDatePeriod() {
        // Builds a period from the day count and passes its bounds through createSetEndTime, the
        // same factory the overriding constants use, so every constant's result comes from it.
        DatePeriod p = DatePeriod.create(_days);
        return DatePeriod.createSetEndTime(p.getStart(), p.getEnd());
    }

}
