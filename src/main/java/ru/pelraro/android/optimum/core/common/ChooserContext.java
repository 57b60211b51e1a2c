/*
 * Base chooser that holds a fixed item list, reports the first item as selected and no caption,
 * and turns a choice by index into a call to the subclass's choose(T).
 */
package ru.pelraro.android.optimum.core.common;

import java.util.List;

public abstract class ChooserContext<T> implements IChooserContext<T> {

    private final List<T> _items;

    public ChooserContext(List<T> items) {
        _items = items;
    }

    @Override
    public List<T> items() {
        return _items;
    }

    @Override
    public int selection() {
        return 0;
    }

    @Override
    public String caption() {
        return null;
    }

    @Override
    public void choose(int index) {
        choose(_items.get(index));
    }
}
