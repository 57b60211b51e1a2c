/*
 * Binds route stops to rows showing name, address, status and time, plus up to three images: a
 * location pin, a visit mark and the item's first icon. The pin and mark drawables are loaded once
 * in the constructor and shared by all rows. A row is rebuilt whenever the recycled view has no
 * ViewHolder tag. Every field is reset on each bind, so nothing carries over from the item a view
 * showed before.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.data.RoutesDataController;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class RouteListAdapter extends IconizedItemListAdapter
{
    private final Drawable _pinDrawable;
    private final Drawable _visitMarkDrawable;
    
    public RouteListAdapter(Context context, IDataSource datasource)
    {
        super(context, datasource);
        // The mark comes from a fixed drawable, while the pin depends on the current theme
        // attribute.
        _visitMarkDrawable = context.getResources().getDrawable(R.drawable.route_mark_red);
        _pinDrawable = ThemeResources.getDrawable(R.attr.pinImage);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A missing view and a view with no tag both lead to inflating a new row.
        ViewHolder holder = (convertView == null) ? null : 
            (ViewHolder) convertView.getTag();

        if (holder == null)
        {
            // Inflating against the parent without attaching lets the row take its layout params
            // from the list.
            convertView = getLayoutInflater().inflate(R.layout.routes_row,
                    parent, false);
            holder = new ViewHolder();
            holder.name = ((TextView) convertView.findViewById(R.id.face_name));
            holder.address = (TextView) convertView.findViewById(R.id.face_address);
            holder.status = (TextView) convertView.findViewById(R.id.route_statistic);
            holder.time = (TextView) convertView.findViewById(R.id.route_time);
            holder.pin = (ImageView) convertView.findViewById(R.id.route_pin);
            holder.icons = (ImageView) convertView.findViewById(R.id.icons);
            holder.mark = (ImageView) convertView.findViewById(R.id.route_mark);
            
            convertView.setTag(holder);
        }
        
        RoutesDataController.RouteItem item = (RoutesDataController.RouteItem) getItem(position);
        // Starts from the view's current flags so only the underline bit changes. For example,
        // flags 0x01 become 0x09 for a PDA-created item and return to 0x01 otherwise.
        int flags = holder.name.getPaintFlags();

        if (item.isPdaCreated())
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        else
            flags &= ~Paint.UNDERLINE_TEXT_FLAG;
        
        Integer c = item.color();
        holder.name.setPaintFlags(flags);
        // A null colour uses the adapter default.
        holder.name.setTextColor(c != null ? c : getDefaultTextColor());
        holder.name.setText(item.name());
        holder.address.setText(item.address());
        holder.status.setText(item.status());
        holder.time.setText(item.time());

        if (item.isLocationFound())
        {
            holder.pin.setImageDrawable(_pinDrawable);
            holder.pin.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.pin.setImageDrawable(null);
            holder.pin.setVisibility(View.GONE);
        }
        // Unlike the pin, the mark view keeps its visibility and only loses its drawable.
        holder.mark.setImageDrawable(item.isVisitStarted() ? _visitMarkDrawable : null);

        if (item.icons() != null && item.icons().length != 0)
        {
            holder.icons.setImageDrawable(getIcon(item.icons()[0]));
        }
        else
        {
            holder.icons.setImageDrawable(null);
        }
        
        return convertView;
    }
    
    final class ViewHolder
    {
        TextView name;
        TextView address;
        TextView status;
        TextView time;
        ImageView pin;
        ImageView icons;
        ImageView mark;
    }

}
