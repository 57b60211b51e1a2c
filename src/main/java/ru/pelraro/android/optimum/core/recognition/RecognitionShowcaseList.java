/*
 * Holds the values given to the constructor: a list of showcase values, a list of hidden values, a
 * flag for whether any value is left unhidden, and whether the attribute is required. The getters
 * return the same list objects that were passed in, without copying.
 */
package ru.pelraro.android.optimum.core.recognition;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.AttributeValue;

/**
 * Data-структура для коллекции выкладок и признака обязательности заполнения расств на полку.
 *
 */
public class RecognitionShowcaseList {
    /**
     * Shared with the caller, so changes made on either side show through getShowcases.
     */
    private ArrayList<AttributeValue> showcases;
    /**
     * Also stored by reference, so the hidden list is shared the same way.
     */
    private ArrayList<AttributeValue> hiddenList;
    private boolean hasNotHidden; // Есть ли значения, не скрытые ничем.
    /**
     * Taken as given; nothing here checks it against the lists.
     */
    private boolean attrRequired;

    public RecognitionShowcaseList(ArrayList<AttributeValue> showcases,
                                   ArrayList<AttributeValue> hiddenValues,
                                   boolean hasNotHidden,
                                   boolean attrRequired) {
        this.showcases = showcases;
        this.hiddenList = hiddenValues;
        this.hasNotHidden = hasNotHidden;
        this.attrRequired = attrRequired;
    }

    public ArrayList<AttributeValue> getShowcases() {
        return showcases;
    }

    public ArrayList<AttributeValue> getHiddenList() {
        return hiddenList;
    }

    public boolean hasNotHidden() {
        return hasNotHidden;
    }

    public boolean isAttrRequired() {
        return attrRequired;
    }
}
