/*
 * Condition that passes when either the document or the given item uses the price list identified
 * by the stored object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class PriceListEquality extends ObjectEquality {

	public static final int TYPE_ID = 2830005;
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		boolean res = false;
		
		// The cast has no type test, so the document must be an ItemsDocument.
		ItemsDocument idoc = (ItemsDocument)doc;
		
		boolean isItemPriceList = false;
		// A null item is allowed and leaves only the document's price list to match.
		if (item != null) {
			isItemPriceList = item.getPriceListId() == _objectId;
		}

		// For object id 5, a document on list 3 with an item on list 5 passes, and so does a
		// document on list 5 with no item.
		res = idoc.getPriceListId() == _objectId || isItemPriceList;

		return res;
	}
	
}
