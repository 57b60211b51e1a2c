/*
 * Rounds quantities to whole multiples of the given unit's rate: roundAmount to the nearest count
 * (rate 10, 25 gives 30), roundLimitedAmount down (25 gives 20).
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

class UnitRound implements IRoundAlgorithm {

    @Override
    public double roundAmount(ProductTreeItem product, Unit unit, double qty) {
        double units = Math.round(qty / unit.rate());
        return units * unit.rate();
    }

    @Override
    public double roundLimitedAmount(ProductTreeItem product, Unit unit,
                                     double qty) {
        double units = Math.floor(qty / unit.rate());
        return units * unit.rate();
    }
}
