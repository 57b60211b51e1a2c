/*
 * Replaces the plain title header of a module card with a spinner that lets the user pick one
 * filter value. Subclasses supply the list of values, the one to preselect and a callback. The
 * header is built once, the preselected index is looked up in the same list that backs the
 * adapter, and each spinner selection is mapped back to that list by position and passed to
 * onFilterChanged.
 */
package ru.pelraro.android.optimum.core.dashboard.card.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;

public abstract class FilterWidget extends ModuleWidget {

    public FilterWidget(Context context)
    {
        super(context);
    }

    @Override
    protected View createCardHeaderView()
    {
        // inflate spinner layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.card_header_filter_layout, null);

        Spinner spinner = (Spinner) view.findViewById(R.id.header);
        // set spinner adapter
        final ArrayList<HeaderSpinnerAdapter.IFilterValue> filterValues = getFilterValues();
        spinner.setAdapter(new HeaderSpinnerAdapter(getContext(), getTitle(), filterValues));
        // set default spinner selection
        int defaultIndex = filterValues.indexOf(getDefaultFilterValue());
        // indexOf compares with equals, so the default value must match one of the list's own
        // entries to get a real index.
        spinner.setSelection(defaultIndex);
        // add selection listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view,
                                       int position, long itemId)
            {
                // The position indexes filterValues directly, so the adapter must show the values
                // in the same order as this list.
                onFilterChanged(filterValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> listView)
            {
            }
        });

        return view;
    }

    // filter values
    protected abstract ArrayList<HeaderSpinnerAdapter.IFilterValue> getFilterValues();

    protected abstract HeaderSpinnerAdapter.IFilterValue getDefaultFilterValue();

    // callback method which called when filter changes
    protected abstract void onFilterChanged(HeaderSpinnerAdapter.IFilterValue value);
}
