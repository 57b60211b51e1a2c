/*
 * Matches a product when its own attribute collection contains the value id held in _objectId; a
 * product with no attribute collection never matches. object loads the attribute value records for
 * that id and returns the first, or null when there are none.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

@Deprecated
public final class IsProductHaveAttributeValue extends ItemPredicate {

    /**
     * Key by which the ItemPredicate factory creates this class, where it is registered with the
     * other predicates.
     */
    public static final int TYPE_ID = 2830016;

    @Override
    public boolean match(Product product) {
        IAttributesCollection v = product.attributes();
        return v != null ? v.containsValueId(_objectId) : false;
    }

    @Override
    public IEntity object() {
        List<AttributeValue> values = PersistentFacade.getInstance().getCollection(
            AttributeValue.class, DbOperations.getAttributeValue(_objectId));
        return values.isEmpty() ? null : values.get(0);
    }
}
