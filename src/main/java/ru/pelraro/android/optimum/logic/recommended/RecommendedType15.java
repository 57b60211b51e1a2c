/*
 * Loads items through the type 15 query and recommends each item's stored amount unchanged, with
 * no date or coefficient adjustment.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

class RecommendedType15 extends RecommendedAmounts {

    RecommendedType15(Properties p, AllocationAlgorithm a) {
        super(p, a, false);
    }

    @Override
    List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {
        return PersistentFacade.getInstance().getCollection(RecommendedItem.class,
                DbOperations.getItemsForRecommendedType15(agentId, clientId));
    }

    @Override
    double doCalculation(RecommendedItem entry) {
        // The query result already holds the recommended quantity.
        return entry.amount();
    }
}
