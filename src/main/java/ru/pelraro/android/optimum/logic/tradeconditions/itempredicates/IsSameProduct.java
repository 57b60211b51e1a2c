/*
 * Predicate that matches items of a single product: normally by comparing the item id with the
 * object id, or in attribute mode by looking for an attribute value with that id among the
 * product's attributes. object() loads either that attribute value or the Product.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public final class IsSameProduct extends ItemPredicate {
	public static final int TYPE_ID = 2830011;

	@Override
	public boolean match(DocumentItem object) {
		// In attribute mode the item id is not consulted at all.
		return isByAttribute() ? isContainsAttributeValue(object.product()
				.attributes()) : (object.getItemId() == _objectId);
	}

	@Override
	public IEntity object() {
		IEntity obj = null;
		if (isByAttribute()) {
			List<AttributeValue> collection = PersistentFacade.getInstance()
					.getCollection(AttributeValue.class,
							DbOperations.getAttributeValue(_objectId));
			if (null != collection && !collection.isEmpty())
				obj = collection.get(0);
		} else {
			obj = PersistentFacade.getInstance().get(Product.class, _objectId);
		}
		return obj;
	}
}
