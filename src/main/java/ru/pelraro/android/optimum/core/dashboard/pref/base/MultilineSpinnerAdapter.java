/*
 * Wraps ArrayAdapter so that every view it returns, both the selected item and the drop-down rows,
 * passes through setMultiline. That method turns off single-line mode on the text view named by
 * the constructor's textViewResourceId.
 */
package ru.pelraro.android.optimum.core.dashboard.pref.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows wrap long texts onto several lines instead of cutting them.
 */
public class MultilineSpinnerAdapter<T> extends ArrayAdapter<T>
{
    private final int _textViewResourceId;

    public MultilineSpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
    {
        super(context, resource, textViewResourceId, objects);
        _textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return setMultiline(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return setMultiline(super.getDropDownView(position, convertView, parent));
    }

    private View setMultiline(View view)
    {
        // The text is looked up by that id; a view without it is returned unchanged instead of
        // throwing.
        TextView text = (TextView) view.findViewById(_textViewResourceId);
        if (text != null)
        {
            text.setSingleLine(false);
        }
        return view;
    }
}
