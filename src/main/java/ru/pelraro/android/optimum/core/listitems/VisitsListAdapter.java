/*
 * Lists client visits, one row per visit, with a name, its status and a formatted date and time.
 * Callers swap the data through setData, which also chooses whether the name column shows the
 * client or the agent.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.ClientVisit;

public class VisitsListAdapter extends BaseAdapter
{
    /**
     * Holds the very list passed to setData, not a copy of it.
     */
    private ArrayList<ClientVisit> _items;
    private Context _context;
    private LayoutInflater _inflater;
    
    private boolean _isGroupByClient = false;
    
    public VisitsListAdapter(Context context)
    {
        _context = context;
        
        _inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        _items = new ArrayList<ClientVisit>();
    }
    
    public void setData(ArrayList<ClientVisit> data, boolean isGroupByClient)
    {
        if (data != null)
        {
            _items = data;   
        }
        else
        {
            // A null argument empties the list currently held; if that list came from an earlier
            // setData call, the caller's list is emptied with it.
            _items.clear();
        }
        _isGroupByClient = isGroupByClient;
        // Called after both the data and the grouping flag change, so the redraw sees both.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public ClientVisit getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            v = _inflater.inflate(R.layout.item_client_visit, parent, false);
        }

        // No holder is stored, so the three views are looked up on every bind.
        TextView name = (TextView)v.findViewById(R.id.name);
        TextView result = (TextView)v.findViewById(R.id.result);
        TextView dateTime = (TextView)v.findViewById(R.id.date_time);
        
        ClientVisit item = getItem(position);
        // When grouping by client the row names the client, otherwise the agent.
        name.setText(_isGroupByClient ? item.client() : item.agent());
        result.setText(item.status());
        // The date_time resource is filled with the visit date, passed through ToString.date, and
        // the visit's time value.
        dateTime.setText(
                _context.getString(R.string.date_time, 
                        ToString.date(item.date()), item.time()));
        return v;
    }
}
