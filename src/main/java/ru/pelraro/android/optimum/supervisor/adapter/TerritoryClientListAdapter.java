/*
 * Shows Person clients as checkable rows and marks those whose id is in a selection set. setData
 * passes the list to the base SearchableListAdapter and rebuilds its search provider. setSelected
 * replaces only the selection. Both ask the list to redraw, and getView then reads the set to tick
 * each row's checkbox and tint its background.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.logic.Person;

public class TerritoryClientListAdapter extends SearchableListAdapter
{
    static private final String  TAG = TerritoryClientListAdapter.class.getSimpleName();

    private LayoutInflater _inflater;
    private Context _context;
    /**
     * Holds the caller's set itself, not a copy, so later changes by the caller show on the next
     * redraw. getView calls contains on it, so it must be assigned through setData or setSelected
     * before any row is drawn.
     */
    private Set<Integer> _choosen = null;

    public TerritoryClientListAdapter(Context context)
    {
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused when the list offers one; a new row is inflated only otherwise,
        // with the parent given for layout params but not attached (false).
        View view = convertView;
        if (view == null)
        {
            view = _inflater.inflate(R.layout.item_territory_client_list, parent, false);
        }

        TextView title = (TextView)view.findViewById(R.id.title);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

        // getItem casts entries from the base list, so the list passed to setData must hold only
        // Person objects.
        Person client = getItem(position);
        int clientId = client.id();

        // Сохранение идентификатора клиента в теге.
        title.setTag(clientId);

        checkBox.setChecked(_choosen.contains(clientId));
        title.setText(client.searchName());

        // The else branch resets the background to transparent because a recycled row may still
        // carry the orange tint of the previous selected client it showed.
        if (_choosen.contains(clientId))
            view.setBackgroundResource(R.color.orange_pale);
        else
            view.setBackgroundResource(android.R.color.transparent);

        return view;
    }

    public void setData(ArrayList<Person> data, Set<Integer> selected)
    {
        _choosen = selected;

        // A null list clears the data instead of being handed to setList, so getCount still has a
        // list to measure.
        if (data != null)
            setList(data);
        else
            clearData();

        // The search provider is initialised only after the new list is in place, and then the
        // view is told to redraw.
        initSearchProvider();
        notifyDataSetChanged();
    }

    public void setSelected(Set<Integer> selected)
    {
        _choosen = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return getList().size();
    }

    @Override
    public Person getItem(int position)
    {
        return (Person) getList().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0; the client id is carried in the title's tag instead.
        return 0;
    }

    @Override
    protected String getSearchProviderTag()
    {
        // The class's simple name is the tag that identifies this adapter's search provider.
        return TAG;
    }
}
