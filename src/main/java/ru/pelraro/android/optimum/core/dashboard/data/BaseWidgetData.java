/*
 * Holds the card id and type that widget data subclasses receive when constructed and read back,
 * for example to open that card's preferences.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;

public abstract class BaseWidgetData extends InitableImpl {
    private int _cardId;
    private String _cardType;

    public BaseWidgetData(int cardId, String cardType) {
        _cardId = cardId;
        _cardType = cardType;
    }

    protected int getCardId() {
        return _cardId;
    }

    protected String getCardType() {
        return _cardType;
    }
}
