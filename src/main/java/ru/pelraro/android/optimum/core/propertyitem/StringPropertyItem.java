package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class StringPropertyItem extends PropertyItem
{
    private String _value;
    private boolean _hasLimit;
    private int _limit;
    
    /*! \param id - identity of item
     *  \param name - name of property
     *  \param value - initial value */
    public StringPropertyItem(int id, String name, String value)
    {
        super(id, name);
        // Null becomes "", so getValue() never returns null.
        _value = (value == null) ? "" : value;
    }

    /*! \return value of property */
    @Override
    public String getValue()
    {
        return _value;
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
        args.putString("string_value", getValue());
        // The key is left out entirely when there is no limit, so the dialog sees no maximum
        // length.
        if(_hasLimit)
        {
            args.putInt("max_length", _limit);
        }
        DialogsFragment.stringEditDialog(fragment, id(), args);
    }

    @Override
    public Type getType()
    {
        return Type.String;
    }

    /*! \param edit length limit, no limit if not positive
     *  \return instance of this */
    public StringPropertyItem setLimit(int edit)
    {
        if(edit > 0)
        {
            _limit = edit;
            _hasLimit = true;
        }
        else
        {
            _hasLimit = false;
        }
        return this;
    }
}
