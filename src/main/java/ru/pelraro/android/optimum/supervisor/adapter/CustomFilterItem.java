/*
 * Pairs one attribute with the list of its value ids the user picked and toggles ids in that list.
 * The list passed to the constructor is held and changed in place, and getSelected hands back that
 * same list.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class CustomFilterItem {

    private Attribute _attr;
    private ArrayList<Integer> _values;

    public CustomFilterItem(Attribute attr, ArrayList<Integer> values) {
        _attr = attr;
        _values = values;
    }

    public int getAttrId() {
        return _attr.id();
    }

    public String getTitle() {
        return _attr.name();
    }

    public List<AttributeValue> getValues() {
        return _attr.values();
    }

    public List<Integer> getSelected() {
        return _values;
    }

    public boolean isSelected(int itemId) {
        return _values.contains(itemId);
    }

    /**
     * Toggles an id, so this method adds an id at most once. Integer.valueOf makes remove drop the
     * value rather than the element at that index: with [5, 7], switchSelection(7) leaves [5].
     */
    public void switchSelection(int id) {
        if (isSelected(id)) {
            _values.remove(Integer.valueOf(id));
        } else {
            _values.add(id);
        }
    }

}
