/*
 * Recommended amounts for order loading: each product gets its loaded amount unchanged, and the
 * query is by agent only.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

class RecAmountOrderLoading extends RecommendedAmounts  {
	
	RecAmountOrderLoading(Properties properties,
		AllocationAlgorithm allocator) {
		// True sets the recalculate flag at once, so the first calculate() runs without a prior
		// setRecalculate().
		super(properties, allocator, true);
	}
	
	List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {
		return PersistentFacade.getInstance().getCollection(
				RecommendedItem.class,
				DbOperations.getRecommendedOrderLoadingAmounts(agentId));
	}
	
	protected double doCalculation(RecommendedItem item) {
		return item.amount();
	}

	@Override
	public boolean isCoefficientUsed() {
		return false;
	}
	
}
