/*
 * Binds route items into list rows inflated from a layout, and reuses rows through a holder kept
 * in each view's tag. New data comes in through setData, which replaces the base class's full and
 * filtered lists, registers the full list with the search provider under this class's tag, and
 * only then notifies the list. getCount and getItem read the filtered list, so the rows follow the
 * current search filter. Each row is styled from its item and from a graphical attributes
 * provider, which supplies the name color and a pictogram index. The navigation button passes the
 * item's coordinates to the listener given to the constructor.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.RoutesListFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.RouteItem;

/**
 * Adapter for a list with routes, supports search. Use setData method for 
 * assigning new data to an adapter, the setData method also calls 
 * notifyDataSetChanged
 */
public class RoutesListAdapter extends SearchableListAdapter
{	
	private static final String TAG = RoutesListAdapter.class.getSimpleName();	
	
	private LayoutInflater _inflater;
	private Context _context;	
	private PersonGraphicalAttributesProvider _providerGraphical;	
	private RoutesListFragment.OnNavigationClickListener _listener;	
	
	/**
	 * Resource ids of the pictograms array, read once in the constructor; getIcon turns an index
	 * from the provider into a drawable through this table.
	 */
	private final int[] _icons;	
	/**
	 * Name color used when the provider returns no color for the client.
	 */
	private final int _defaultTextColor;		

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	final class ViewHolder 
	{	
		TextView address;
		TextView name;
		TextView exid;
		TextView status;
		
		ImageView icons;
		ImageView pin;
		
		TextView time;
		ImageView mark;
		ImageView navigate;
	}
	
	public RoutesListAdapter(
			Context context, 
			RoutesListFragment.OnNavigationClickListener listener)
	{	
		super();
		
		_context    = context;
		_listener = listener;
		_inflater   = LayoutInflater.from(context);
		
		_providerGraphical = new PersonGraphicalAttributesProvider(_context);		
		_icons = getIcons();
		_defaultTextColor = context.getResources().getColor(R.color.black);		
	}
	
