/*
 * Item predicate that matches document items by their product's group: normally by comparing the
 * group id with the object id, or in attribute mode by checking whether the group's attributes
 * include an attribute value with that id. object() loads the entity the id refers to in the same
 * mode, either that attribute value or the Group.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Group;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public final class BelongsToGroup extends ItemPredicate {
	public static final int TYPE_ID = 2830010;

	@Override
	public boolean match(DocumentItem object) {
		boolean result = false;

		if (isByAttribute()) {
			Group group = object.product().group();
			// In attribute mode a product without a group never matches.
			if (group != null) {
				result = isContainsAttributeValue(group.attributes());
			}
		} else if (object.product().groupId() == _objectId) {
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
			obj = PersistentFacade.getInstance().get(Group.class, _objectId);
		}
		return obj;
	}
}
