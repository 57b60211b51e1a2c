/*
 * Raises the requested amount to the next multiple of a multiplicity, then fills items cheapest
 * first. The multiplicity comes from the node's attribute, or else from a static default shared by
 * every instance. Any amount beyond the combined stock stays unplaced, since no end hook is
 * overridden.
 */
package ru.pelraro.android.optimum.logic.recommended.allocation;

import java.util.Comparator;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.recommended.RecommendedItem;
import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Rounds the amount up to the product multiplicity and allocates it
 * to the cheapest items first.
 */
public final class SNSAllocationAlgorithm extends BaseProductAllocation {
	
  /**
   * Shared default used when the node has no multiplicity attribute; setMultiplicity ignores zero
   * and negative values.
   */
  private static double _multiplicity = 1.0;

  public static void setMultiplicity(double multipl) {
      if (multipl > 0.0)
        _multiplicity = multipl;
  }
	
  public SNSAllocationAlgorithm(IRoundAlgorithm algorithm) {
    super(algorithm);
  }

	
	@Override
	public void allocate(ObjId atItem, double amount) {
		
		ProductTreeNode productTreeItem = constraints().productsTree().find(atItem);
		if (productTreeItem != null) {
			// product multiplicity attribute
			AttributeValue attr = productTreeItem.getData().attributes().getFirstValue(Attributes.ID.ATTR_BASEPRODUCT_MULTIPLICITY);
			double mult = (attr == null) ? _multiplicity : attr.getDouble();
			// Multiplicities below one are not applied; with 3, an amount of 7 becomes (1 + 2) * 3
			// = 9, while 6 stays 6.
			if (mult >= 1 && amount % mult != 0)
				amount = (1 + (int)(amount / mult)) * mult;
		
			super.allocate(atItem, amount);
		}
	}
	
	/** @inheritDoc */
	@Override
	protected 		
	Comparator<RecommendedItem> getComparator() {
		return new Comparator<RecommendedItem> () {

			@Override
			public int compare(RecommendedItem lhs, RecommendedItem rhs) {
				return Double.compare(lhs.price(), rhs.price());
			}
		};
	}
}
