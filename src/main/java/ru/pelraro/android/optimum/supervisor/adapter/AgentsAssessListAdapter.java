/*
 * Adapts a list of Person records to rows showing a name and a phone number, with the list itself
 * held by SearchableListAdapter. setData replaces or clears that list, then rebuilds the search
 * provider and refreshes the view, in that order.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.logic.Person;

public class AgentsAssessListAdapter extends SearchableListAdapter {
    private LayoutInflater _inflater;
    private Context _context;

    public AgentsAssessListAdapter(Context context) {
        _context = context;
        _inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<Person> data) {
        // A null argument clears the list instead of storing null, so getCount can always call
        // size.
        if (data != null)
            setList(data);
        else
            clearData();

        initSearchProvider();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Person getItem(int position) {
        // The cast assumes the list holds only Person objects, as supplied through setData.
        return (Person) getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        Person item = getItem(position);

        View rowView = convertView;
        if (rowView == null) {
            // The row is inflated without a parent, which is why the lint warning is suppressed.
            // Rows passed back in convertView are reused and only their texts are reset.
            rowView = _inflater.inflate(R.layout.item_agent_assess_list, null);
        }

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(item.name());

        tv = (TextView) rowView.findViewById(R.id.phone);
        tv.setText(item.getPhone());

        return rowView;
    }
}
