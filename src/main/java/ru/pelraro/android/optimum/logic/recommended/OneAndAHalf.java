/*
 * Recommended amounts that scale the target by the coefficient and subtract the
 * coefficient-plus-one multiple of stock. Stock here comes from rows queried with the stock-filter
 * field list, or from merchandising documents.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

public class OneAndAHalf extends MerchandisingBasedRecommendedAmounts {
	OneAndAHalf(Properties props, AllocationAlgorithm allocator) {
		// True adds the default stock-filter code when the agent has no own field list.
		super(props, allocator, false, distributionFields(true));
	}

	@Override
	List<? extends RecommendedItem> getRecommendedItems(int agentId,
			int clientId) {

		final List<? extends RecommendedItem> items = PersistentFacade.getInstance()
				.getCollection(
						RecommendedItem.class,
						DbOperations.getItemsForRecommendedOneAndAHalf(agentId,
								clientId, distributionFields(true)));

		return items;
	}

	@Override
	double doCalculation(RecommendedItem item) {
		final double k = coefficient();

		// With k 1.5, amount 10 and stock 2: 15 - 5 = 10. A negative result is skipped by
		// calculate and allocated as 0 by recalculate.
		return k * item.amount() - (k + 1) * item.stock();
	}
}
