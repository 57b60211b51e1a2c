/*
 * Lists events as rows showing a status icon, the subject, a client or person name, an optional
 * responsible line, the creation date and an importance label coloured by level. The importance
 * attribute is loaded once in the constructor and is used on every bind to turn an event's
 * importance id into its displayed name. Rows are recycled, but their child views are looked up
 * again on every bind, with no holder. setData replaces the list, rebuilds search and redraws,
 * while setResponsibleVisible only changes a flag that the next bind reads.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class EventsListAdapter extends SearchableListAdapter {

    private static final String TAG = EventsListAdapter.class.getSimpleName();
    private Context _context;
    private LayoutInflater _inflater;
    private boolean _isResponsibleVisible = false;
    private Attribute _importanceAttr;

    public EventsListAdapter(Context context) {
        super();
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Event importance attribute
        _importanceAttr = PersistentFacade.getInstance().get(
                Attribute.class, 276);
    }

    public void setData(ArrayList<Event> data) {
        // A null list clears the data instead of failing. Search is rebuilt before the view is
        // notified, so it works on the new items.
        if (data != null) {
            setList(data);
        } else {
            clearData();
        }
        initSearchProvider();
        notifyDataSetChanged();
    }

    public void setResponsibleVisible(boolean visible) {
        _isResponsibleVisible = visible;
    }

    public int getCount() {
        return getList().size();
    }

    public Event getItem(int position) {
        // A position outside the list gives null.
        if (position >= 0 && position < getCount()) {
            return (Event) getList().get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View v, ViewGroup parent) {
        Event item = getItem(position);
        if (v == null) {
            v = _inflater.inflate(R.layout.item_events_list, null);
        }

        ImageView status = (ImageView) v.findViewById(R.id.icon);
        int statusIcon = getStatusDrawable(item.getStatus());
        // The warning icon is used only when the status has no icon of its own and the event is
        // flagged as a warning. Otherwise the status icon is used, and 0 removes the background.
        status.setBackgroundResource(statusIcon == 0 && item.isWarning() ?
                R.drawable.ic_action_warning : statusIcon);

        TextView text = (TextView) v.findViewById(R.id.subject);
        text.setText(item.getSubject());

        text = (TextView) v.findViewById(R.id.client);
        // The client's name comes first, with the responsible person as a fallback. The text is
        // empty when neither is set, so a reused row is cleared.
        String clientName = "";
        if (item.getClient() != null) {
            clientName = item.getClient().name();
        } else if (item.getResponsiblePerson() != null) {
            clientName = item.getResponsiblePerson().name();
        }
        text.setText(clientName);

        text = (TextView) v.findViewById(R.id.responsible);
        Person resPerson = item.getResponsiblePerson();
        // The responsible line shows only when enabled and a person is set; GONE frees its space
        // in the row.
        if (_isResponsibleVisible && resPerson != null) {
            text.setText(resPerson.name());
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }

        text = (TextView) v.findViewById(R.id.date);
        text.setText(ToString.dateTimeShort(item.getCreationDate()));

        text = (TextView) v.findViewById(R.id.priority);
        AttributeValue impAttr = _importanceAttr.value(item.getImportance());
        // An importance id with no matching value shows as empty text.
        text.setText(impAttr != null ? impAttr.name() : "");
        text.setTextColor(getImportanceColor(item.getImportance()));

        return v;
    }

    /**
     * Only the high importance value is dark red; every other id, including unknown ones, is blue.
     */
    private int getImportanceColor(int importanceId) {
        // High importance value
        if (importanceId == Attributes.Value.ATTR_EVENT_IMPORTANCE_HIGH) {
            return _context.getResources().getColor(R.color.red_dark);
        }
        return _context.getResources().getColor(R.color.blue);
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    /**
     * A result of 0 means the status has no icon; only completed and cancelled statuses have one.
     */
    private int getStatusDrawable(int statusAttrValueId) {
        // Completed and canceled status values
        switch (statusAttrValueId) {
            case Attributes.Value.ATTRV_EVENT_STATE_COMPLETED:
                return R.drawable.ic_action_ok;
            case Attributes.Value.ATTRV_EVENT_STATE_CANCELED:
                return R.drawable.ic_action_cancel;
        }
        return 0;
    }
}
