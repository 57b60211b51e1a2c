/*
 * Holds a list of options and the index of the selected one. getValue returns the text of the
 * selected option, or "" when the index falls outside the list. action opens a single-choice
 * dialog with the options and the current index, keyed by the item id.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class SingleChoicePropertyItem extends PropertyItem
{
    private ArrayList<?> _values;
    private int _position;
    
    public SingleChoicePropertyItem(int id, String name, ArrayList<?> values, int position)
    {
        super(id, name);
        _values = values;
        // A null list becomes an empty one, so getValue and action need no null checks.
        if(_values == null)
        {
            _values = new ArrayList<Object>();
        }
        _position = position;
    }

    @Override
    public String getValue()
    {
        // With three options, a position of -1 or 3 yields "".
        if(_position >= 0 && _position < _values.size())
        {
            return _values.get(_position).toString();
        }
        return "";
    }

    @Override
    public void action(Fragment fragment)
    {
        if(!isEditable())
        {
            return;
        }
        Bundle args = new Bundle();
        args.putString("title", name());
        ArrayList<IValue> values = new ArrayList<IValue>();
        // Options that are not IValue are wrapped as EnumerableValue with id 0 and their text, so
        // the dialog receives one element type.
        for (Object o : _values)
        {
            if (o instanceof IValue)
                values.add((IValue) o);
            else
                values.add(new EnumerableValue(0, o.toString()));
        }
        args.putSerializable("string_list", values);
        // The position is passed as it is, even when it is out of range.
        args.putInt("selected_position", _position);
        DialogsFragment.singleChoiceDialog(fragment, id(), args);
    }

    @Override
    public Type getType()
    {
        return Type.SingleChoice;
    }
}
