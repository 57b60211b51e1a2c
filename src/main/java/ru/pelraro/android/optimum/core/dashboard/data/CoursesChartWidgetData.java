/*
 * Counts education items in the period stored for one fixed dashboard card. Items with a status
 * count as passed and the rest as not passed; getPercent derives the passed share.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;

public class CoursesChartWidgetData extends InitableImpl {

    private int _passed;
    private int _notPassed;

    @Override
    public void init(Bundle extras)
    {
        // Counters are reset so a repeated init does not add to earlier counts.
        _passed = 0;
        _notPassed = 0;
        // The period is read from the preferences of card id 5014, not from the extras.
        final DashboardCardPrefs prefs = new DashboardCardPrefs(5014);
        final DatePeriod period = DatePeriod.create(prefs.getInt(PeriodWidget.KEY_PERIOD));
        final List<EducationItem> items = EducationUtils.
                getAllEducationItems(false, true, 0, 0, period.getStart(), period.getEnd());
        for (EducationItem item : items) {
            if (item.isItemHasStatus())
                _passed++;
            else
                _notPassed++;
        }
    }

    public int getPassedCount()
    {
        return _passed;
    }

    public int getNotPassedCount()
    {
        return _notPassed;
    }

    public int getPercent()
    {
        // Example: 3 passed and 1 not passed give 3/4*100 = 75; 2 of 3 give 66.66, truncated to
        // 66. When both are zero the float division gives NaN, which the int cast turns into 0.
        return (int) ((((float)_passed / (_notPassed + _passed)) * 100.0f));
    }

    public boolean isEmpty()
    {
        return _passed == 0 && _notPassed == 0;
    }
}
