/*
 * Holds an attribute with its list of values, an optional hidden list and a flag, all fixed at
 * construction; the getters return the stored list references.
 */
package ru.pelraro.android.optimum.core.recognition;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;

/**
 * Объект для хранения обязательного для ввода списка
 */
public class RecognitionRequiredList {
    private final Attribute attribute;
    private final ArrayList<AttributeValue> values;
    private final ArrayList<AttributeValue> hiddenList;
    private final boolean hasNotHidden;

    /**
     * The two-argument form leaves the hidden list null and hasNotHidden false, so callers of
     * getHiddenList must handle null.
     */
    public RecognitionRequiredList(Attribute attribute, ArrayList<AttributeValue> values) {
        this(attribute, values, null, false);
    }

    public RecognitionRequiredList(Attribute attribute, ArrayList<AttributeValue> values, ArrayList<AttributeValue> hidden, boolean hasNotHidden) {
        this.attribute = attribute;
        this.values = values;
        this.hiddenList = hidden;
        this.hasNotHidden = hasNotHidden;
    }

    public ArrayList<AttributeValue> getValues() {
        return values;
    }

    public ArrayList<AttributeValue> getHiddenList(){
        return hiddenList;
    }

    public boolean hasNotHidden(){
        return hasNotHidden;
    }

    public Attribute getAttribute() {
        return attribute;
    }
}
