/*
 * Sorts the education items in the period chosen for dashboard card 5015 into three counts for a
 * chart. Items with status Passed count as success, items with any other status count as failed,
 * and items without a status count as not passed. init resets all three counts before counting, so
 * calling it again does not add to earlier results.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.edu.EducationItem;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;

public class TestsChartWidgetData extends InitableImpl {

    private int _notPassed;
    private int _success;
    private int _failed;

    @Override
    public void init(Bundle extras) {

        _success = 0;
        _failed = 0;
        _notPassed = 0;
        DashboardCardPrefs prefs = new DashboardCardPrefs(5015);
        int dateType = prefs.getInt("period");
        DatePeriod period = DatePeriod.create(dateType);
        List<EducationItem> items =
                EducationUtils.getAllEducationItems(true, false, 0, 0,
                                                    period.getStart(), period.getEnd());

        for (EducationItem item : items) {
            if (item.isItemHasStatus()) {
                if (item.getEducStatus() == EducationItem.Status.Passed) {
                    _success++;
                } else {
                    _failed++;
                }
            } else {
                _notPassed++;
            }
        }
    }

    public int getSuccessCount() {
        return _success;
    }

    public int getFailedCount() {
        return _failed;
    }

    public int getNotPassedCount() {
        return _notPassed;
    }

    /**
     * Gives the share of items that have any status, not the share of passed items. For example, 3
     * passed, 1 failed and 4 without status give 4 / 8 * 100 = 50. When every count is zero the
     * float division yields NaN, and the int cast turns that into 0.
     */
    public int getPercent() {
        return (int) (((float) _success + _failed) / (_success + _failed + _notPassed) * 100);
    }

    public boolean isEmpty() {
        return _success == 0 && _failed == 0 && _notPassed == 0;
    }
}
