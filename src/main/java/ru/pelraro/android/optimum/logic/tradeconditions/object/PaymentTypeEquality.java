/*
 * Condition that passes when the document is an ItemsDocument whose payment type id equals the
 * stored object id. Any other kind of document yields false rather than a cast failure.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class PaymentTypeEquality extends ObjectEquality {

	public static final int TYPE_ID = 2830006;
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		boolean res = false;
		
		if (doc instanceof ItemsDocument) {
			ItemsDocument idoc = (ItemsDocument)doc;
			res = idoc.getPaymentTypeId() == _objectId;
		}
		
		return res;
	}

}
