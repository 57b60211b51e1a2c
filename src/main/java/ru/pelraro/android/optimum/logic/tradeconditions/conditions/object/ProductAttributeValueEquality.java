/*
 * Condition met when some document item with a positive amount has a product attribute value equal
 * to the configured object id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;

public class ProductAttributeValueEquality extends AttributeValueEquality {

	/**
	 * Type identifier.
	 */
	public static final int TYPE_ID = 2830011;

	@Override
	public boolean checkCondition(IConditionSubject subject) {
		
		DocumentItemsCollection items = subject.getItems();
		
		if (items != null) {
			
			for (DocumentItem item : items) {
				
				// Items with a zero or negative amount are skipped, and the first match returns
				// true.
				if (item.getAmount() > 0 && checkItem(item))
					return true;
			}
			
			// An empty item collection ends here, so the condition is not met.
			return false;
		}

		// The parent check gets null from attributes(), so this returns false.
		return super.checkCondition(subject);
	}

	private boolean checkItem(DocumentItem item) {
		
		IAttributesCollection attrs = item.product().attributes();
		
		if (attrs != null) {
			// The parent's attribute field is private, so it is read through getAttributeId().
			return CollectionUtil.isExists(attrs.valuesOf(getAttributeId()), _objectId);
		}

		return false;
	}

	@Override
	protected IAttributesCollection<AttributeKey> attributes(IConditionSubject subject) {
		// No subject-level attributes: without items the condition is not met.
		return null;
	}

}
