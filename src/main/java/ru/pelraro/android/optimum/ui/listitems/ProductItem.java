/*
 * Plain data for a product row; the name and info start empty, while icons and color start null.
 */
package ru.pelraro.android.optimum.ui.listitems;

public class ProductItem implements Item {
    public String productName = "";
    public String productInfo = "";
    public int[] icons;
    public boolean isBold;
    public Integer color;
    public int id;
}
