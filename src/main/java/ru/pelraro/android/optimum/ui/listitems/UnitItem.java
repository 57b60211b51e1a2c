/*
 * Plain holder for the three display strings of one unit row.
 */
package ru.pelraro.android.optimum.ui.listitems;

public class UnitItem implements Item {

    public String unitName;
    public String unitRatio;
    public String priceForUnit;

}
