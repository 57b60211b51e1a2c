/*
 * Matches one product in either of two modes, chosen by the by-attribute flag that
 * ItemPredicate.create sets. In attribute mode, a product matches when its attribute collection
 * holds the value id _objectId, and object returns the first attribute value record for that id.
 * Otherwise, the product id must equal _objectId, and object loads that Product.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Позиция - конкретный товар.
 * <br/>
 * ==================================================
 * <br/>
 * <b>Доработка:</b>
 * <br/>
 * <b>Название: </b>номенклатура
 * <br/>
 * ==================================================
 */
public final class IsSameProduct extends ItemPredicate {

    public static final int TYPE_ID = 2830011;

    @Override
    public boolean match(Product product) {
        if (isByAttribute()) {
            IAttributesCollection v = product.attributes();
            // A product without an attribute collection gives null here and so never matches.
            return v != null ? v.containsValueId(_objectId) : false;
        } else {
            return product.id() == _objectId;
        }
    }

    @Override
    public IEntity object() {
        if (isByAttribute()) {
            List<AttributeValue> v = PersistentFacade.getInstance().getCollection(
                AttributeValue.class, DbOperations.getAttributeValue(_objectId));
            // A null or empty result list gives null instead of failing on get(0).
            return (v == null || v.isEmpty()) ? null : v.get(0);
        } else {
            return PersistentFacade.getInstance().get(Product.class, _objectId);
        }
    }
}
