/*
 * Declares amount rounding for a product tree item, a stock variant that also takes a product
 * count, a reset and a description.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public interface IRoundAlgorithm {
    public abstract void reset();

    public abstract double roundAmount(ProductTreeItem treeItem, double amount);
    
    public abstract double roundStockAmount(ProductTreeItem treeItem, double amount, double productCount);
    
    public abstract String description();
}
