/*
 * Recommended amounts in which each product gets only the part of its target amount not already
 * covered by stock. When distribution fields are configured, that stock is summed from
 * merchandising documents.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;

final class DefaultType extends MerchandisingBasedRecommendedAmounts {

	DefaultType(Properties props,
            AllocationAlgorithm allocator) {
		// Passing false means only the agent's merchandising attribute list can supply fields;
		// without that list the value is null and no document stock is used.
		super(props, allocator, false, distributionFields(false));
	}
	
	List<? extends RecommendedItem> getRecommendedItems(int agentId, int clientId) {
		// check if distribution fields are used
		String fields = distributionFields(false);
		// With no fields, only the client filters the query; otherwise the agent and the field
		// list are passed as well.
		final DbOperation operation = fields == null ?
				DbOperations.getItemsForDefaultType(clientId) :
				DbOperations.getItemsForDefaultType(agentId, clientId, fields);
		
		return PersistentFacade.getInstance().getCollection(
				RecommendedItem.class, operation);
	}

	protected double doCalculation(RecommendedItem item) {
		// Amount 10 and stock 4 give 6. Amount 10 and stock 12 give -2, which is returned as 0.0.
		final double leftAmount = item.amount() - item.stock();
		if (leftAmount > 0)
			return leftAmount;

		return 0.0;
	}

	/**
	 * Without the coefficient, the calculation depends only on amount and stock.
	 */
	@Override
	public boolean isCoefficientUsed() {
		return false;
	}
	
	
}
