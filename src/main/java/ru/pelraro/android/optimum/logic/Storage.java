/*
 * Contract for a store of per-product quantities that also serves as a product filter; amounts
 * change by a signed delta.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;

/**
 * Stock of products (warehouse, van, moneyback amounts...): as a product filter it matches the
 * products it holds.
 */
public interface Storage extends IProductFilter {

    int id();

    String name();

    double amount(int productId);

    void changeAmount(int productId, double delta);

    boolean contains(int productId);
}
