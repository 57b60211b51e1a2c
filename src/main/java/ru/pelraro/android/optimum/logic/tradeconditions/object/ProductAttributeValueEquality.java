/*
 * Attribute-value condition over the attributes of the item's product, not over anything on the
 * document itself.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public class ProductAttributeValueEquality extends AttributeValueEquality {

	public static final int TYPE_ID = 2830011;
	
	@Override
	protected IAttributesCollection<AttributeKey> attributes(Document doc) {
		// Returns null, so the inherited check used below as a fallback always answers false.
		return null;
	}
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		
		// The item must be non-null, since its product's attributes are read with no null test.
		IAttributesCollection<AttributeKey> attributes = item.product().attributes(); 
		if (attributes != null) {
			List<AttributeValue> values = attributes.valuesOf(getAttributeId());
			return  CollectionUtil.isExists(values, _objectId);
		}

		// Reached only when the product has no attribute collection, and through the null from
		// attributes() this returns false.
		return super.check(doc, item);
	}
}
