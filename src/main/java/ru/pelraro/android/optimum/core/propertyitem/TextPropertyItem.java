/*
 * Multi-line variant of the string property. It stores the value the same way, but action opens
 * the text edit dialog and passes only the title and value, never a max_length.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;

public class TextPropertyItem extends StringPropertyItem
{
    public TextPropertyItem(int id, String name, String value)
    {
        super(id, name, value);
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
        DialogsFragment.textEditDialog(fragment, id(), args);
    }

    @Override
    public Type getType()
    {
        return Type.Text;
    }
}
