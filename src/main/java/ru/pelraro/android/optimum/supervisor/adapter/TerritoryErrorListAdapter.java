/*
 * Lists the results of territory changes as single text rows. setData fills the base searchable
 * list and rebuilds its search provider. getView builds each row from a localized description of
 * the client, the action caption and the agent, adds a reason line when the entry has text, and
 * colors the row green on success and red otherwise. getTerritoryChangeCaption turns the action
 * enum into a localized caption.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.listitems.SearchableListAdapter;
import ru.pelraro.android.optimum.logic.TerritoryChange;
import ru.pelraro.android.optimum.logic.TerritoryChangeError;

public class TerritoryErrorListAdapter extends SearchableListAdapter
{
    static private final String  TAG = TerritoryErrorListAdapter.class.getSimpleName();

    private LayoutInflater _inflater;
    private Context _context;

    public TerritoryErrorListAdapter(Context context)
    {
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
            view = _inflater.inflate(R.layout.item_territory_error_list, parent, false);

        // The row layout holds one TextView, with id item, that carries the whole message.
        TextView item = (TextView)view.findViewById(R.id.item);

        TerritoryChangeError error = getItem(position);
        String action = getTerritoryChangeCaption(error.getAction());

        // The format arguments go in the order client, action caption, agent, so the placeholders
        // in territory_error_description must follow that order.
        String res1 = OptimumApplication.app().getString(R.string.territory_error_description, error.getClient(), action, error.getAgent());

        String res2 = null;
        if (error.getText() != null)
            res2 = OptimumApplication.app().getString(R.string.territory_error_reason, error.getText());


        // Null results fall back to empty strings, so with no text the row shows only the
        // description.
        String description = res1 != null ? res1: "";
        String reason = res2 != null ? res2 : "";

        // With text present, the two parts are joined by a period and a line separator: a
        // description "A" and a reason "B" give "A." on one line and "B" on the next.
        if (error.getText() != null)
            description = String.format("%s.%n%s", res1, reason);

        item.setText(description);

        // The color follows isSuccess, not the presence of text, so an entry with a reason can
        // still show green.
        item.setTextColor(error.isSuccess() ? Color.GREEN : Color.RED);
        return view;
    }

    public void setData(List<TerritoryChangeError> data)
    {
        // A null list clears the data rather than reaching setList.
        if (data != null)
            setList(data);
        else
            clearData();

        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return getList().size();
    }

    @Override
    public TerritoryChangeError getItem(int position)
    {
        return (TerritoryChangeError) getList().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    protected String getSearchProviderTag()
    {
        return TAG;
    }

    private String getTerritoryChangeCaption(TerritoryChange.Action action)
    {
        // "unknown" stays only for an action outside the four cases; a null action throws
        // NullPointerException at the switch.
        String caption = "unknown";
        switch (action)
        {
            case Move:
                // Captions are read through the adapter's context, while the row texts come from
                // the application instance.
                caption = _context.getString(R.string.territory_move);
                break;
            case Add:
                caption = _context.getString(R.string.territory_add);
                break;
            case Copy:
                caption = _context.getString(R.string.territory_copy);
                break;
            case Remove:
                caption = _context.getString(R.string.territory_remove);
                break;
        }

        return caption;
    }
}
