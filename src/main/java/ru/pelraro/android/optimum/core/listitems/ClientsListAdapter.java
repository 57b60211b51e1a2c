/*
 * Renders a list of Person rows for a searchable client list. setData stores the route and the
 * attribute provider, installs the list, rebuilds search and refreshes the view. getView then
 * draws each row from three sources: the provider (title colour and icon), the route (light-green
 * mark) and the visit captured when the adapter was built (green mark). getView dereferences
 * _provider without a check, so setData with a non-null provider must run before any row is drawn.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;

public class ClientsListAdapter extends SearchableListAdapter {

    private static final String TAG = ClientsListAdapter.class.getSimpleName();

    private Route _route;
    private LayoutInflater _inflater;
    private Context _context;
    /**
     * Drawable resource ids of the theme pictograms; the icon indexes returned by the provider are
     * positions in this array.
     */
    private int[] _icons;
    private PersonGraphicalAttributesProvider _provider;
    /**
     * Read only once, in the constructor, so a visit started or finished later is not reflected
     * until a new adapter is built; it is null when visit control is off.
     */
    private Visit _visit;

    public ClientsListAdapter(Context context)
    {
        _context = context;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _icons = ThemeResources.getPictograms(_context);
        _visit = VisitController.isVisitControl() ? VisitController.getInstance().getStarted() : null;
    }

    public View getView(int position, View v, ViewGroup parent)
    {
        if (v == null)
        {
            // Inflated against the parent without attaching it, so the row takes its layout params
            // from the list; a recycled view skips this step.
            v = _inflater.inflate(R.layout.item_client_list, parent, false);
        }

        TextView title = (TextView)v.findViewById(R.id.title);
        TextView address = (TextView)v.findViewById(R.id.address);
        TextView exid = (TextView)v.findViewById(R.id.exid);
        ImageView icon = (ImageView)v.findViewById(R.id.icon);
        View mark = v.findViewById(R.id.mark);

        Person p = getItem(position);

        title.setText(p.searchName());
        Integer color = _provider.colorFor(p);
        // A null colour means the provider has no colour for this person, and the title falls back
        // to black.
        if (color == null)
            color = _context.getResources().getColor(R.color.black);
        title.setTextColor(color);

        address.setText(p.searchComment());
        if (Person.isShowExId())
            exid.setText(p.exId());
        else
            exid.setVisibility(View.GONE);

        int markColor = _context.getResources().getColor(android.R.color.transparent);
        boolean clientVisited = _visit != null && _visit.getClientId() == p.id();
        boolean pointInRoute = Routes.isPointInRouteDate(_route, p);
        // A green mark for the client of the started visit takes priority over the light-green
        // route mark; for example, a person who is both visited and on the route gets green. With
        // neither, the mark stays transparent.
        if (clientVisited)
        {
            markColor = _context.getResources().getColor(R.color.green);
        }
        else if (pointInRoute)
        {
            markColor = _context.getResources().getColor(R.color.green_light);
        }
        mark.setBackgroundColor(markColor);

        int[] iconsIndexes = _provider.iconsFor(p);
        // Only the first icon index is shown; a null or empty array clears the image so a recycled
        // row does not keep the previous person's icon.
        if (iconsIndexes != null && iconsIndexes.length != 0)
        {
            icon.setImageDrawable(getIcon(iconsIndexes[0]));
        }
        else
        {
            icon.setImageDrawable(null);
        }

        return v;
    }

    /**
     * Null data clears the list instead of keeping the old one; the search provider is rebuilt
     * after the list is replaced so that search works on the new rows.
     */
    public void setData(ArrayList<Person> data, Route route, PersonGraphicalAttributesProvider provider)
    {
        _provider = provider;
        _route = route;

        if (data != null)
            setList(data);
        else
            clearData();

        initSearchProvider();

        notifyDataSetChanged();
    }

    public int getCount()
    {
        return getList().size();
    }

    public Person getItem(int position)
    {
        return (Person) getList().get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    protected Drawable getIcon(int iconIndex)
    {
        // An index outside the pictogram array yields null, which clears the icon; with three
        // pictograms, index 3 or -1 gives no drawable.
        if (iconIndex >= 0 && iconIndex < _icons.length)
            return _context.getResources().getDrawable(_icons[iconIndex]);
        return null;
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }
}
