package ru.pelraro.android.optimum.logic.tradeconditions.amount;

import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;

/**
 * Base class for amount conditions.
 * 
 */
abstract class AmountConditon extends ValueCondition {

    /**
     * Adds up the amounts of matching items across all pricing documents in the session, converted
     * to the unit at the given level. For example, an amount of 24 with a unit rate of 12 adds 2.
     * A document without a session is summed on its own.
     */
    final double calculate(ItemsDocument document, int level) {
        if (document.session() == null) {
            return calculateItems(document, level);
        }
        double v = 0;
        for (Document doc : document.session()) {
            if (doc.isPricing()) {
                v += calculateItems((ItemsDocument) doc, level);
            }
        }
        return v;
    }

    private double calculateItems(ItemsDocument itemsDoc, int level) {
        double v = 0;
        for (DocumentItem item : itemsDoc.getItems()) {
            if (match(item)) {
                ProductUnits prodUnits = item.product().units();
                // Items whose product has no units, or no unit at this level, are skipped.
                if (prodUnits != null) {
                    Unit unit = prodUnits.getSafeUnitByLevel(level);
                    if (unit != null) {
                        v += item.getAmount() / unit.rate();
                    }
                }
            }
        }
        return v;
    }    
}
