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
				// Not a consistent ordering: it never returns 0 and can say both a<b and b<a,
				// which Collections.sort may reject.
				return rhs.stock() < lhs.stock() && lhs.price() <= rhs.price()
						? -1 : 1;
			}
		};
	}

	@Override
	protected void 
	onEndAllocation(double amount, ArrayList<RecommendedItem> items)
	{
		// Leftover amount exists only when total stock was short.
		if (amount > 0.0) {
			if (!items.isEmpty()) { 
				Collections.sort(items, new Comparator<RecommendedItem>() {
					
					@Override
					public int compare(RecommendedItem lhs, RecommendedItem rhs) {
						// Re-sorts by sortIndex so the remainder goes to the item with the highest
						// sort index, overwriting its earlier amount.
						return lhs.sortIndex() - rhs.sortIndex();
					}
				});
				// place exessive amount to last element
				setAmount(items.get(items.size() -1).id(), amount);
			}
		}
		
	}
}
