/*
 * Shows a loaded list of persons on a map as numbered markers, optionally clustered, with a plan
 * polyline through their coordinates and a recorded GPS track drawn as a polyline plus typed point
 * markers. Each load through onPersonsLoaded or onRouteLoaded clears the map and rebuilds the tile
 * provider, clustering, markers and both polylines, keeping the previous visibility of each route.
 * The track player panel drives playback through onStartPlaying, onStopPlaying and
 * onPositionChanged, and a Timer task steps a vehicle marker through _routeMarkers on the UI
 * thread. The map uses Google tiles or an OSM tile overlay, chosen from preferences, and holds a
 * zoom ceiling with its own zoom buttons. A coordinate chooser mode reports the map centre for a
 * person to the listener.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlay;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.map.ClusterMapIconProvider;
import ru.pelraro.android.optimum.core.map.ILeftDataFragment;
import ru.pelraro.android.optimum.core.map.IRightDataFragment;
import ru.pelraro.android.optimum.core.map.ITrackPlayer;
import ru.pelraro.android.optimum.core.map.PersonStorage;
import ru.pelraro.android.optimum.core.map.TouchableWrapper;
import ru.pelraro.android.optimum.core.map.TrackPlayerControlPanel;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.core.map.OsmTileProvider;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.MarkerStorage;
import ru.pelraro.android.optimum.logic.infostring.StorageComposition;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Subclasses supply the route markers, the real-track polyline, visits, selected agents, and
 * whether clustering and the player panel are on. This class builds and owns the map state that
 * comes from them.
 */
