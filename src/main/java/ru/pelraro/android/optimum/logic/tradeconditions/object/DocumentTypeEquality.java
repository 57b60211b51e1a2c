/*
 * Condition that passes when the document's type id from getType() equals the stored object id;
 * the item argument is not used.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public class DocumentTypeEquality extends ObjectEquality {

	public static final int TYPE_ID = 2830013;
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		return _objectId == doc.getType();
	}

}
