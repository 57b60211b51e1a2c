/*
 * Splits a requested amount across the products under one product tree node. allocate collects the
 * node's direct children as items, prices them from the PriceManager and takes their stock from
 * the Storage, keeps those with positive stock and price, sorts them with the subclass comparator,
 * and fills them greedily up to each stock. Subclasses hook in through onBeginAllocation, which
 * may stop the loop, and onEndAllocation, which sees the unplaced remainder. Constraints are
 * fetched once and cached, so the provider must be set before first use.
 */
package ru.pelraro.android.optimum.logic.recommended.allocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.recommended.AllocationConstraints;
import ru.pelraro.android.optimum.logic.recommended.RecommendedItem;
import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;
import ru.pelraro.android.optimum.logic.tree.INode;

/** Base helper class for algorithm to find recommended goods. Iterates products inside
 * given product section and allocates according derived compatator sorting. 
 *
 */
	
abstract class BaseProductAllocation extends AllocationAlgorithm {
	
	private static final String TAG = "BaseProductAllocation";
	/**
	 * Cached constraints; while the provider returns null this stays null and is fetched again on
	 * each call.
	 */
	private AllocationConstraints _parameters;
	
	BaseProductAllocation (IRoundAlgorithm rounder) {
		super(rounder);
	}
	
	@Override
	public void allocate(ObjId productTreeId, double amount) {
		ArrayList<RecommendedItem> items = getRecommendedItems(productTreeId);
		if (items == null)
			return;
		
		Collections.sort(items, getComparator());
		// A false result means the hook already placed the amount, so the loop and onEndAllocation
		// are both skipped.
		if (!onBeginAllocation(amount, items))
			return;
		for (RecommendedItem item : items) {
			if (amount <= 0.0)
				break;
			// Each item takes the lesser of its stock and what remains; for 10 with sorted stocks
			// 6 then 8, the first gets 6 and the second 4.
			double childRec = (item.stock() >= amount)
					? amount
					: item.stock();
			setAmount(item.id(), childRec);
			// The remainder drops by the share before rounding, not by the rounded value setAmount
			// stores.
			amount -= childRec;
		}
			
		// A positive amount here means it was more than the items' combined stock.
		onEndAllocation(amount, items);
	}
	
	@Override
	public void reallocate(ObjId productTreeId, double total) {
		// wipe previous allocation
		ProductTreeNode treeItem = constraints().productsTree().find(productTreeId);
		if (treeItem == null)
			return;
		// Only the node's own entry and its direct children's entries are cleared, which are the
		// ids allocate can write.
		amounts().remove(treeItem.getData().objectId());
		if (treeItem.getNumberOfChildren() > 0) {
			for (INode<ProductTreeItem> child : treeItem.getChildren()) {
				amounts().remove(child.getData().objectId());
			}
		}
		allocate(productTreeId, total);
	
	}
	
	/** @inheritDoc */
    public final boolean canAllocate()
    {
    	// This also triggers the one-time constraint lookup, which throws if no provider has been
    	// set.
    	return constraints() != null;
    }

	/**
	 * @param amount
	 * @param items sorted list according overwritten allocation logic. 
	 * @return if result false allocation process terminates.
	 */
	protected boolean onBeginAllocation(double amount, ArrayList<RecommendedItem> items) { return true; }

	
	protected void onEndAllocation(double amount, ArrayList<RecommendedItem> items) { }
	
	/**
	 * override allocation logic to point which items to discard from list.
	 * @param item
	 * @return false to discard this item.
	 */
	protected boolean canAllocate(RecommendedItem item) {
		// Items with non-positive stock or price are left out of allocation entirely.
		return item.stock() > 0.0 && item.price() > 0.0;
	}
    

	@Override
	protected AllocationConstraints constraints() {
		if (_parameters == null)
			_parameters = super.constraints();
		return _parameters;
	}

	/**
	 * override to determine sorting logic.
	 * @return comparator
	 */
	protected abstract
	Comparator<RecommendedItem> getComparator();
	
    private ArrayList<RecommendedItem> getRecommendedItems(ObjId id) {
		
		ProductTreeNode bc = constraints().productsTree().find(id);
		if (bc == null)
			return null;
		
		ArrayList<RecommendedItem> result = new ArrayList<RecommendedItem>();
		if (bc.getNumberOfChildren() > 0) {
			for (INode<ProductTreeItem> bcItem : bc.getChildren()) {
				RecommendedItem item = createItem(bcItem.getData());
				if (canAllocate(item))
					result.add(item);
			}
		}
		// With no usable children, or for a leaf, the node itself is the only candidate; the list
		// comes back empty, not null, if it fails the filter too.
		if (result.size() == 0) {
			RecommendedItem item = createItem(bc.getData());
			if (canAllocate(item))
				result.add(item);
			
		}
		
		return result;
	}
    
	private RecommendedItem createItem(ProductTreeItem bcItem) {
		RecommendedItem item = new RecommendedItem();
		
		item.setId(bcItem.id());
		item.setDictId(bcItem.dictId());
		
		PriceManager priceManager = constraints().prices();
		if (priceManager != null)
			item.setPrice(priceManager.getProductPrice(bcItem.id()));
		else
			Logger.warn(TAG, "Could not create Recomended Item properly. There is no assoicated PriceManager!");
		
		// stock amount is rounded by the round algorithm
		Storage store = constraints().store();
		if (store != null) {
			// Stock passes through the round algorithm, so each item's cap is in the same units as
			// the rounded amounts; sortIndex is set only when a Storage exists.
			item.setStock(rounder().roundStockAmount(item.id(), store.amount(bcItem.id())));
			item.setSortIndex(bcItem.sortIndex());
		}
		else
			Logger.warn(TAG, "Could not create Recomended Item properly. There is no associated Storage!");
		
		return item;
	}
}
