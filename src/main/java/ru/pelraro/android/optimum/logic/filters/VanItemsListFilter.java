/*
 * Item-list filter for van stock: a fixed stack of tree, amount-or-price-list, MML and attribute
 * filters. Each override of AbstractItemsListFilter reads one slot back by position, and the store
 * id is always -1 here.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.List;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class VanItemsListFilter extends AbstractItemsListFilter {
	/**
	 * These indices match the addFilter order only when exactly one of params.amountValues and
	 * params.priceValues is non-null.
	 */
	private static final int TREE_FILTER = 0;
	private static final int PRICE_LIST_OR_AMOUNT_FILTER = 1;
	private static final int MML_FILTER = 2;
	private static final int ATTRIBUTES_FILTER = 3;

	public VanItemsListFilter(Parameters params) {
		addFilter(new ItemsFilter(params.itemsFilterParameters));
		if(params.amountValues != null) {
			addFilter(new EnumerableFilter(params.commonCaption, params.amountValues));
		}
		
		if(params.priceValues != null) {
			addFilter(new PriceListFilter(params.commonCaption, params.priceValues));
		}
		addFilter(new EnumerableFilter(params.mmlCaption, params.mmlValues));
		addFilter((new AttributesFilter(params.attrFilterParams)));
	}
	
	@Override
	public int getAttribute(){
		return getAttributeFilter().getAttribute();
	}

	@Override
	public int getAttributeValue(){		
		return getAttributeFilter().getAttributeValue();
	}
	
	@Override
	public TreePath<ProductTreeNode> getPath() {
		return getItemsFilter().getValue();
	}

	@Override
	public int getCurrentStoreId() {
		return -1;
	}

	/**
	 * Reads the amount-or-price-list slot as a yes/no choice.
	 */
	@Override
	public boolean amountFiltration() {
		return booleanFilterValue(PRICE_LIST_OR_AMOUNT_FILTER);
	}
	
	@Override
	public boolean mmlFiltration() {
		return booleanFilterValue(MML_FILTER);
	}

	@Override
	public int getAmountOrMayByPriceListFilterValue(){
		// -1 when the slot has no selection, otherwise the selected entry's id.
		return getAmountOrMayByPriceListFilter().isEmpty() ? -1 : getAmountOrMayByPriceListFilter().getValue().id();
	}

	@Override
	public ItemsFilter getItemsFilter() {
		return (ItemsFilter) getFilterAt(TREE_FILTER);
	}

	/**
	 * Turns a selection into a flag: id 1 gives true, while 0 or -1 give false; a null selection
	 * throws on id().
	 */
	private boolean booleanFilterValue(int index) {
		EnumerableFilter filter = (EnumerableFilter) getFilterAt(index);
		IValue value = filter.getValue();
		return value.id() > 0;
	}
	
	private AttributesFilter getAttributeFilter(){
		return (AttributesFilter) getFilterAt(ATTRIBUTES_FILTER);
	}
	
	private EnumerableFilter getAmountOrMayByPriceListFilter() {
		return (EnumerableFilter) getFilterAt(PRICE_LIST_OR_AMOUNT_FILTER);
	}

	/**
	 * Price-list choice that reports itself as never being at its default, whatever is selected.
	 */
	private static class PriceListFilter extends EnumerableFilter {

		public PriceListFilter(String caption, List<? extends IValue> values) {
			super(caption, values);
		}

		@Override
		public boolean isDefault() {
			return false;
		}
	}
}
