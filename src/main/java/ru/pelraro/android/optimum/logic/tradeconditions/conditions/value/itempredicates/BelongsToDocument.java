package ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates;

import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.Product;

/**
 * <b>Первоначальное описание условия:</b>
 * <br/>
 * Позиция принадлежит выбранному в условиях документу акции.
 * <br/>
 */
public final class BelongsToDocument extends ItemPredicate {

    public static final int TYPE_ID = 2830008;

    @Override
    public boolean match(Product product) {
        return true;
    }

    @Override
    public IEntity object() {
        return null;
    }
}
