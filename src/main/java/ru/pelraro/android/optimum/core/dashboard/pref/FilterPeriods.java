/*
 * Lists the period choices for a filter spinner, each pairing a day count with a string resource
 * that getName resolves through the given Context. getByPeriod maps a stored day count back to a
 * constant.
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;

public enum FilterPeriods implements HeaderSpinnerAdapter.IFilterValue {

    DAY(1, R.string.menu_day_period),
    WEEK(7, R.string.menu_week_period),
    MONTH(30, R.string.menu_month_period),
    /**
     * Holds -1 rather than a positive count, so getPeriod returns -1 for this constant.
     */
    BEGINNING_MONTH(-1, R.string.menu_beginning_month_period);

    private final int _days;
    private final int _titleResId;

    private FilterPeriods(int days, int titleResId) {
        _days = days;
        _titleResId = titleResId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(_titleResId);
    }

    public int getPeriod() {
        return _days;
    }

    /**
     * Linear search over values(); the day counts are all distinct, so each constant maps back to
     * itself. For example, 7 gives WEEK and -1 gives BEGINNING_MONTH, while any other number, such
     * as 14, falls back to DAY.
     */
    public static FilterPeriods getByPeriod(int days) {
        for (FilterPeriods periods : FilterPeriods.values()) {
            if(periods._days == days) {
                return periods;
            }
        }

        return DAY;
    }
}