	/**
	 * A null list clears both lists instead of failing; the search provider must be set up before
	 * notifyDataSetChanged, as the base class requires.
	 */
	public void setData(List<RouteItem> list)
	{
		if (list != null)
			setList(list);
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
	public RouteItem getItem(int position) 
	{
		return (RouteItem) getList().get(position);
	}
	
	/**
	 * Every row gets id 0, so rows cannot be told apart by id.
	 */
	@Override
	public long getItemId(int position) 
	{		
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{	
		ViewHolder holder;		
		if (view == null)
			holder = null;
		else
			holder = (ViewHolder) view.getTag();
		
		// A recycled view without a holder tag is handled like a missing view, and a new row is
		// inflated.
		if (holder == null)
		{
			view = _inflater.inflate(R.layout.item_route, parent, false);
			
			holder = new ViewHolder();
			
			holder.name    = (TextView) view.findViewById(R.id.face_name);
			holder.address = (TextView) view.findViewById(R.id.face_address);
			holder.exid    = (TextView) view.findViewById(R.id.face_exid);
			holder.status  = (TextView) view.findViewById(R.id.route_statistic);
			holder.time    = (TextView) view.findViewById(R.id.route_time);
			holder.pin     = (ImageView) view.findViewById(R.id.route_pin);
			holder.icons   = (ImageView) view.findViewById(R.id.icons);
			holder.mark    = (ImageView) view.findViewById(R.id.route_mark);
			holder.navigate = (ImageView) view.findViewById(R.id.navigation);			
		
			view.setTag(holder);
		}
		
		RouteItem item = getItem(position);

		// The underline is set or cleared on every bind, because a recycled row may still carry
		// the flag from its last item.
		int paintFlags = holder.name.getPaintFlags();
		paintFlags = item.isPdaCreated() ? paintFlags | Paint.UNDERLINE_TEXT_FLAG 
				                         : paintFlags & ~Paint.UNDERLINE_TEXT_FLAG;		
		// A null color from the provider falls back to the default black.
		Integer color = _providerGraphical.colorFor(item.client());
		
		holder.name.setPaintFlags(paintFlags);
		holder.name.setTextColor(color != null ? color : _defaultTextColor);										
		holder.name.setText(item.name());		
		holder.address.setText(item.address());
		
		if (Person.isShowExId())
			holder.exid.setText(item.exId());
		else
			holder.exid.setVisibility(View.GONE);
		
		String status = item.status();
		
		// A null status shows the "not visited" text in pale black; any other status is shown as
		// is in blue.
		if (status == null)
		{
			status = _context.getString(R.string.notVisited);
			holder.status.setText(status);
			holder.status.setTextColor(_context.getResources().getColor(R.color.black_pale));
		}
		else
		{	
			holder.status.setText(status);
			holder.status.setTextColor(_context.getResources().getColor(R.color.blue));			
		}
		
		holder.time.setText(item.time());		
		
		// Icon 0 means no drawable, which also removes a temporary-coordinates icon left on a
		// recycled row.
		int icon = (item.hasTemporaryCoords()) ? R.drawable.temp_coords_dark : 0;
		holder.address.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
						
		//этот пин показывает не место регистрации, а была ли найдена хоть какая-то информация
		//о месторасположении визита к этому контрагенту
		if (item.isVisitLocationFound())
		{
			// When the client has permanent or temporary coordinates, the location manager
			// compares them with the visit location to choose the near or far pin; otherwise the
			// plain pin is shown.
			if (item.hasCoords() || item.hasTemporaryCoords())
			{
				if (Services.getClientLocationManager()
						.isNearToCoordinateSimple(item.client(), item.getVisitLocation()))
					holder.pin.setImageResource(R.drawable.pin_near);
				else
					holder.pin.setImageResource(R.drawable.pin_far);
			}		
			else 
				holder.pin.setImageResource(R.drawable.pin);
			
			holder.pin.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.pin.setImageDrawable(null);
			holder.pin.setVisibility(View.GONE);
		}		
		
		holder.mark.setVisibility(item.isVisitStarted() ? View.VISIBLE : View.GONE);
		
		// Navigation button
		final double lat = item.getLatitude();
		final double lon = item.getLongitude();
		
		// Shown only with a listener and both coordinates strictly positive: lat 55.7, lon 37.6
		// shows it, while lat 0 or any negative value hides it. The final copies tie each click
		// listener to the item of this bind, and the listener is replaced each time the row is
		// bound.
		if (_listener != null && lat > 0 && lon > 0)
		{			
			holder.navigate.setVisibility(View.VISIBLE);
			holder.navigate.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View view) 
				{					
					_listener.onNavigationClick(lat, lon);
				}
			});			
		}
		else
			holder.navigate.setVisibility(View.GONE);
		
		// Only the first icon index is shown; a null or empty array, or an index out of range,
		// leaves the image empty.
		int[] icons = _providerGraphical.iconsFor(item.client());
						
		if (icons != null && icons.length != 0)
			holder.icons.setImageDrawable(getIcon(icons[0]));
		else
			holder.icons.setImageDrawable(null);
					
		return view;
	}
		
	@Override
	protected String getSearchProviderTag() 
	{
		return TAG;
	}
		
	/**
	 * An entry that is not a resource yields id 0; the TypedArray is recycled once the ids are
	 * copied.
	 */
	private int[] getIcons()
	{
		TypedArray pictograms = _context.getResources().obtainTypedArray(R.array.pictograms);
		int[] icons = new int[pictograms.length()];
		for (int i = 0; i < icons.length; i++)
			icons[i] = pictograms.getResourceId(i, 0);
		
		pictograms.recycle();
		return icons;
	}
	
	private Drawable getIcon(int idIcon)
	{		
		// With 5 pictograms, indexes 0 to 4 return a drawable, and 5 or -1 return null.
		if (idIcon >= 0 && idIcon < _icons.length)
		{
			int icon = _icons[idIcon];
			return _context.getResources().getDrawable(icon);
		}
			
		return null;
	}
				
}
