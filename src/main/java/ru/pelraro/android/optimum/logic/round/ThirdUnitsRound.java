/*
 * Raises the wrapped rounder's result to a whole number of the product's level-3 unit when the
 * document's units cache has one. Limited rounding is passed to the base unchanged.
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

class ThirdUnitsRound implements IRoundAlgorithm {

    private final IRoundAlgorithm _base;
    private final DocumentUnitsCache _units;

    ThirdUnitsRound(IRoundAlgorithm base, DocumentUnitsCache units) {
        _base = base;
        _units = units;
    }

    @Override
    public double roundAmount(ProductTreeItem product, Unit unit, double qty) {
        double result = _base.roundAmount(product, unit, qty);

        // Products without cached units, or without a level-3 unit, keep the base result.
        ProductUnits pu = _units.getUnits(product);
        if (pu != null) {
            Unit backup = pu.getUnitByLevel(3);
            if (backup != null) {
                Double n = Double.valueOf(result / backup.rate());
                Double n1 = Double.valueOf(n.longValue());
                // Any fractional count rounds up: with rate 12, 30 gives n 2.5 and n1 2, so 36; 24
                // gives exactly 2 and stays 24.
                if (n.compareTo(n1) > 0)
                    result = backup.rate() * (n1 + 1);
            }
        }
        return result;
    }

    @Override
    public double roundLimitedAmount(ProductTreeItem product, Unit unit,
                                     double qty) {
        return _base.roundLimitedAmount(product, unit, qty);
    }

}
