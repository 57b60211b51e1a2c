/*
 * Collects the filters for a stock item list: a product tree position, an amount or price list
 * choice, a store, an mml choice and an attribute. It answers the item list queries from their
 * current selections. Sub-filters are found by fixed positions that follow the order in which the
 * constructor adds them.
 */
package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class StockItemsListFilter extends AbstractItemsListFilter{

	/**
	 * These positions hold only when exactly one of amountValues and priceValues is non-null, so
	 * that a single filter sits at index 1.
	 */
	private static final int TREE_FILTER = 0;
	private static final int PRICE_LIST_OR_AMOUNT_FILTER = 1;
	private static final int STORE_FILTER = 2;
	private static final int MML_FILTER = 3;
	private static final int ATTRIBUTES_FILTER = 4;
	
	public StockItemsListFilter(Parameters param)
	{
		addFilter(new ItemsFilter(param.itemsFilterParameters));
		if(param.amountValues != null){
			addFilter(new EnumerableFilter(param.commonCaption, param.amountValues));
		}
		if(param.priceValues != null){
			addFilter(new EnumerableFilter(param.commonCaption, param.priceValues));
		}
		addFilter(new EnumerableFilter(param.storeCaption, param.storeValues));
		addFilter(new EnumerableFilter(param.mmlCaption, param.mmlValues));
		addFilter(new AttributesFilter(param.attrFilterParams));
	}
	
	@Override
	public int getAttribute() {
		return getAttributeFilter().getAttribute();
	}

	@Override
	public int getAttributeValue() {
		return getAttributeFilter().getAttributeValue();
	}

	@Override
	public TreePath<ProductTreeNode> getPath() {
		return getItemsFilter().getValue();
	}

	@Override
	public int getCurrentStoreId() {
		return ((EnumerableFilter)getFilterAt(STORE_FILTER)).getValue().id();
	}

	@Override
	public boolean amountFiltration() {
		return booleanFilterValue(PRICE_LIST_OR_AMOUNT_FILTER);
	}

	@Override
	public boolean mmlFiltration() {
		return booleanFilterValue(MML_FILTER);
	}
	
    @Override
    public int getAmountOrMayByPriceListFilterValue()
    {
        // Returns -1 when the amount or price list filter is empty, and otherwise the id of its
        // selected value.
        return getAmountOrMayByPriceListFilter().isEmpty() ? -1 :
                getAmountOrMayByPriceListFilter().getValue().id();
    }
	
    @Override
    public ItemsFilter getItemsFilter()
    {
        return (ItemsFilter) getFilterAt(TREE_FILTER);
    }
    
	/**
	 * A selection counts as on when its id is above zero, so ids 0 and -1 both read as off.
	 */
	private boolean booleanFilterValue(int index){
		return ((EnumerableFilter)getFilterAt(index)).getValue().id() > 0; 
	}
	
	private AttributesFilter getAttributeFilter(){
		return (AttributesFilter) getFilterAt(ATTRIBUTES_FILTER);
	}

	private EnumerableFilter getAmountOrMayByPriceListFilter(){
		return (EnumerableFilter) getFilterAt(PRICE_LIST_OR_AMOUNT_FILTER);
	}

}
