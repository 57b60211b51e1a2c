package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.ClassFactory;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;

/**
 * Используется для проверки - подходит ли товар под условие или нет.
 */
public abstract class ItemPredicate implements IPredicate<Product> {

    /**
     * Classes are looked up by their static TYPE_ID field; every class registered below declares
     * one.
     */
    private static final ClassFactory<ItemPredicate> _factory = new ClassFactory<ItemPredicate>(
            "TYPE_ID", 5);

    static {
        //Позиция принадлежит выбранному в условиях документу.
        _factory.register(BelongsToDocument.class);
        //Позиция принадлежит определенной группе.
        _factory.register(BelongsToGroup.class);
        //Позиция относится к одному из типов продукции.
        _factory.register(BelongsToType.class);
        // Позиция - конкретный товар.
        _factory.register(IsSameProduct.class);
        // удалить при доработке механизма предикатов
        _factory.register(IsProductHaveAttributeValue.class);
    }

    public static ItemPredicate create(int typeId, boolean isAttribute) {
        // An unknown typeId gives the shared Null predicate, which matches nothing, so callers
        // never get null.
        ItemPredicate p = _factory.create(typeId);
        if (p == null) {
            return Null;
        }
        // Null is skipped here, so the shared instance is never marked by attribute.
        p.setByAttribute(isAttribute);
        return p;
    }

    /**
     * One shared instance; setObject does nothing, so its object id stays 0.
     */
    private static final ItemPredicate Null = new ItemPredicate() {

        @Override
        public boolean match(Product object) {
            return false;
        }

        @Override
        public void setObject(int objectId) {
        }

        @Override
        public IEntity object() {
            return null;
        }
    };

    private boolean _isByAttribute = false;
    /**
     * Private; set only by create, right after the object is made.
     */
    private void setByAttribute(boolean isByAttribute) {
        _isByAttribute = isByAttribute;
    }

    public boolean isByAttribute() {
        return _isByAttribute;
    }

    /**
     * Means a group, category, product or attribute value id depending on the subclass and the
     * attribute flag.
     */
    protected int _objectId;

    public abstract IEntity object();

    public void setObject(int objectId) {
        _objectId = objectId;
    }

    @Override
    public boolean equals(Object o) {
        // A null or a non-predicate falls back to identity equality, which gives false.
        if (o == null || !(o instanceof ItemPredicate)) {
            return super.equals(o);
        }
        // Equal only when the class, the attribute flag and the object id are all the same;
        // hashCode uses the object id.
        return getClass().equals(o.getClass())
                && _isByAttribute == ((ItemPredicate) o)._isByAttribute
                && _objectId == ((ItemPredicate) o)._objectId;
    }

    @Override
    public int hashCode() {
        return _objectId;
    }
}
