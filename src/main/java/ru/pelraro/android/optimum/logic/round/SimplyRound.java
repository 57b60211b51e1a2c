/*
 * Rounds quantities to whole numbers, ignoring product and unit: roundAmount goes to nearest with
 * halves up (2.5 gives 3), roundLimitedAmount goes down (2.9 gives 2).
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

class SimplyRound implements IRoundAlgorithm {

    @Override
    public double roundAmount(ProductTreeItem product, Unit unit, double qty) {
        return Math.round(qty);
    }

    @Override
    public double roundLimitedAmount(ProductTreeItem product, Unit unit,
                                     double qty) {
        return Math.floor(qty);
    }

}
