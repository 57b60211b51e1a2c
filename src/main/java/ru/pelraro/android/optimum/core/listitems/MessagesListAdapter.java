/*
 * Shows a list of messages with time, text, client, type and status, plus a begin–end date range
 * for tasks. The rows live in the list kept by SearchableListAdapter: setData stores or clears it,
 * rebuilds the search provider and refreshes the view, in that order. getView keeps the row's text
 * views in a ViewHolder stored as the view's tag, and resolves the client, type and status text on
 * each bind.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

/**
 * Адаптер для списка сообщений.
 */
public class MessagesListAdapter extends SearchableListAdapter
{
    private static final String TAG = "MessagesListAdapter";

    private LayoutInflater _inflater;
    private Context _context;
    private Attribute _statusAttr;
    private Attribute _typesAttr;
    /**
     * Fixed when the adapter is created; overdue colouring compares task end dates with this
     * moment.
     */
    private Date _now;

    public MessagesListAdapter(Context context)
    {
        _inflater = LayoutInflater.from(context);
        _context = context;
        _now = DateUtils.now();
        // Type and status captions are looked up in these two attributes by each message's type
        // and status codes; both are loaded once per adapter.
        _statusAttr = PersistentFacade.getInstance().get(Attribute.class, 251);
        _typesAttr  = PersistentFacade.getInstance().get(Attribute.class, 253);
    }

    public void setData(ArrayList<Message> data)
    {
        if (data != null)
        {
            // A null argument is routed to clearData rather than passed to setList.
            setList(data);
        }
        else
        {
            clearData();
        }
        // Runs after the list is replaced, so the search provider is set up against the new rows.
        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return getList().size();
    }

    @Override
    public Message getItem(int position)
    {
        // The cast relies on the base list holding only the Message objects that setData put
        // there.
        return (Message) getList().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row gets a holder with its six text views stored as the view's tag; a recycled row
        // reuses that holder and skips the findViewById calls.
        if (convertView == null)
        {
        	convertView = _inflater.inflate(R.layout.item_messages_list, parent, false);

            holder = new ViewHolder();

            holder.textDateTime = (TextView) convertView.findViewById(R.id.msgDateTime);
            holder.textType     = (TextView) convertView.findViewById(R.id.msgType);
            holder.textMessage  = (TextView) convertView.findViewById(R.id.msgText);
            holder.textClient   = (TextView) convertView.findViewById(R.id.msgClient);
            holder.textDates   = (TextView) convertView.findViewById(R.id.msgDates);
            holder.textStatus   = (TextView) convertView.findViewById(R.id.msgStatus);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);

        final Person client = Persons.getClient(message.clientID());
        final AttributeValue msgTypeAttr  = _typesAttr.value(message.type());
        final AttributeValue msgStatusAttr  = _statusAttr.value(message.status());

        String clientName = client == null ? "" : client.name();
        String type = msgTypeAttr == null ? null : msgTypeAttr.getText();
        // type and status may be null, which shows as empty text.
        String status = msgStatusAttr == null ? null : msgStatusAttr.getText();

        holder.textMessage.setText(message.msgText());
        holder.textDateTime.setText(ToString.dateTimeShort(message.dateTime()));

        if (clientName != null && !clientName.isEmpty())
        {
            holder.textClient.setText(clientName);
            holder.textClient.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.textClient.setVisibility(View.GONE);
        }

        // Даты
        if (message.isTask() || message.isTaskForGroup())
        {
        	holder.textDates.setVisibility(View.VISIBLE);

	        // Example: with a begin date and no end date the range is the formatted begin date
	        // followed by the undefined-end placeholder; without either date the undefined-dates
	        // string is shown.
	        String dates = _context.getString(R.string.messages_dates_undefined);
	        if (message.getDateBegin() != null || message.getDateEnd() != null)
	        {
	        	String begin = message.getDateBegin() == null ? _context.getString(R.string.unset_date_bracket) : ToString.date(message.getDateBegin());
	        	String end = message.getDateEnd() == null ? _context.getString(R.string.undefined_date_bracket) : ToString.date(message.getDateEnd());
	        	dates = _context.getString(R.string.messages_dates, begin, end);
	        }

	        holder.textDates.setText(dates);

	        // Red only for an unfinished task whose end date is before _now; otherwise the colour
	        // is reset, because the row may be recycled from an overdue one.
	        if (!Message.isStatusFinished(message.status()) && message.getDateEnd() != null && message.getDateEnd().before(_now))
	        {
	        	holder.textDates.setTextColor(_context.getResources().getColor(R.color.red_dark));
	        }
	        else
	        {
	        	holder.textDates.setTextColor(_context.getResources().getColor(R.color.black_light));
	        }
        }
        else
        {
        	// Non-task messages hide the range entirely.
        	holder.textDates.setVisibility(View.GONE);
        }

        holder.textType.setText(type);
        holder.textStatus.setText(status);

        return convertView;
    }

    @Override
    protected String getSearchProviderTag()
    {
        return TAG;
    }

    final private class ViewHolder
    {
        TextView textDateTime;
        TextView textType;
        TextView textMessage;
        TextView textClient;
        TextView textDates;
        TextView textStatus;
    }
}
