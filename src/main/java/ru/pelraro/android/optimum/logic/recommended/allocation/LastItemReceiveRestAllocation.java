/*
 * Greedy allocation that fills items with the most stock first and the cheaper one on ties, then
 * places any amount the stocks could not absorb on the item with the largest sortIndex.
 */
package ru.pelraro.android.optimum.logic.recommended.allocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.logic.recommended.RecommendedItem;
import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;

class LastItemReceiveRestAllocation extends BaseProductAllocation {
	public LastItemReceiveRestAllocation(IRoundAlgorithm rounder) {
		super(rounder);
	}

	@Override
	protected
	Comparator<RecommendedItem> getComparator()
	{
		return new Comparator<RecommendedItem>() {
			@Override
			public int compare(RecommendedItem lhs, RecommendedItem rhs) {
				// Higher stock first; among equal stock, lower price first.
				int byStock = Double.compare(rhs.stock(), lhs.stock());
				return byStock != 0 ? byStock
						: Double.compare(lhs.price(), rhs.price());
			}
		};
	}

	@Override
	protected void 
	onEndAllocation(double amount, ArrayList<RecommendedItem> items)
	{
		// Runs only when the items' combined stock fell short of the requested amount.
		if (amount > 0.0) {
			if (!items.isEmpty()) { 
				Collections.sort(items, new Comparator<RecommendedItem>() {
					
					@Override
					public int compare(RecommendedItem lhs, RecommendedItem rhs) {
						// Ascending sortIndex puts the largest last; setAmount then stores the
						// leftover as that item's amount.
						return lhs.sortIndex() - rhs.sortIndex();
					}
				});
				// place exessive amount to last element
				setAmount(items.get(items.size() -1).id(), amount);
			}
		}
		
	}
}
