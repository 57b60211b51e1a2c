/*
 * Wraps each line of a DocumentItemsCollection as an IFiscalItem and keeps them in a list, in the
 * same order as the source. The inner FiscalItem stores a reference to its DocumentItem and reads
 * the id, the product's short name, the cost in roubles and the amount from it on every call,
 * rather than copying them once.
 */
package ru.pelraro.android.optimum.core.print;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.printing.fiscal.data.IFiscalItem;

/**
 * convert {@link DocumentItemsCollection} to {@link IFiscalItem} items set
 */
public class FiscalItemCollection {
	private ArrayList<IFiscalItem> _items;
	
	public class FiscalItem implements IFiscalItem {
		private DocumentItem _item;
		
		public FiscalItem(DocumentItem item) {
			_item = item;
		}
		
		@Override
		public int getId() {
			return _item.getItemId();
		}

		@Override
		public String getName() {
			return _item.product().getShortName();
		}

		@Override
		public double getCost() {
			return _item.getCostRoubles();
		}

		@Override
		public double getAmount() {
			return _item.getAmount();
		}
	}
	
	/**
	 * create set of items convert {@link DocumentItemsCollection} to {@link IFiscalItem}
	 */
	public FiscalItemCollection(DocumentItemsCollection src) {
		// The list is pre-sized to the source count. An empty source gives an empty list.
		_items = new ArrayList<IFiscalItem>(src.size());
		for(int i=0;i<src.size();++i) {
			_items.add(new FiscalItem(src.get(i)));
		}
	}
	
	/**
	 * Returns the internal list itself, so any change the caller makes alters this collection's
	 * contents.
	 */
	public ArrayList<IFiscalItem> getFiscalItems() {
		return _items;
	}
}
