/*
 * Item predicate that matches document items by their product's category: normally by comparing
 * the category id with the object id, or in attribute mode by checking whether the category's
 * attributes include an attribute value with that id. object() loads the entity the id refers to
 * in the same mode, either that attribute value or the Type.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Type;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public final class BelongsToType extends ItemPredicate {
	public static final int TYPE_ID = 2830009;

	@Override
	public boolean match(DocumentItem object) {
		boolean result = false;

		if (isByAttribute()) {
			Type category = object.product().category();
			// In attribute mode a product without a category never matches.
			if (category != null) {
				result = isContainsAttributeValue(category.attributes());
			}
		} else if (object.product().categoryId() == _objectId) {
			result = true;
		}

		return result;
	}

	@Override
	public IEntity object() {
		IEntity obj = null;
		if (isByAttribute()) {
			List<AttributeValue> collection = PersistentFacade.getInstance()
					.getCollection(AttributeValue.class,
							DbOperations.getAttributeValue(_objectId));
			// Only the first attribute value found for the id is returned; an empty or null result
			// leaves null.
			if (null != collection && !collection.isEmpty())
				obj = collection.get(0);
		} else {
			obj = PersistentFacade.getInstance().get(Type.class, _objectId);
		}
		return obj;
	}
}
