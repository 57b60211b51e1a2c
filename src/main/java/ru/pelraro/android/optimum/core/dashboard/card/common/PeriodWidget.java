/*
 * Specialises the filter header to a time period stored per card. The chosen period is kept in the
 * card's preferences under KEY_PERIOD. It is read to preselect the spinner and rewritten when the
 * user picks another period, after which the card reloads.
 */
package ru.pelraro.android.optimum.core.dashboard.card.common;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;
import ru.pelraro.android.optimum.core.dashboard.pref.FilterPeriods;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

abstract public class PeriodWidget extends FilterWidget {

    public PeriodWidget(Context context)
    {
        super(context);
    }

    public static final String KEY_PERIOD = "period";

    protected ArrayList<HeaderSpinnerAdapter.IFilterValue> getFilterValues()
    {
        // List order sets the spinner positions: 0 is day, 1 is week, 2 is month.
        ArrayList<HeaderSpinnerAdapter.IFilterValue> filtervalues = new ArrayList<>();
        filtervalues.add(FilterPeriods.DAY);
        filtervalues.add(FilterPeriods.WEEK);
        filtervalues.add(FilterPeriods.MONTH);

        return filtervalues;
    }

    protected HeaderSpinnerAdapter.IFilterValue getDefaultFilterValue()
    {
        // Preferences are keyed by this card's id, so each card keeps its own period.
        DashboardCardPrefs prefs = new DashboardCardPrefs(getId());
        int period = prefs.getInt(KEY_PERIOD);
        return FilterPeriods.getByPeriod(period);
    }

    protected void onFilterChanged(HeaderSpinnerAdapter.IFilterValue value)
    {
        if (!(value instanceof FilterPeriods))
            return;

        final int period = ((FilterPeriods)value).getPeriod();
        DashboardCardPrefs prefs = new DashboardCardPrefs(getId());
        // A selection that reports the period already stored, such as one repeating the default,
        // saves nothing and causes no reload.
        if (prefs.getInt(KEY_PERIOD) == period)
            return;

        // Saved before reload so the reloaded data reads the new period.
        prefs.setInt(KEY_PERIOD, period);
        prefs.save();

        // reloads fragment in order to reflect filter change
        reload();
    }
}
