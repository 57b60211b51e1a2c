/*
 * Adds icons to the base adapter: the constructor copies the resource ids of the pictograms array
 * once, and getIcon turns an index into a drawable.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.states.IDataSource;

/**
 * Базовый класс для списков с иконками.
 *
 */
public abstract class IconizedItemListAdapter extends ItemListAdapter
{
    private final int[] _icons;

    protected IconizedItemListAdapter(Context context, IDataSource datasource) {
        super(context, datasource);

        TypedArray ta = context.getResources().obtainTypedArray(R.array.pictograms);
        _icons = new int[ta.length()];
        for(int i = 0; i < _icons.length; ++i) {
            // A missing entry yields resource id 0.
            _icons[i] = ta.getResourceId(i, 0);
        }
        // The TypedArray is recycled once the ids are copied, so later lookups use only the int
        // array.
        ta.recycle();
    }

    /**
     * Returns null for an index outside the array, for example -1, or an index equal to its
     * length.
     */
    protected Drawable getIcon(int index)
    {
        return index >= 0 && index < _icons.length
                ? getContext().getResources().getDrawable(_icons[index]) : null;
    }
}
