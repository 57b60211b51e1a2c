/*
 * Variant of the type 9 rule that averages consumption over days + 1 and covers timeInterval + 1
 * days, or timeInterval + 2 days when the stock is zero. Negative stock gives 0.
 */
package ru.pelraro.android.optimum.logic.recommended;

import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

class RecommendedType16 extends RecommendedType9 {

    public RecommendedType16(Properties p, AllocationAlgorithm a) {
        super(p, a); 
    }

    @Override
    double doCalculation(RecommendedItem item, TimeIntervals intervals) {
        if (item.stock() < 0) {
            return 0;
        }
        
        double diff = item.amount() - item.stock();

        // Example: amount 10, stock 4, days 2 gives ceil(6 / 3) = 2; with timeInterval 3 and
        // coefficient 1, ceil(2 * 4 - 4) = 4.
        double s = Math.ceil(diff / (double)(intervals.days + 1));
        if (item.stock() == 0) {
            return Math.ceil(s * (double)(intervals.timeInterval + 2) * coefficient());
        }
        
        return Math.ceil(s * (double)(intervals.timeInterval + 1) * coefficient() - item.stock());        
    }
}
