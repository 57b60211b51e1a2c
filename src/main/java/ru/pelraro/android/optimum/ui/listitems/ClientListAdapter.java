/*
 * Fills clients_row rows from ClientsDataController.ClientItem entries with the name, the address,
 * a route mark and at most one icon. The two mark drawables are loaded once in the constructor and
 * shared by all rows. A client with a started visit gets the red mark, a client on the route gets
 * the plain mark, and any other client gets none.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.data.ClientsDataController;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class ClientListAdapter extends IconizedItemListAdapter {
	
	private final Drawable _routeMarkDrawable;
	private final Drawable _visitMarkDrawable;

	public ClientListAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
		this._routeMarkDrawable = context.getResources().getDrawable(R.drawable.route_mark);
		this._visitMarkDrawable = context.getResources().getDrawable(R.drawable.route_mark_red);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {        	
        	// Passing the parent with false lets the row take its layout parameters from the list
        	// without attaching it.
        	convertView = getLayoutInflater().inflate(R.layout.clients_row, 
        			parent, false);
        	holder = new ViewHolder();
        	holder.iName = (TextView) convertView.findViewById(R.id.face_name);
            holder.iAddress = (TextView) convertView.findViewById(R.id.face_address);
            holder.icons = (ImageView) convertView.findViewById(R.id.icons);
            holder.mark = (ImageView) convertView.findViewById(R.id.route_mark);
        	convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        ClientsDataController.ClientItem item = (ClientsDataController.ClientItem)getItem(position);
                
        Integer color = item.getColor();
        holder.iName.setText(item.getName());
        // A null item color falls back to the adapter's default text color.
        holder.iName.setTextColor(color != null ? color.intValue() : getDefaultTextColor());
        holder.iAddress.setText(item.getAddress());
        // A started visit is checked before route membership, so it wins when both hold.
        if (item.haveStartedVisit()) {
        	holder.mark.setImageDrawable(_visitMarkDrawable);
        } else if (item.inRoute()) {
        	holder.mark.setImageDrawable(_routeMarkDrawable);
        } else {
        	// Clearing is needed because a recycled view may still show another client's mark.
        	holder.mark.setImageDrawable(null);
        }
        
        int[] icons = item.getIcons();

        // A null or empty icon array clears the view. Otherwise only the first icon id is shown,
        // through the inherited getIcon.
        if (icons == null || icons.length == 0) {
        	holder.icons.setImageDrawable(null);
        } else {
        	holder.icons.setImageDrawable(getIcon(icons[0]));
        }
        
        return convertView;
	}
	
	private static final class ViewHolder {
		TextView iName;
		TextView iAddress;
		ImageView icons;
		ImageView mark;
	}

}
