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
				boolean cond1 = rhs.stock() < lhs.stock();
				boolean cond2 = lhs.price() <= rhs.price();
				// Never returns 0, so equal items each compare as greater than the other.
				return cond1 && cond2 ? -1 : 1;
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
