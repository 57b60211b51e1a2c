/*
 * Contract for adjusting a product quantity in a unit: roundAmount rounds to an allowed value, and
 * roundLimitedAmount is the variant the shown rounders floor, truncate or pass through.
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public interface IRoundAlgorithm {

    public double roundAmount(ProductTreeItem product, Unit unit, double qty);

    public double roundLimitedAmount(ProductTreeItem product, Unit unit, double qty);

}
