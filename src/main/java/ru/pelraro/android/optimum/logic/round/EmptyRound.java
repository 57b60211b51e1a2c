/*
 * Leaves quantities untouched: both methods return qty as given, so this is the no-rounding
 * choice, and other rounders can wrap it as their base.
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

class EmptyRound implements IRoundAlgorithm {

    @Override
    public double roundAmount(ProductTreeItem product, Unit unit, double qty) {
        return qty;
    }

    @Override
    public double roundLimitedAmount(ProductTreeItem product, Unit unit,
                                     double qty) {
        return qty;
    }

}
