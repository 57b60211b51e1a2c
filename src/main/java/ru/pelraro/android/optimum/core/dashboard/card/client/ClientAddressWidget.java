/*
 * Builds the client dashboard card that shows the client's address as text and its position on a
 * map. createCardContentView inflates the layout and finds the address text view. When the card is
 * hosted by a FragmentActivity, it also places a new MapClientFragment in the map container.
 * updateCardView then copies the address, coordinates and permanent flag from the shared data
 * object into the text view and that fragment. The card reports id 1 and takes two columns.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.ClientAddressWidgetData;
import ru.pelraro.android.optimum.core.fragments.MapClientFragment;

public class ClientAddressWidget extends ClientBaseWidget {

	/**
	 * Returned as is by getData, and updateCardView reads the values it holds at the time of the
	 * call.
	 */
	private ClientAddressWidgetData _data = new ClientAddressWidgetData();
	private TextView _address;
	/**
	 * This is set only in createCardContentView, and only for a FragmentActivity context.
	 * updateCardView calls it directly, so the content must be created in such an activity before
	 * any update.
	 */
	private MapClientFragment _mapFragment;
	private static final String TAG_MAP_FRAGMENT = "tag_map_fragment";

	public ClientAddressWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 1;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.address);
	}
	
	@Override
	protected View createCardContentView() {
		Context context = getContext();
		View v = LayoutInflater.from(context).inflate(R.layout.widget_client_address, null);
		_address = (TextView) v.findViewById(R.id.address);
		if(context instanceof FragmentActivity) {
			FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
			// A map fragment left under the same tag by an earlier content view is removed first,
			// so only the new instance holds the tag.
			Fragment f = manager.findFragmentByTag(TAG_MAP_FRAGMENT);
			if(f != null) {
				manager.beginTransaction().remove(f).commit();
			}
			_mapFragment = MapClientFragment.newInstance();
	    	manager.beginTransaction().replace(R.id.map_container, _mapFragment, TAG_MAP_FRAGMENT).commit();
		}
		return v;
	}
	
	@Override
	protected void updateCardView() {
		_address.setText(_data.getAddress());
		LatLng position = _data.getCoordinates();
		_mapFragment.setPosition(position, _data.isPermanent());
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientAddressWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
}
