/*
 * A spinner adapter whose closed view shows a fixed title above the selected value's name, while
 * the drop-down rows show only the names. Both views take the label from IFilterValue.getName with
 * the adapter's context, not from toString. The base ArrayAdapter holds the same list for the
 * count and for the simple_list_item_1 drop-down rows.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.core.R;

public class HeaderSpinnerAdapter extends ArrayAdapter
{
    private List<IFilterValue>_objects;
    private String _title;
    
    /**
     * Constructor
     * 
     * @param context The current context.
     * @param spinnerTitle The title shown above the selected item.
     * @param objects The objects to represent in the spinner.
     */
    public HeaderSpinnerAdapter(Context context, String spinnerTitle, List<IFilterValue> objects)
    {
        super(context, android.R.layout.simple_list_item_1, objects);
        
        _objects = objects;
        _title = spinnerTitle;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled item_header_spinner view may hold another row's values, so both texts are set
        // on each call.
        View v = convertView;
        if (v == null)
        {
            v = View.inflate(getContext(), R.layout.item_header_spinner, null);
        }
        
        ((TextView)v.findViewById(R.id.title)).setText(_title);
        ((TextView)v.findViewById(R.id.item)).setText(_objects.get(position).getName(getContext()));
        return v;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The base class inflates or reuses simple_list_item_1; its text is then replaced with
        // getName instead of the toString text that ArrayAdapter shows.
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView)view.findViewById(android.R.id.text1)).setText(_objects.get(position).getName(getContext()));

        return view;
    }
        
    /**
     * Supplies the label for each value and receives the adapter's context to build it.
     */
    public static interface IFilterValue
    {
        String getName(Context context);
    }
}
