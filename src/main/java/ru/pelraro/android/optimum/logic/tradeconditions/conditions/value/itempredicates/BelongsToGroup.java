package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Group;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Позиция принадлежит определенной группе.
 * <br/>
 * <br/>
 * ==================================================
 * <br/>
 * <b>Доработка:</b>
 * <br/>
 * <b>Название: </b>группа
 * <br/>
 * <b>Описание: </b>Выпадающий список всех возможных словарей <i>Продукция</i>
 * и <i>Расширенный словарь</i>. При выборе значения в документе можно
 * выбрать только товары, принадлежащие выбранной группе.
 * <br/>
 * ==================================================
 */
public final class BelongsToGroup extends ItemPredicate {

    public static final int TYPE_ID = 2830010;

    @Override
    public boolean match(Product product) {
        // In attribute mode _objectId is an attribute value id checked on the product's group;
        // otherwise it is a group id.
        if (isByAttribute()) {
            Group g = product.group();
            if (g != null) {
                IAttributesCollection<AttributeKey> a = g.attributes();
                // A product with no group, or a group with no attributes, never matches.
                return a != null ? a.containsValueId(_objectId) : false;
            } else {
                return false;
            }
        } else {
            return product.groupId() == _objectId;
        }
    }

    @Override
    public IEntity object() {
        if (isByAttribute()) {
            // In attribute mode the object is the first attribute value found, or null if none is
            // found.
            List<AttributeValue> v = PersistentFacade.getInstance().getCollection(
                    AttributeValue.class, DbOperations.getAttributeValue(_objectId));
            return (v == null ||  v.isEmpty() ) ? null : v.get(0);
        } else {
            return PersistentFacade.getInstance().get(Group.class, _objectId);
        }
    }
}
