/*
 * Adapter for the agent events dashboard card. Each row shows an importance marker, the event
 * subject, and either the client's name or a collaborator label. setData replaces the event list
 * from AgentEventsWidgetData and triggers a redraw.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentEventsWidgetData;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AgentEventsWidgetAdapter extends BaseAdapter
{
    private Context _context;
    private List<Event> _events;

    public AgentEventsWidgetAdapter(Context context)
    {
        _context = context;
        // Starts empty, so the card shows no rows before setData.
        _events = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return _events.size();
    }

    @Override
    public Event getItem(int i)
    {
        return _events.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container)
    {
        Event event = getItem(position);

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(_context);
            // Inflated without a parent only when the list has no recycled row to offer.
            convertView = inflater.inflate(R.layout.card_item_events_list, null);
        }

        ImageView indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        TextView clientTextView = (TextView) convertView.findViewById(R.id.client);

        // Важные события отмечаются красным индикатором
        int iconResId = event.getImportance() == Attributes.Value.ATTR_EVENT_IMPORTANCE_HIGH
                ? R.drawable.red_circle : R.drawable.blue_circle;
        // Any importance other than high, including a missing one, gets the blue marker.
        indicatorView.setImageResource(iconResId);
        titleTextView.setText(event.getSubject());
        // A client id of -1 marks an event with no client. In that case getClient is never called
        // and the collaborator string is shown instead.
        if(event.getClientId() != -1)
        {
            clientTextView.setText(event.getClient().name());
        }
        else
        {
            clientTextView.setText(R.string.collaborator);
        }

        return convertView;
    }

    public void setData(AgentEventsWidgetData data)
    {
        // Keeps the list returned by getEvents, not a copy. data must not be null.
        _events = data.getEvents();
        notifyDataSetChanged();
    }
}
