package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.Type;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Позиция относится к одному из типов продукции.
 * <br/>
 * <br/>
 * ==================================================
 * <br/>
 * <b>Доработка:</b>
 * <br/>
 * <b>Название: </b>тип продукции
 * <br/>
 * <b>Описание: </b>Выпадающий список всех возможных словарей <i>Продукция</i>
 * и <i>Расширенный словарь</i>. При выборе значения в документе можно
 * выбрать только товары, принадлежащие выбранному типу номенклатуры.
 * <br/>
 */
public final class BelongsToType extends ItemPredicate {

    public static final int TYPE_ID = 2830009;

    @Override
    public boolean match(Product product) {
        // In attribute mode _objectId is an attribute value id checked on the product's category;
        // otherwise it is a category id.
        if (isByAttribute()) {
            Type t = product.category();
            if (t != null) {
                IAttributesCollection<AttributeKey> a = t.attributes();
                // A product with no category, or a category with no attributes, never matches.
                return a != null ? a.containsValueId(_objectId) : false;
            } else {
                return false;
            }
        } else {
            return product.categoryId() == _objectId;
        }
    }

    @Override
    public IEntity object() {
        if (isByAttribute()) {
            // Returns the first attribute value found, or null when the query gives null or
            // nothing.
            List<AttributeValue> v = PersistentFacade.getInstance().getCollection(
                    AttributeValue.class, DbOperations.getAttributeValue(_objectId));
            return (v == null || v.isEmpty()) ? null : v.get(0);
        } else {
            return PersistentFacade.getInstance().get(Type.class, _objectId);
        }
    }
}
