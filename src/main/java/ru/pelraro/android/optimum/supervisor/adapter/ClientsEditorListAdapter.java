/*
 * Lists clients in the supervisor's route editor with external id and name, address, assigned
 * agent, visit rule, visit time and any service error. The constructor loads a table from visit
 * period ids to their texts once, and getView uses it to name a cyclic client's period, falling
 * back to the number. setData replaces the list, rebuilds search and refreshes. Rows are recycled
 * through a holder kept in the view tag.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteClientItem;

public class ClientsEditorListAdapter extends SearchableListAdapter {

    private final static String TAG = ClientsEditorListAdapter.class.getSimpleName();

    /**
     * Maps a period value id to its display text; stays empty when the attribute is absent.
     */
    SparseArray<String> _periodValues = new SparseArray<>();

    private Context _context;
    private LayoutInflater _inflater;

    public ClientsEditorListAdapter(Context context) {
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attribute holding the names of visit periods
        Attribute attr = PersistentFacade.getInstance()
                .get(Attribute.class, 798);

        // Without the attribute the table stays empty, so every period is later shown as its
        // number.
        if (attr != null) {
            for (AttributeValue value : attr.values()) {
                _periodValues.put(value.id(), value.getText());
            }
        } else {
            Logger.warn(TAG, "There is no attribute %d in database. Information could " +
                    "be not full.", 798);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates it and caches its views in a holder; later uses reuse
        // that holder.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.item_routes_client_list, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.agent = (TextView) convertView.findViewById(R.id.agent);
            holder.rule = (TextView) convertView.findViewById(R.id.rule);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.error = (TextView) convertView.findViewById(R.id.error);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The drag handle of the shared row layout is hidden on every bind.
        convertView.findViewById(R.id.grippy).setVisibility(View.INVISIBLE);

        RouteClientItem clientItem = getItem(position);

        Person client = clientItem.getClient();
        holder.title.setText(_context.getString(R.string.product_amount_item, client.exId(), client.name()));
        holder.address.setText(client.getAddress());

        // Every branch sets the icon, agent and rule, so a recycled row keeps nothing from its
        // previous client.
        if (clientItem.isInRoute()) {
            Person agent = clientItem.getAgent();
            // A route entry without an agent shows the agent caption with an empty name.
            holder.agent.setText(_context.getString(R.string.agent_title, agent == null ? "" : agent.name()));

            if (clientItem.isCyclic()) {
                // Fixed cyclic visits get their own icon, distinct from ordinary cyclic ones.
                if (clientItem.isFixing()) {
                    holder.icon.setImageResource(R.drawable.ic_visit_circular_fixed);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_visit_circular);
                }

                // Falls back to the raw number: period 3 with no entry in the table is shown as
                // "3".
                String period = _periodValues.get(clientItem.getPeriod(),
                        String.valueOf(clientItem.getPeriod()));
                holder.rule.setText(_context.getString(R.string.service_date_period,
                        ToString.dateWithWeek(clientItem.getServiceStartDate()),
                        period));
            } else {
                holder.icon.setImageResource(R.drawable.ic_visit_single);
                holder.rule.setText(_context.getString(R.string.single_visit));
            }
        } else {
            // Outside a route, the rule says whether the client was removed from a route or was
            // never in one; image resource 0 clears the icon.
            holder.rule.setText(_context.getString(clientItem.isDeletedRoute() ?
                    R.string.deleted_from_route : R.string.not_in_route));
            holder.icon.setImageResource(0);
            holder.agent.setText("");
        }

        // The error line uses GONE, so rows without a service error give it no space.
        if (clientItem.isFaultyService()) {
            holder.error.setVisibility(View.VISIBLE);
            holder.error.setText(clientItem.getServiceError());
        } else {
            holder.error.setVisibility(View.GONE);
        }

        // The visit time is held in seconds and shown as hours and minutes.
        int visitSucTime = clientItem.getTimeInSecs();
        holder.time.setText(ToString.hourMinute(visitSucTime));

        return convertView;
    }

    public void setData(ArrayList<RouteClientItem> data) {
        if (data != null) {
            setList(data);
        } else {
            clearData();
        }

        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public RouteClientItem getItem(int position) {
        return (RouteClientItem) getList().get(position);
    }

    /**
     * All items report id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView address;
        TextView agent;
        TextView rule;
        TextView time;
        TextView error;
    }

}
