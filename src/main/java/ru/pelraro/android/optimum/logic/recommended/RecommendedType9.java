/*
 * Computes recommendations for merchandising-based items from their average daily consumption
 * since the purchase before last. That average is multiplied by the days since the last purchase
 * or visit and by the base coefficient, and stock is subtracted. The item text holds two
 * '#'-separated dates, which TimeIntervals parses into day counts. When daysToNextVisit has set a
 * positive value, that value replaces the day count from the last date. Subclasses reuse the
 * parsing and override the two-argument doCalculation.
 */
package ru.pelraro.android.optimum.logic.recommended;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

class RecommendedType9 extends MerchandisingBasedRecommendedAmounts {

    /**
     * Day counts derived from an item's '#'-separated text, where the first part is the last date
     * and the second is the one before it.
     */
    static class TimeIntervals {
        /**
         * Days from the earlier date to today, used as the averaging period.
         */
        final int days;
        final int daysFirst;
        final int timeInterval; // days[d-1, now]
        final int betweenInterval;   // days[d-1, d-2]

        /**
         * Needs at least three parts; dates are truncated to whole days before counting, so time
         * of day does not change the result.
         */
        static TimeIntervals parse(String text, int daysFromLastVisit) {
            try {
                String p[] = TextUtils.split(text, "#");
                if (p != null && p.length > 2) {
                    Date now = DateUtils.nowDate();
                    Date d1 = DateUtils.dateOnly(DateUtils.dbDate(p[0])); // [n-1]
                    Date d2 = DateUtils.dateOnly(DateUtils.dbDate(p[1])); // [n-2]
                    int d1now = 0;
                    if (daysFromLastVisit <= 0) {
                        d1now = DateUtils.daysBetween(d1, now);
                    } else {
                        d1now = daysFromLastVisit;
                    }
                    // Argument order matches d1now, so both share the sign convention of
                    // daysBetween; doCalculation requires both days and
                    // timeInterval to be positive.
                    int days = DateUtils.daysBetween(d2, now); // [n-2, now]
                    int days1 = DateUtils.daysBetween(d1, now); 
                    int betweenInterval = Math.abs(DateUtils.daysBetween(d1, d2));
                    
                    // если в прошлый раз закупка была в тот же день
                    if (betweenInterval == 0) {
                        // будем считать, что была на день раньше
                        betweenInterval = 1;
                    }
                    // Constructor order is days, timeInterval, daysFirst, betweenInterval, which
                    // differs from the field order.
                    return new TimeIntervals(
                            days, 
                            d1now, 
                            days1,
                            betweenInterval);
                }
            } catch (ParseException ignored) {
            }

            // Too few parts or an unparsable date yields null, which callers treat as nothing to
            // recommend.
            return null;
        }

        private TimeIntervals(int days, int timeInterval, int days1, int betweenInterval) {
            this.days = days;
            this.daysFirst = days1;
            this.timeInterval = timeInterval;
            this.betweenInterval = betweenInterval;
        }
    }

    /**
     * Value from daysToNextVisit; when positive it is passed to parse and replaces the day count
     * from the last date.
     */
    private int _dT;

    RecommendedType9(Properties p, AllocationAlgorithm a) {
        super(p, a, false, distributionFields(true));
    }

    @Override
    void daysToNextVisit(int days) {
        _dT = days;
    }

    @Override
    List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {

        return PersistentFacade.getInstance().getCollection(
                RecommendedItem.class,
                DbOperations.getItemsForRecommendedType9(agentId, clientId, distributionFields(true)));
    }

    @Override
    double doCalculation(RecommendedItem entry) {

        TimeIntervals intervals = TimeIntervals.parse(entry.text(), _dT);
        // Non-positive counts would divide by zero or give a non-positive period, so such items
        // get 0.
        if (intervals != null && intervals.days > 0 && intervals.timeInterval > 0) {
            return doCalculation(entry, intervals);
        }

        return 0;
    }

    double doCalculation(RecommendedItem entry, TimeIntervals intervals) {

        // Example: amount 20, stock 5, days 5 gives ceil(15 / 5) = 3 per day; timeInterval 4 and
        // coefficient 1 give ceil(3 * 4 - 5) = 7.
        double s = (entry.amount() - entry.stock()) / (double) intervals.days;
        s = Math.ceil(s);
        
        return Math.ceil(s * (double) intervals.timeInterval * coefficient() - entry.stock());
    }

    @Override
    public boolean isDaysToNextVisitUsed() {
        return true;
    }
}
