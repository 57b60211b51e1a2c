package ru.pelraro.android.optimum.logic.recommended.allocation;

import java.util.ArrayList;
import java.util.Comparator;

import ru.pelraro.android.optimum.logic.recommended.RecommendedItem;
import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;

/**
 * Stock based allocation: puts the whole amount on the first sorted item whose
 * stock covers it, otherwise distributes the amount over the items.
 */
class MinimalPriceAndStockAmountAllocation extends BaseProductAllocation {

	public MinimalPriceAndStockAmountAllocation(IRoundAlgorithm rounder) {
		super(rounder);
	}
	
	@Override
	protected Comparator<RecommendedItem> getComparator() {
		return new Comparator<RecommendedItem> () {
			@Override
			public int compare(RecommendedItem lhs, RecommendedItem rhs) {
				int cond1 = Double.compare(rhs.stock(), lhs.stock());
				int cond2 = Double.compare(lhs.price(), rhs.price());
				// Larger stock first, then lower price; equal items compare as 0.
				return cond1 != 0 ? cond1 : cond2;
			}
		};
	}
	
	@Override
	protected boolean onBeginAllocation(double amount,
			ArrayList<RecommendedItem> items) {
		
		for(RecommendedItem item : items)
	      if (item.stock() >= amount) {
	        setAmount(item.id() , amount);
	        return false;
	      }
		return true; // continue allocation process
	}
	


	

}
