/*
 * A single-choice item that keeps its own copy of the values and position so it can override
 * getValue. When the position is out of range, it shows instead the value of attribute 269, loaded
 * from PersistentFacade, whose id equals author_position.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class EventSingleChoicePropertyItem extends SingleChoicePropertyItem {
    private ArrayList<?> _values;
    private int _position;
    private int _author_position;

    public EventSingleChoicePropertyItem(int id, String name,
                                         ArrayList<?> values, int position, int author_position) {
        super(id, name, values, position);

        // A null list is replaced with an empty one so the size check in getValue never fails.
        _values = values;

        if (_values == null) {
            _values = new ArrayList<>();
        }

        _position = position;
        _author_position = author_position;
    }

    @Override
    public String getValue() {
        // Example: position -1 skips the list and goes to the fallback. author_position is
        // compared against value ids, not used as an index.
        if (_position >= 0 && _position < _values.size()) {
            return _values.get(_position).toString();
        } else {
            // fall back to the matching value of attribute 269
            Attribute copyAuthor = PersistentFacade.getInstance().get(Attribute.class,
                    269);
            for (AttributeValue val : copyAuthor.values()) {
                if (val.id() == _author_position) {
                    return val.getText();
                }
            }
        }
        // Reached when no value of attribute 269 has the given id.
        return "";
    }

}
