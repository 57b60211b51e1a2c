/*
 * Integer ids, one per row kind on the item info screen, passed as the first SimpleItem argument
 * by ItemInfoDataController.
 */
package ru.pelraro.android.optimum.ui.data;

public interface ItemInfoStaticItems {
    public final static int ID = 0;
    public final static int NAME = 5;
    public final static int SHORT_NAME = 10;
    public final static int EX_ID = 20;
    public final static int LAST_SALES = 15;
    public final static int AMOUNTS = 30;
    public final static int PRICES = 50;
    public final static int PRESENTATION = 60;
    public final static int ACTIVITIES = 40;
}
