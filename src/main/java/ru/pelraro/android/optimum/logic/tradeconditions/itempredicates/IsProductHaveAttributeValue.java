/*
 * Deprecated predicate that matches an item when any attribute value on its product has the object
 * id. Unlike the other predicates, match never looks at the attribute flag and always searches the
 * product's attributes. object() returns the first attribute value stored for that id.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Predicate that defined that item product has certain attribute. Value of the
 * attribute corresponds to the the object ID
 *
 * @deprecated
 */
@Deprecated
final class IsProductHaveAttributeValue extends ItemPredicate
{
	public static final int	TYPE_ID	= 2830016;

	public IsProductHaveAttributeValue() {}

	@Override
	public boolean match(DocumentItem object) {
		IAttributesCollection<AttributeKey> attrs = object.product().attributes();
		// A product without an attribute collection never matches.
		if (attrs != null) {
			for (Map.Entry<AttributeKey, AttributeValue> e : attrs)
				if (e.getValue().id() == _objectId)
					return true;
		}

		return false;
	}

	@Override
	public IEntity object()
	{
		List<AttributeValue> collection = PersistentFacade.getInstance()
				.getCollection(AttributeValue.class,
						DbOperations.getAttributeValue(_objectId));

		// Yields null when no attribute value with that id is stored.
		return collection.isEmpty() ? null : collection.get(0);
	}

}