public abstract class MapCommonFragment extends SupportMapFragment 
	implements View.OnClickListener, ITrackPlayer, GoogleMap.OnCameraChangeListener, IRightDataFragment
{
	/**
	 * Request code used both to open the cluster chooser dialog and to match its result in
	 * onActivityResult.
	 */
	public static final int DIALOG_CLIENTS_IN_CLUSTER = 101;
	
	/**
	 * Read in onActivityCreated from saved state or arguments to restore the camera. This class's
	 * own onSaveInstanceState does not write it.
	 */
	public static final String KEY_CAMERA_POSITION = "key_camera_position";
	
	/**
	 * The map view created by the superclass. getView returns it rather than the wrapping frame
	 * that onCreateView returns.
	 */
	private View _map;
	private View _googleMapZoomInButton;
	private View _googleMapZoomOutButton;
	/**
	 * Set by setDualListener and null when no suitable listener is attached, so most callbacks
	 * check it before use.
	 */
	protected ILeftDataFragment _clientListener;
	/**
	 * Replaced as a whole on each load and null until the first one. generatePlanRoute and
	 * addLinks iterate it.
	 */
	private ArrayList<Person> _clients;
	private Polyline _planRoute;
	private Polyline _passedRoute;
	/**
	 * Markers of the recorded track in cursor order. An index into this list is the playback
	 * position, and createRealRoute clears it before refilling.
	 */
	private ArrayList<Marker> _routeMarkers = new ArrayList<>();
	private TrackPlayerControlPanel _panel;
	/**
	 * Index of the next track marker the timer task shows. It stays -1 until playback first
	 * starts.
	 */
	private int _currentAnimatePosition = -1;
	/**
	 * Vehicle marker added at each playback start and slid between track points by animateMarker.
	 */
	private Marker _currentAnimationMarker = null;
	/**
	 * Replaced on every playback start, because a cancelled java.util.Timer cannot schedule new
	 * tasks.
	 */
	private Timer _trackPlayerTimer = new Timer();
	/**
	 * Read by the timer task and by animateMarker. It is set on each load and on stop, and cleared
	 * only when playback starts.
	 */
	private boolean _trackPlayerStopFlag = false;
	/**
	 * Timer period in milliseconds. It is read only when playback starts, so a speed change
	 * applies from the next onStartPlaying.
	 */
	private int _trackPlaySpeed = 1000;
	/**
	 * Non-null exactly while OSM tiles are on the map. setMapProvider compares this with the
	 * preference to decide whether to switch.
	 */
	private TileOverlay _osmOverlay;
	private RelativeLayout _chooserView;
	/**
	 * While true, the long-press person menu is suppressed and the chooser overlay is shown.
	 */
	private boolean _coordChooserMode = false;
	/**
	 * Person whose coordinates are being chosen. It is handed back to the listener on save.
	 */
	private Person _coordChooserPerson = null;

	/**
	 * Point type codes found in column 2 of the track cursor. ROUTE_POINT_END is also forced onto
	 * the last row by addMarker.
	 */
	public static final int ROUTE_POINT = 1;
	public static final int ROUTE_POINT_STOP = 2;
	public static final int ROUTE_POINT_END = 3;
	public static final int ROUTE_POINT_START = 4;
	
	/**
	 * Does nothing before onCreateView has created the panel. Otherwise it also refreshes the
	 * timeline after the visibility change.
	 */
	public void showTrackPlayerControls(boolean visible)
	{
		if (_panel != null)
		{
			_panel.setVisibility(visible ? View.VISIBLE : View.GONE);
			setTimeLineSettings();
		}
	}
	
	/**
	 * Callers get the bare map view inside the wrapper, not the frame holding the zoom buttons,
	 * panel and chooser.
	 */
	@Override
	public View getView()
	{
		return _map;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The superclass creates the map view. It is re-parented into the TouchableWrapper of the
		// inflated layout, and that frame becomes the fragment's root view.
		_map = super.onCreateView(inflater, container, savedInstanceState);
		
	    FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.fragment_map, null);

		TouchableWrapper wrapper = (TouchableWrapper) frame.findViewById(R.id.map_wrapper);
		wrapper.addView(_map);
		// A long press opens the person menu only outside coordinate chooser mode.
		wrapper.setOnLongClickListener(new TouchableWrapper.OnLongClickListener() {
			
			@Override
			public void onLongClick()
			{
				if (_clientListener != null && !_coordChooserMode)
				{
					_clientListener.showPersonMenu();
				}
			}
		});
	    _googleMapZoomInButton = frame.findViewById(R.id.btn_zoom_in);
	    _googleMapZoomOutButton = frame.findViewById(R.id.btn_zoom_out);
	    
	    _googleMapZoomInButton.setOnClickListener(this);
	    _googleMapZoomOutButton.setOnClickListener(this);

		_panel = (TrackPlayerControlPanel) frame.findViewById(R.id.track_player_control_panel);
		_panel.setTrackPlayer(this);
        // On first creation _routeMarkers is empty, so the timeline is set to an empty range.
        _panel.setVisibility(isPanelVisible() ? View.VISIBLE : View.GONE);
        setTimeLineSettings();
   
		_chooserView = (RelativeLayout) frame.findViewById(R.id.coordChooser);	
		_chooserView.setVisibility(View.GONE);
		Button btnSave = (Button) frame.findViewById(R.id.btn_chooser_save);
		// Save reports the camera target, the current map centre, as the chosen coordinates, then
		// leaves chooser mode.
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CameraPosition cameraPos = getExtendedMap().getCameraPosition();
				
				if (_clientListener != null)
				{
					_clientListener.onCoordinatesSelected(_coordChooserPerson, cameraPos.target);
				}
				stopCoordChooser();
			}
		});

		Button btnCancel = (Button) frame.findViewById(R.id.btn_chooser_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopCoordChooser();
			}
		});
		
		// Device location updates are forwarded to the listener. This listener is detached again
		// in onDestroyView.
		getExtendedMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChange(Location location)
			{
				if (_clientListener != null) 
				{
					_clientListener.onMyLocationChanged(location);
				}
			}
		});
	    
		return frame;
	}

	@Override
	public void onDestroyView()
	{
		// The location listener is removed before the superclass tears down the map view.
		getExtendedMap().setOnMyLocationChangeListener(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		// Cancels the timer so that no tick runs against a destroyed fragment.
		stopTrackPlaying();
		super.onDestroy();
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as _clients and _routeMarkers across
		// configuration changes. onActivityCreated sets this again.
		setRetainInstance(true);
	}
	
	/**
	 * May return null. setRoute then adds no polyline and _passedRoute stays null.
	 */
	protected abstract PolylineOptions generateRealRoute();
	
	protected abstract boolean isPanelVisible();

	protected abstract Visit getVisit(Person client);
	
	protected abstract Collection<Integer> getSelectedAgents();
	
	/**
	 * Listeners and location are re-attached on every resume because onPause removes them.
	 * setMapProvider(false) re-checks the provider preference in case it changed while paused.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

        final GoogleMap map = getExtendedMap();
		
    	map.setOnCameraChangeListener(this);
		map.setInfoWindowAdapter(new BaloonInfoWindowAdapter());
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				clickOnMarker(map, marker);
				// Returning false keeps the map's default marker click handling, which shows the
				// info window and centres the camera, after clickOnMarker runs.
				return false;
			}
		});
		// Built-in zoom controls are disabled because the layout supplies its own zoom buttons.
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);
		setMapProvider(false);
		
		setOnInfoWindowClickListener(map);
    	
    	// The buttons are null only if onCreateView has not run for this instance.
    	if( _googleMapZoomInButton != null && _googleMapZoomOutButton != null )
    	{
	    	_googleMapZoomInButton.setOnClickListener(this);
	    	_googleMapZoomOutButton.setOnClickListener(this);
    	}
    	else
    	{
    		Logger.warn(getClass().getSimpleName(), "Can't set listeners for GoogleMapZoom buttons");
    	}
    	
    }

	@Override
	public void onPause()
	{
        GoogleMap map = getExtendedMap();
        map.setOnCameraChangeListener(null);
        map.setMyLocationEnabled(false);
        
        super.onPause();
	}
	
	/**
	 * An info window click goes to the same handling as a marker click.
	 */
	private void setOnInfoWindowClickListener(final GoogleMap map)
	{
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
		{

			@Override
			public void onInfoWindowClick(Marker marker)
			{
				clickOnMarker(map, marker);
			}
		});
	}
	
	/**
	 * A single marker passes its Person to the listener. At maximum zoom a cluster cannot split
	 * further, so its persons are offered in a chooser dialog. Below maximum zoom the camera
	 * animates to the bounds of the cluster's members so that it breaks apart.
	 */
	private void clickOnMarker(final GoogleMap map, Marker marker)
	{
		if (!marker.isCluster())
		{
			Person client = getPersonForMarker(marker);
			
			if (client != null && _clientListener != null)
			{
				_clientListener.onPersonSelected(client);
			}
		}
		else 
		{
			// The zoom is compared exactly with getMaxZoomLevel, the ceiling that onCameraChange
			// and the zoom buttons clamp to.
			if (map.getCameraPosition().zoom == this.getMaxZoomLevel())
			{
				Bundle args = new Bundle();
				final ArrayList<Person> persons = new ArrayList<>();
			
				// Only members carrying Person data are listed. The list travels as a Serializable
				// and is read back in onActivityResult together with the selected index.
				for (Marker m : marker.getMarkers())
				{
					Object data = m.getData();
					if (data != null && data instanceof Person)
					{
						persons.add((Person)data);
					}
				}
				
				args.putInt("message_resid", R.string.client_info_header);
				args.putSerializable("string_list", persons);

				DialogsFragment.singleChoiceDialog(MapCommonFragment.this, DIALOG_CLIENTS_IN_CLUSTER, args);
			}
			else
			{
				List<Marker> markers = marker.getMarkers();

				LatLngBounds.Builder builder = LatLngBounds.builder();
				
				for (Marker m : markers)
				{
					builder.include(m.getPosition());
				}
				
				LatLngBounds bounds = builder.build();
				
				// Pads the fitted bounds by the map_edge_padding dimension so that edge markers
				// stay inside the view.
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 
						getResources().getDimensionPixelSize(R.dimen.map_edge_padding)));
			}
		}
	}
	
	protected abstract Marker getRouteMarker(int ordinalNumber, Person routeItem, MarkerOptions markerOptions);
	
	/**
	 * Builds a blue polyline, width 5 and z-index 1, through the clients in list order, skipping
	 * any without coordinates.
	 */
	protected PolylineOptions generatePlanRoute()
	{
		PolylineOptions planLineOpt = new PolylineOptions();

		planLineOpt.color(Color.argb(255, 8, 8, 255));
		planLineOpt.width(5);
		planLineOpt.zIndex(1);
		
		for (Person pl : getClients()) 
		{ 
			LatLng coord = pl.getCoordinates();
			if (coord != null)
			{
				planLineOpt.add(coord);
			}
		}
		
		return planLineOpt;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The selected index indexes into the same person list that was sent to the dialog.
		if (requestCode == DIALOG_CLIENTS_IN_CLUSTER && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getExtras().getBundle("KEY_BUNDLE");
	        int selectedIndex = bundle.getInt("selected_position");
	        ArrayList<Person> persons = (ArrayList<Person>)bundle.getSerializable("string_list");
	        
			_clientListener.onPersonSelected(persons.get(selectedIndex));
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Markers are added dynamically in both modes. With clustering on, ClusterMapIconProvider
	 * draws the cluster icons and the cluster size is 96. This runs on every load, right after the
	 * map is cleared.
	 */
	private void setClusteringSettings()
	{
		ClusteringSettings clusteringSettings = new ClusteringSettings();
		clusteringSettings.addMarkersDynamically(true);

		if (isClusterEnabled())
		{
			clusteringSettings.clusterOptionsProvider(
					new ClusterMapIconProvider(getResources()));
			
			clusteringSettings.clusterSize(96d);
		} 
		else
		{
			clusteringSettings.enabled(false);
		}
		
		getExtendedMap().setClustering(clusteringSettings);
	}
	
	protected abstract boolean isClusterEnabled();
	
	/**
	 * Only the clients of the route items are used, in item order. The route, date and agent id
	 * are not used here.
	 */
	@Override
	public void onRouteLoaded(Route newRoute, ArrayList<RouteItem> routeItems, Date date, int agentId)
	{
		ArrayList<Person> items = new ArrayList<>(routeItems.size());
		
		for (RouteItem item : routeItems)
		{
			items.add(item.client());
		}
		
		onPersonsLoaded(items);
	}
	
	@Override
	public void onPersonsLoaded(ArrayList<Person> items, ArrayList<Integer> team, Date from, Date to, boolean isAdHoc)
	{
		onPersonsLoaded(items);
		
		// For an ad hoc load, the camera also moves to the device location.
		if (isAdHoc)
		{
			focusOnMyLocation();
		}
	}
	
	/**
	 * The order of these steps matters. The stop flag comes first, so the next timer tick cancels
	 * playback. clear() removes markers, polylines and overlays, so the OSM overlay is forgotten
	 * and the provider is re-applied. Clustering is set before markers are added. Each route's old
	 * visibility is read before its polyline is replaced.
	 */
	@Override
	public void onPersonsLoaded(ArrayList<Person> items)
	{
		_trackPlayerStopFlag = true;

		getExtendedMap().clear();
		_osmOverlay = null;
		setMapProvider(true);
		
		_clients = items;
		
		setClusteringSettings();
		addLinks();
		
		// The old visibility is captured before replacement. On the first load there is no
		// polyline, so both routes start hidden.
		boolean planRouteVisibility = _planRoute != null && _planRoute.isVisible();
		_planRoute = setRoute(generatePlanRoute());
		setPlanRouteVisibility(planRouteVisibility);

		boolean passedRouteVisibility = _passedRoute != null && _passedRoute.isVisible();
		_passedRoute = setRoute(generateRealRoute());
		setPassedRouteVisibility(passedRouteVisibility);

		// The timeline is refreshed after generateRealRoute has had the chance to rebuild
		// _routeMarkers.
		setTimeLineSettings();
		showTrackPlayerControls(isPanelVisible());
	}

	/**
	 * newLatLngBounds with padding 100 throws IllegalStateException when the map has not been laid
	 * out yet. In that case the same animation is retried once, on the next global layout, by a
	 * listener that removes itself.
	 */
	private void fitAllMarkersToMap()
	{
		GoogleMap googleMap = getExtendedMap();
		List<Marker> markers = googleMap.getMarkers();
		
		if( markers.size() > 0 )
		{
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			for (Marker marker : getExtendedMap().getMarkers())
			{
				builder.include(marker.getPosition());
			}
			
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
			try
			{
				googleMap.animateCamera(cu);
			}
			catch (IllegalStateException e)
			{
				_map.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout()
							{
								// Below API 16 only the deprecated removeGlobalOnLayoutListener
								// exists.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
								{
									@SuppressWarnings("deprecation")
									ViewTreeObserver.OnGlobalLayoutListener listener = this;
									_map.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
								}
								else
								{
									_map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								googleMap.animateCamera(cu);
							}
						});
		    }
		}
	}
	
	/**
	 * Does nothing without a current location fix. Otherwise it centres on the fix at ZOOM_MEDIUM.
	 */
	protected void focusOnMyLocation()
	{
		GoogleMap map = getExtendedMap();
		
		Location myLocation = map.getMyLocation();
		
		if (myLocation != null)
		{
			final CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).zoom(ZOOM_MEDIUM).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}
	
	/**
	 * Returns whether a marker exists for the id. A missing marker hides all info windows and,
	 * unless the activity is in LIST mode, shows a toast. An existing marker whose window is
	 * closed or which is off-screen is brought into view unless its cluster already shows a
	 * visible window.
	 */
	@Override
	public boolean onPersonSelected(int id)
	{
		boolean markerExists = true;
		
        Marker marker = findMarkerForClient(id);
        
        if (marker == null)
        {
        	markerExists = false;
        	hideInfoWindowForAll();
        	
        	Activity activity = getActivity();
			if (activity instanceof AbstractListMapActivity)
			{
				AbstractListMapActivity.ViewMode mode = ((AbstractListMapActivity)activity).getViewMode();
				if (mode != AbstractListMapActivity.ViewMode.LIST)
				{
					Toaster.showLongToast(getActivity(), getString(R.string.client_doesnt_exists_on_map));
				}
			}
        }
        else if (!marker.isInfoWindowShown() || !isMarkerVisible(marker))
        {
        	Marker parentMarker = getClusterMarkerForOrdinalMarker(marker);
        	
        	// When the marker sits in a cluster whose info window is already shown and on screen,
        	// the selection is treated as already displayed.
        	if (parentMarker == null || !parentMarker.isInfoWindowShown() || !isMarkerVisible(parentMarker))
        	{
		        GoogleMap map = getExtendedMap();
		        final float currZoom = map.getCameraPosition().zoom;
		        
				// The zoom never drops below ZOOM_MEDIUM. For example, current zoom 8 gives 12,
				// and current zoom 15 stays 15.
				final CameraPosition cameraPosition = new CameraPosition.Builder()
	            	.target(marker.getPosition()).zoom(Math.max(currZoom, ZOOM_MEDIUM))
	            	.build();
	            
	            CameraPosition currentCameraPosition = map.getCameraPosition();
	            
	            // CameraPosition equality covers target, zoom, tilt and bearing. When the camera
	            // is already there, no animation runs, so the window opens at once.
	            if (currentCameraPosition.equals(cameraPosition))
	            {
	            	showInfoWindow(marker);
	            }
	            else
	            {
		            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
		            	new GoogleMap.CancelableCallback()
		            	{
		
							@Override
							public void onCancel() {}
		
							@Override
							public void onFinish()
							{
								// The info window is opened through _handler after the camera
								// animation has finished.
								_handler.post(new Runnable() 
								{
									@Override
									public void run()
									{
										showInfoWindow(marker);
									}
								});
							}
		            	});
	            }
        	}
        }

        return markerExists;
	}
	
	/**
	 * Linear scan over all map markers, returning the first whose Person has the id. Markers
	 * without Person data, such as track points holding a Date, are skipped.
	 */
	private Marker findMarkerForClient(int id)
	{
		Marker result = null;
		
        Collection<Marker> markers = getExtendedMap().getMarkers();
        
        for (Marker m : markers)
        {
        	Person client = getPersonForMarker(m);
        	
        	if (client == null) continue;
        	
        	if (client.id() == id)
        	{
        		result = m;
        		break;
        	}
        }
		
		return result;
	}
	
	/**
	 * Returns null for markers whose data is not a Person, such as track points, which store a
	 * Date.
	 */
	private Person getPersonForMarker(Marker marker)
	{
		Person result = null;
		Object data = marker.getData();
		
    	if (data != null && data instanceof Person)
    	{
    		result = (Person)data;
    	}
    	
    	return result;
	}
	
    public void setPlanRouteVisibility(boolean isVisible)
	{
		if (_planRoute != null)
		{
			_planRoute.setVisible(isVisible);
		}
	}
    public boolean isPlanRouteVisible()
	{
		return _planRoute != null && _planRoute.isVisible();
	}

    public boolean isPassedRouteVisible()
	{
		return _passedRoute != null && _passedRoute.isVisible();
	}
	
	/**
	 * Track point markers follow the passed route's visibility. Without a passed route nothing
	 * changes.
	 */
	public void setPassedRouteVisibility(boolean isVisible)
	{
		if (_passedRoute != null)
		{
			_passedRoute.setVisible(isVisible);
			
			for (Marker marker : _routeMarkers)
			{
				marker.setVisible(isVisible);
			}
		}
	}
	
	/**
	 * Every new polyline starts hidden. onPersonsLoaded then restores the previous visibility.
	 */
	private Polyline setRoute(@Nullable PolylineOptions pline)
	{
		Polyline polyline = null;
		
		if( pline != null)
		{
			polyline = getExtendedMap().addPolyline(pline);
			polyline.setVisible(false);
		}
		return polyline;
	}
	
	/**
	 * One MarkerOptions is reused for all clients. ordinalNumber advances for every client,
	 * including those without coordinates, so numbers match list positions: if client 1 has no
	 * coordinates, the next client still gets 2. The returned marker gets the Person as data so
	 * that lookups and clicks can find it.
	 */
	private void addLinks()
	{
		MarkerOptions markerOptions = new MarkerOptions();
		int ordinalNumber = 1;
		
		for (Person pl : _clients) 
		{
			LatLng coordinates = pl.getCoordinates(true);
			if (coordinates != null)
			{
				Marker marker = getRouteMarker(ordinalNumber, pl, markerOptions);
				marker.setData(pl);
			}
			ordinalNumber++;
		}
	}
	
	/**
	 * The pin colour follows the route item. A PDA-created item is brown. With a visit, an
	 * effective visit is green and any other visit is yellow. With no visit the pin is red. Each
	 * colour has a separate drawable for temporary coordinates.
	 */
	protected void generateRouteMarker(int ordinalNumber, Person routeItem, RouteItem route, MarkerOptions markerOptions)
	{
		markerOptions.title(routeItem.name());
		markerOptions.position(routeItem.getCoordinates());
		
		Bitmap pin;
		boolean isPermanentCoordinate = routeItem.hasPermanentCoordinates();
		
		if (route.isPdaCreated())
		{	
			// The decoded resource is copied to a mutable ARGB_8888 bitmap because a Canvas can
			// draw only into a mutable bitmap.
			pin = BitmapFactory.decodeResource(getResources(), 
					isPermanentCoordinate ? R.drawable.map_marker_brown : R.drawable.map_marker_brown_temp)
					.copy(Bitmap.Config.ARGB_8888, true);
		}
		else if( route.getVisit() != null )
		{
			if( route.getVisit().isEffective() )
				pin = BitmapFactory.decodeResource(getResources(), 
						isPermanentCoordinate ? R.drawable.map_marker_green : R.drawable.map_marker_green_temp)
						.copy(Bitmap.Config.ARGB_8888, true);
			else
				pin = BitmapFactory.decodeResource(getResources(), 
						isPermanentCoordinate ? R.drawable.map_marker_yellow : R.drawable.map_marker_yellow_temp)
						.copy(Bitmap.Config.ARGB_8888, true);
		}
		else
		{
			pin = BitmapFactory.decodeResource(getResources(), 
					isPermanentCoordinate ? R.drawable.map_marker_red : R.drawable.map_marker_red_temp)
					.copy(Bitmap.Config.ARGB_8888, true);
		}

		// The ordinal number is drawn only on pins for items that have a visit.
		if (route.getVisit() != null)
		{
			// draw number on the pin
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect bounds = new Rect();

			// White text on permanent-coordinate pins, black on temporary ones.
			p.setColor(isPermanentCoordinate ? Color.WHITE : Color.BLACK);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(getResources().getDimension(R.dimen.map_cluster_text_size));
			p.setFakeBoldText(true);

			String orderNumber = Integer.toString(ordinalNumber);
			p.getTextBounds(orderNumber, 0, orderNumber.length(), bounds);
	
			float xPos = (pin.getWidth() / 2f);
			// Centres the text horizontally and places it at a third of the spare height.
			// Subtracting bounds.top, which is negative, turns the top into a baseline. For
			// example, height 60, text height 15 and top -15 give 45 / 3 + 15 = 30.
			float yPos = (pin.getHeight() - bounds.height()) / 3f - bounds.top;
	
			Canvas canvas = new Canvas(pin);
			canvas.drawText(orderNumber, xPos, yPos, p);
		}
		
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pin));
	}
	
	protected ArrayList<Person> getClients()
	{
		return _clients;
	}
	
	/**
	 * Clears the previous track markers, then fills the pink polyline and creates point markers.
	 * Rows come from the device's own GPS database when the agent is the current user, and from
	 * the persistent store otherwise. With no rows, the options hold no points.
	 */
	protected PolylineOptions createRealRoute(Date day, int agentId)
	{
		_routeMarkers.clear();

		PolylineOptions lineOpt = new PolylineOptions().zIndex(1).width(5).color(Color.argb(255, 237, 154, 254));
		
		MarkerOptions routeMarkerOptions = new MarkerOptions();

		if (agentId == Persons.getAgentId())
		{
			createMineTrack(lineOpt, routeMarkerOptions, day);
		}
		else
		{
			createAgentTrack(lineOpt, routeMarkerOptions, day, agentId);
		}

	    return lineOpt;
	}
	
	/**
	 * handleRecord runs once per cursor row, with column 0 as latitude and column 1 as longitude.
	 * recCount is 1-based so that addMarker can spot the last row by comparing it with the cursor
	 * count.
	 */
	private void createMineTrack(final PolylineOptions lineOpt, final MarkerOptions routeMarkerOptions, final Date day)
	{
		SQLiteDatabase gpsDb = Services.getGPSDatabaseWrapper().db();
		
		new QueryMapper()
		{
			private int recCount = 0;
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
			{
				recCount++;
				
				lineOpt.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
		    	addMarker(cursor, recCount, routeMarkerOptions);
		    	
				return true;
			}

			@Override
			protected DbOperation getQuery()
			{
				return DbOperations.getMineTrack(day);
			}
		}.execQuery(gpsDb);
	}

    /**
     * Same row handling as createMineTrack, with the agent's track for the day read through
     * PersistentFacade.
     */
    private void createAgentTrack(final PolylineOptions lineOpt, final MarkerOptions routeMarkerOptions, final Date day, final int agentId)
	{
		
		PersistentFacade.getInstance().execQuery(new QueryMapper()
		{
			private int recCount = 0;
			
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
			{
				recCount++;
				
				lineOpt.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
		    	addMarker(cursor, recCount, routeMarkerOptions);
		    	
				return true;
			}

			@Override
			protected DbOperation getQuery()
			{
				return DbOperations.getAgentTrack(agentId, day);
			}
		});
	}
    
    /**
     * Columns used: 2 is the point type, 3 is a timestamp converted by DateUtils.from and shown as
     * the title, and 4 is the stop duration in minutes. Every marker stores its Date as data.
     */
    protected void addMarker(Cursor cursor, int recCount, MarkerOptions routeMarkerOptions)
    {
    	int pointType = cursor.getInt(2);

    	// последняя точка - конечная
    	if( cursor.getCount() == recCount )
    		pointType = ROUTE_POINT_END;
    	
   		LatLng position = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
   		
   		Date pointDate = DateUtils.from(cursor.getDouble(3));
   		String markerTitle = ToString.time(pointDate);
   		
   		Marker marker = null;
   		
    	switch( pointType )
    	{
    	case ROUTE_POINT: // car simple route
    		marker = getExtendedMap().addMarker(routeMarkerOptions
        			.title(markerTitle)
        			.position(position)
        			.snippet(getString(R.string.route_ordinal_point))
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_drive)));
    		marker.setData(pointDate);
    		break;
    		
    	case ROUTE_POINT_STOP: // car stop point
    	{
    		// Splits the stop minutes into hours and minutes. For example, 135 gives 2 h 15 min,
    		// and 45 gives 0 hours, so the minutes-only string is used.
    		int minutes = cursor.getInt(4);
    		int hours = minutes / 60;
    		minutes = minutes % 60;
    		String time = hours > 0 ? getString(R.string.time_in_hour_min, hours, minutes)
    				: getString(R.string.time_in_min, minutes);
			
    		String snippet = getString(R.string.route_stop, time);
    		
    		marker = getExtendedMap().addMarker(routeMarkerOptions
        			.title(markerTitle)
        			.position(position)
        			.snippet(snippet)
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_marker)));
    		marker.setData(pointDate);
    		break;
    	}
    	case ROUTE_POINT_END: // car end point
    		marker = getExtendedMap().addMarker(routeMarkerOptions
        			.title(markerTitle)
        			.position(position)
        			.snippet(getString(R.string.route_finish))
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_stop)));
    		marker.setData(pointDate);
    		break;
    		
    	case ROUTE_POINT_START: // car start point
    		marker = getExtendedMap().addMarker(routeMarkerOptions
        			.title(markerTitle)
        			.position(position)
        			.snippet(getString(R.string.route_start))
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start)));
    		marker.setData(pointDate);
    		break;
    		
    	default:
    		break;
    	}
    	
    	// New markers take the passed route's current visibility. setPassedRouteVisibility later
    	// sets them all together.
    	marker.setVisible(isPassedRouteVisible());
    	// List order is cursor order, which is the playback order.
    	_routeMarkers.add(marker);
    }
    
    protected StorageComposition generateStorageComposition(Marker marker, Person routeItem)
    {
        StorageComposition composition = new StorageComposition();

        if (marker != null)
        {
            MarkerStorage markerStorage = new MarkerStorage(marker);
            composition.add(markerStorage);
        }

        if (routeItem != null)
        {
            PersonStorage personStorage = new PersonStorage(routeItem, getVisit(routeItem), getSelectedAgents());
            composition.add(personStorage);
        }

        return composition;
    }

    /**
     * A blank agent attribute falls back to the attribute's default value.
     */
    protected String getBaloonInfoString()
    {
    	String formatString = Persons.getAgentAttributeString(Attributes.ID.ATTR_INFO_STRING_BALOON);
    	if (formatString.trim().isEmpty())
    	{
    		formatString = Attributes.defaultStringValueFor(Attributes.ID.ATTR_INFO_STRING_BALOON);
    	}
    	
    	return formatString;
    }
    
	/**
	 * With the panel visible and track markers present, the range is 0 to size-1, labelled with
	 * the first and last marker titles. For example, 10 markers give 0 to 9. Otherwise the range
	 * is empty.
	 */
	private void setTimeLineSettings()
	{
		if (isPanelVisible() && (_routeMarkers != null) && (!_routeMarkers.isEmpty()))
		{
			_panel.setTimeLineSettings(_routeMarkers.size()-1, 
					_routeMarkers.get(0).getTitle(),
					_routeMarkers.get(_routeMarkers.size()-1).getTitle());
		}
		else
		{
			_panel.setTimeLineSettings(0,"","");
		}
	}

	/**
	 * Each tick advances one track point. The camera follows at the current zoom, the vehicle
	 * copies that point's title and snippet and slides to it, and progress is reported. At the
	 * end, or when stopped, the task hides the vehicle, reports stopped and cancels the timer. The
	 * position goes back to 0 only after reaching the end, so a stop in mid-track keeps the
	 * position for resuming.
	 */
	private class AnimateTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// TimerTask runs on the Timer's own thread, so all marker and panel work is moved to
			// the UI thread. A tick that fires after the fragment has been detached is skipped.
			Activity activity = MapCommonFragment.this.getActivity();
			if (activity == null)
			{
				return;
			}
			activity.runOnUiThread(new Runnable() 
			{
			    @Override
			    public void run()
			    {
			    	if (_currentAnimatePosition < _routeMarkers.size() 
			    			&& !_trackPlayerStopFlag)
			    	{
				    	Marker current = _routeMarkers.get(_currentAnimatePosition);
				    	focusOnMarker(current, false, true);
				    	_currentAnimationMarker.setTitle(current.getTitle());
				    	_currentAnimationMarker.setSnippet(current.getSnippet());
				    	_currentAnimationMarker.showInfoWindow();
				    	animateMarker(_currentAnimationMarker, current.getPosition());
				    	_currentAnimationMarker.setVisible(true);
				    	_currentAnimatePosition++;
				    	_panel.setPlayingProgress(_currentAnimatePosition);
			    	}
			    	else
			    	{
			    		_trackPlayerStopFlag = true;
			    		_currentAnimationMarker.setVisible(false);
			    		
			    		_panel.onChangePlayingStatus(false);
						_trackPlayerTimer.cancel();

						if (_currentAnimatePosition >= _routeMarkers.size())
						{
				    		_currentAnimatePosition = 0;
			    			_panel.setPlayingProgress(_currentAnimatePosition);
						}
			    	}
			    }
			});
		}
	}
	
	/**
	 * Animates to the marker, at the current zoom or at ZOOM_MEDIUM, and optionally opens its info
	 * window after the animation finishes.
	 */
	private void focusOnMarker(Marker marker, boolean needShowInfoWindow, boolean keepCurrentZoom)
	{
		GoogleMap map = getExtendedMap();
		final CameraPosition cameraPosition = new CameraPosition.Builder()
        	.target(marker.getPosition()).zoom(keepCurrentZoom ? map.getCameraPosition().zoom : ZOOM_MEDIUM)
        	.build();
        
		final Marker m = marker;
		final boolean showBaloon = needShowInfoWindow;
		
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
        	new GoogleMap.CancelableCallback()
        	{

				@Override
				public void onCancel() {}

				@Override
				public void onFinish()
				{
					_handler.post(new Runnable() 
					{

						@Override
						public void run()
						{
							if (showBaloon)
							{
								m.showInfoWindow();
							}
						}
					});
				}
        	});
	}
	
	/**
	 * Does nothing once playback is stopped. Otherwise it moves the marker linearly from its
	 * position to toPosition over about 100 ms, in frames posted every 16 ms. For example, 50 ms
	 * elapsed gives t = 0.5, the midpoint. Frames stop once t reaches 1.
	 */
	public void animateMarker(Marker marker, LatLng toPosition)
	{
		if (_trackPlayerStopFlag)
		{
			return;
		}
		
		final Marker m = marker;

		final long start = SystemClock.uptimeMillis();
	    Projection proj = getExtendedMap().getProjection();
	    Point startPoint = proj.toScreenLocation(marker.getPosition());
	    final LatLng startLatLng = proj.fromScreenLocation(startPoint);

	    final Interpolator interpolator = new LinearInterpolator();

	    _handler.post(new Runnable() {
	        @Override
			public void run()
	        {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            float t = interpolator.getInterpolation((float) elapsed / 100);
	            double lng = t * toPosition.longitude + (1 - t)
	                    * startLatLng.longitude;
	            double lat = t * toPosition.latitude + (1 - t)
	                    * startLatLng.latitude;
	            
	            if (m != null)
	            {
		            m.setPosition(new LatLng(lat, lng));
		
		            if (t < 1.0)
		            {
		                _handler.postDelayed(this, 16);
		            }
		            else
		            {
		            	m.setVisible(true);
		            }
	            }
	        }
	    });
	}

	/**
	 * Closes every open info window among the map's markers.
	 */
	private void hideInfoWindowForAll()
	{
		Collection<Marker> markers = getExtendedMap().getMarkers();
		for (Marker m : markers)
		{
			if (m.isInfoWindowShown())
			{
				m.hideInfoWindow();
			}
		}
	}
	
	/**
	 * Opens the window on the cluster that currently holds the marker, or on the marker itself
	 * when no displayed cluster holds it.
	 */
	private void showInfoWindow(Marker m)
	{
		Marker parentMarker = getClusterMarkerForOrdinalMarker(m);
		
		if (parentMarker == null)
		{
			m.showInfoWindow();
		}
		else
		{
			parentMarker.showInfoWindow();
		}
	}
	
	/**
	 * Scans only displayed cluster markers and matches members by id, ignoring case. Returns null
	 * when no displayed cluster contains the marker.
	 */
	private Marker getClusterMarkerForOrdinalMarker(Marker m)
	{
		Marker parentMarker = null;
		GoogleMap map = getExtendedMap();
		
		Collection<Marker> displayedMarkers = map.getDisplayedMarkers();
		
		outerloop:
		for (Marker marker : displayedMarkers)
		{
			if (!marker.isCluster())
				continue;
			
			for (Marker innerMarker : marker.getMarkers())
			{
				if (innerMarker.getId().equalsIgnoreCase(m.getId()))
				{
					parentMarker = marker;
					break outerloop;
				}
			}
		}
		
		return parentMarker;
	}
	
	/**
	 * True when the marker's position lies inside the camera's visible bounds.
	 */
	private boolean isMarkerVisible(Marker m)
	{
		GoogleMap map = getExtendedMap();
		
		LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
		boolean result = visibleBounds.contains(m.getPosition());
		
		return result;
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment. Camera callbacks and marker
	 * animation frames are posted here.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Returning a view from getInfoWindow replaces the whole window frame, so getInfoContents is
	 * never needed. Clusters list up to two persons, persons get a formatted balloon, and other
	 * markers get a title and snippet.
	 */
	private final class BaloonInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		/**
		 * Fills the agent's format string from the marker and person data, then parses the result
		 * as HTML into a Spanned.
		 */
		private Spanned getInfoString(Marker marker, Person person)
		{
			StorageComposition composition = generateStorageComposition(marker, person);

			String formatString = getBaloonInfoString();
	        InfoStringFormatter infoStringFormatter = new InfoStringFormatter(formatString);

	        String infoString = infoStringFormatter.makeInfoString(getContext(), composition);
	        return Html.fromHtml(infoString);
		}
		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{
			View view = null;
			Activity activity = getActivity();

            if (marker != null && activity != null)
            {
            	LayoutInflater inflater = (LayoutInflater)activity
                		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (marker.isCluster())
                {
                	view = inflater.inflate(R.layout.map_baloon_cluster_info, null);
                	LinearLayout holderLayout = (LinearLayout)view.findViewById(R.id.llClusterInfoHolder);
                	
                	TextView tvClusterMoreItems = (TextView) view.findViewById(R.id.tvClusterMoreItems);

                	List<Marker> markers = marker.getMarkers();
                	// only markers that belong to a person are counted
                	for (int i = 0; i < 2 && markers.size() > 0;)
                	{
                		Marker min = Collections.min(markers, _markerComparator);
                		String title = min.getTitle();
                	
                		if (title == null)
                		{
                			break;
                		}

                		Person person = getPersonForMarker(min);
	            		
	            		if (person != null)
	            		{
	            			View clientItemView = inflater.inflate(R.layout.map_inner_ballon, null);
	            		
		    				TextView content = (TextView) clientItemView.findViewById(R.id.content);
		    				TextView clientName = (TextView) clientItemView.findViewById(R.id.name);
		    				TextView clientAddress = (TextView) clientItemView.findViewById(R.id.address);

		                    clientName.setText(title);
		                    clientAddress.setText(person.getAddress());
		                    Spanned infoStringSpan = getInfoString(min, person);
		                    content.setText(infoStringSpan);
		                    
		                    holderLayout.addView(clientItemView);
		                    i++;
	            		}
	            		markers.remove(min);
                	}

                	// The remaining count includes any untitled markers that were left when the
                	// loop broke.
                	if (markers.size() > 0)
                	{
                		tvClusterMoreItems.setText(getString(R.string.and_more, markers.size()));
                	}
                	else
                	{
                		tvClusterMoreItems.setVisibility(View.GONE);
                	}
                }
                else
                {
                	Person person = getPersonForMarker(marker);
                	
                	// Non-person markers, such as track points, get a simple balloon with the time
                	// title and the snippet when one is present.
                	if (person == null)
                	{
			    		view = inflater.inflate(R.layout.map_simple_baloon, null);
			    		TextView title = (TextView) view.findViewById(android.R.id.text1);
			    		TextView snippetView = (TextView) view.findViewById(android.R.id.text2);
			    		
			    		title.setText(marker.getTitle());
			    		
			    		String snippet = marker.getSnippet();
			    		if (snippet == null)
			    		{
			    			snippetView.setVisibility(View.GONE);
			    		}
			    		else
			    		{
			    			snippetView.setVisibility(View.VISIBLE);
			    			snippetView.setText(snippet);
			    		}
                	}
                	else
                	{
			    		view = inflater.inflate(R.layout.map_ballon, null);			    		
			    		
	    				TextView content = (TextView) view.findViewById(R.id.content);
	    				TextView clientName = (TextView) view.findViewById(R.id.name);
	    				TextView clientAddress = (TextView) view.findViewById(R.id.address);

	                    clientName.setText(person.name());
	                    clientAddress.setText(person.getAddress());
	                    Spanned infoStringSpan = getInfoString(marker, person);
	                    content.setText(infoStringSpan);
                	}
		    	}
            }
        
            return view;
		}
	}
	
	/**
	 * A non-null listener that is not an ILeftDataFragment leaves the previous listener in place.
	 */
	@Override
	public void setDualListener(BaseDualActivity.ILeftFragment listener)
	{
		if (listener == null)
		{
			_clientListener = null;
		}
		else if (listener instanceof ILeftDataFragment)
		{ 
			_clientListener = (ILeftDataFragment)listener;
		}
	}
	
    /**
     * startPosition must be a valid index into _routeMarkers. Each start adds a new hidden vehicle
     * marker, replaces the timer and clears the stop flag before scheduling, so the first tick
     * runs at once and later ticks run every _trackPlaySpeed ms.
     */
    @Override
    public void onStartPlaying(int startPosition)
    {
    	_currentAnimatePosition = startPosition;
    	_currentAnimationMarker = getExtendedMap().addMarker(new MarkerOptions()
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.van))
		.position(_routeMarkers.get(startPosition).getPosition())
		.anchor(0.5f, 0.5f).visible(false));
    	
        if (_trackPlayerTimer != null)
        {
        	_trackPlayerTimer.cancel();
        }
        _trackPlayerTimer = new Timer();
        
        _panel.onChangePlayingStatus(true);
    	_trackPlayerStopFlag = false;
    	_trackPlayerTimer.schedule(new AnimateTimerTask(),0, _trackPlaySpeed);
    }

	/**
	 * Only sets the flag. The next timer tick then hides the vehicle and cancels the timer.
	 */
	@Override
	public void onStopPlaying()
	{
    	_trackPlayerStopFlag = true;
	}
	
	/**
	 * Also cancels the timer immediately, so no further tick runs.
	 */
	public void stopTrackPlaying()
	{
		onStopPlaying();
		if (_trackPlayerTimer != null)
		{
			_trackPlayerTimer.cancel();
		}
	}

	/**
	 * Scrubbing shows the chosen track marker, moves the camera to it at the current zoom and
	 * opens its info window.
	 */
	@Override
	public void onPositionChanged(int position)
	{
		_currentAnimatePosition = position;
		
		Marker current = _routeMarkers.get(_currentAnimatePosition);
		current.setVisible(true);
    	focusOnMarker(current, false, true);
		current.showInfoWindow();
	}
	
    @Override
    public void onSpeedChanged(int newSpeed)
    {
    	_trackPlaySpeed = newSpeed;
    }

    @Override
    public int getSpeed()
    {
    	return _trackPlaySpeed;
    }
	
	/**
	 * Compares the stored provider preference with the OSM value. When nothing is stored, the
	 * Google value is used.
	 */
	private boolean isOsmProviderUsed()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String activeProvider = preferences.getString(getString(R.string.pref_map_provider_key), 
							getString(R.string.map_provider_google_value)); 
		return getString(R.string.map_provider_osm_value).equals(activeProvider);
	}
	
	/**
	 * The OSM ceiling applies whenever the map type is NONE, which setOsmMapProvider sets.
	 * ZOOM_MEDIUM is the default zoom for focusing.
	 */
	private static final float OSM_ZOOM_MAXIMUM = 19f;
	private static final float ZOOM_MAXIMUM = 17.6f;
	private static final float ZOOM_MEDIUM = 12f;
	
	/**
	 * The XOR is true only when overlay presence disagrees with the preference. For example, no
	 * overlay with OSM wanted switches to OSM, while an overlay with OSM wanted does nothing.
	 * reset forgets the overlay that map.clear() already removed, so OSM tiles are added again.
	 * The zoom buttons are refreshed in every case.
	 */
	private void setMapProvider(boolean reset)
	{
		GoogleMap map = getExtendedMap();
		
		if (reset)
		{
			_osmOverlay = null;
		}
		
		boolean isOsmUsed = isOsmProviderUsed();
		
		if (_osmOverlay != null ^ isOsmUsed)
		{
    		if (isOsmUsed)
    		{
    			setOsmMapProvider();
    		}
    		else
    		{
    			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    			if (_osmOverlay != null)
    			{
    				_osmOverlay.remove();
    				_osmOverlay = null;
    			}
    		}
		}
		
		setupZoomButtons(map.getCameraPosition().zoom, getMaxZoomLevel(), map.getMinZoomLevel());
	}

	/**
	 * Map type NONE hides the Google base tiles, and OSM tiles of 256x256 are drawn as an overlay
	 * at z-index 0.
	 */
	private void setOsmMapProvider()
	{
		GoogleMap map = getExtendedMap();
		map.setMapType(GoogleMap.MAP_TYPE_NONE);
		
		final int TILE_WIDTH = 256;
        final int TILE_HEIGHT = 256;
        TileProvider provider = new OsmTileProvider(TILE_WIDTH,TILE_HEIGHT);
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(provider);
        _osmOverlay =
                map.addTileOverlay(tileOverlayOptions);
        _osmOverlay.setZIndex(0);
	}
	
	/**
	 * A zoom above the ceiling is animated back to it, for example a pinch to 20 on OSM returns to
	 * 19. The zoom buttons are then refreshed.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
		GoogleMap googleMap = getExtendedMap();

		float maxZoom = getMaxZoomLevel();
		
		if ( cameraPosition.zoom > maxZoom )
		{
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
		}
		
		setupZoomButtons(cameraPosition.zoom, maxZoom, googleMap.getMinZoomLevel());
	}

	private float getMaxZoomLevel()
	{
		GoogleMap googleMap = getExtendedMap();
		
		return googleMap.getMapType() == GoogleMap.MAP_TYPE_NONE ? OSM_ZOOM_MAXIMUM : googleMap.getMaxZoomLevel();
	}
	
	/**
	 * Zoom in is disabled at the ceiling and zoom out at the floor.
	 */
	private void setupZoomButtons(float currentZoom, float maxZoom, float minZoom)
	{
		_googleMapZoomInButton.setEnabled(currentZoom < maxZoom);
		_googleMapZoomOutButton.setEnabled(currentZoom > minZoom);
	}
	
	/**
	 * Steps the zoom by one, clamped to the limits. For example, 18.5 on OSM gives 19.5, clamped
	 * to 19. The buttons are updated for the target zoom before the animation finishes.
	 */
	@Override
	public void onClick(View view)
	{
		GoogleMap googleMap = getExtendedMap();
		
		float maxZoom = getMaxZoomLevel();
		float minZoom = googleMap.getMinZoomLevel();
		
		float newZoom = 0.0f;
		
		if (view == _googleMapZoomInButton)
		{
			newZoom = googleMap.getCameraPosition().zoom + 1;
			newZoom = newZoom > maxZoom ? maxZoom : newZoom;
		}
		else if (view == _googleMapZoomOutButton)
		{
			newZoom = googleMap.getCameraPosition().zoom - 1;
			newZoom = newZoom < minZoom ? minZoom : newZoom;
		}
		
		setupZoomButtons(newZoom, maxZoom, minZoom);
		 
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(newZoom));
	}

	/**
	 * Hides the player panel, shows the chooser overlay and records the person. Long-press menus
	 * are suppressed until stopCoordChooser runs.
	 */
	@Override
	public void startCoordChooser(Person person)
	{
		showTrackPlayerControls(false);
		_chooserView.setVisibility(View.VISIBLE);
		_coordChooserPerson = person;
		_coordChooserMode = true;
	}

	/**
	 * The player panel comes back only if the subclass wants it visible.
	 */
	public void stopCoordChooser()
	{
		if (isPanelVisible())
		{
			showTrackPlayerControls(true);
		}
		_chooserView.setVisibility(View.GONE);
		_coordChooserPerson = null;
		_coordChooserMode = false;
	}
	
	/**
	 * Saved state takes priority over arguments as the source of a camera position, which is
	 * applied with moveCamera, without animation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
		
		if (bundle != null)
		{
			CameraPosition cameraPosition = bundle.getParcelable(KEY_CAMERA_POSITION);
			if (cameraPosition != null)
			{
				GoogleMap map = getExtendedMap();
				map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Orders markers by title using the default locale's collation. Null titles sort after all
	 * others, and two nulls compare equal, so Collections.min picks titled markers first.
	 */
	private Comparator<Marker> _markerComparator = new Comparator<Marker>()
	{
		private Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Marker lhs, Marker rhs)
		{
			String lStr = lhs.getTitle();
			String rStr = rhs.getTitle();
			
			int result = (lStr == null && rStr == null) ? 0 : 	lStr == null ? 1 : 
								rStr == null ? -1 : collator.compare(lStr, rStr);
			return result;
		}
	};

}
