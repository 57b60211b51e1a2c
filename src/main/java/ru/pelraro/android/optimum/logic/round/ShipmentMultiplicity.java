/*
 * Applies a product's shipment multiplicity on top of another rounder, moving the base result to a
 * whole multiple of that multiplicity.
 */
package ru.pelraro.android.optimum.logic.round;

import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Округление с учетом кратности отгрузки.
 */
class ShipmentMultiplicity implements IRoundAlgorithm {

    private final IRoundAlgorithm _base;

    ShipmentMultiplicity(IRoundAlgorithm base) {
        _base = base;
    }

    private double multiplicity(IEntity entity) {
        List<AttributeValue> attrs = entity.attributes().valuesOf(Attributes.ID.ATTR_SHIPMENT_MULTIPLICITY);
        // Without the attribute the multiplicity is 1, which both methods treat as no constraint;
        // only the first value is read.
        return attrs.isEmpty() ? 1 : attrs.get(0).getInteger();
    }

    @Override
    public double roundAmount(ProductTreeItem product, Unit unit, double qty) {
        double result = _base.roundAmount(product, unit, qty);

        double m = multiplicity(product);
        double m1 = m > 1 ? result % m : 0.0;

        if (m1 != 0.0) {
            int mm = (int) (result / m);
            // A remainder of half the multiplicity or more rounds up: with m = 6, 14 gives mm 2
            // and remainder 2, so 12, while 15 has remainder 3 and gives 18.
            if (m1 >= 0.5 * m)
                mm++;

            result = mm * m;
        }
        return result;
    }

    @Override
    public double roundLimitedAmount(ProductTreeItem product, Unit unit, double qty) {
        double result = _base.roundLimitedAmount(product, unit, qty);
        double m = multiplicity(product);
        // Truncates down to a multiple: with m = 6, 17 gives mm 2 and so 12.
        if (m < 2)
            return result;
        int mm = (int) (result / m);
        return mm * m;
    }
}
