/*
 * Holds a Date and shows it as text through ToString.time. action opens a time dialog titled with
 * the item name and keyed by the item id.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class TimePropertyItem extends PropertyItem
{
    private Date _date;
    
    public TimePropertyItem(int id, String name, Date date)
    {
        super(id, name);
        _date = date;
    }

    @Override
    public String getValue()
    {
        return ToString.time(_date);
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
        // date_value, in milliseconds since the epoch, is added only when a date is set, so a null
        // date sends the dialog no starting time.
        if(_date != null)
        {
            args.putLong("date_value", _date.getTime());
        }
        DialogsFragment.timeDialog(fragment, id(), args);
    }

    @Override
    public Type getType()
    {
        return Type.Time;
    }
}
