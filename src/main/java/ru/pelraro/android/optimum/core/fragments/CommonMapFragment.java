/*
 * Shows persons on a Google map as clustered items, draws a planned route line and a passed GPS
 * track, and replays that track by moving a van marker on a timer. Most map work is queued through
 * addOnMapReadyCallback. The first such callback, registered in onCreateView, builds the cluster
 * manager and the track marker collection that the later callbacks in onResume and onPersonsLoaded
 * use. Track markers are read from database cursors into _routeMarkers, and their indexes are the
 * positions that the track player panel and the ITrackPlayer methods work with. A preference
 * switches the base map between Google tiles and an OSM tile overlay, and the zoom buttons follow
 * the maximum zoom of whichever is active.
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
import androidx.fragment.app.FragmentActivity;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.collections.MarkerManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.AbstractListMapActivity;
import ru.pelraro.android.optimum.core.BaseDualActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.map.ILeftDataFragment;
import ru.pelraro.android.optimum.core.map.IRightDataFragment;
import ru.pelraro.android.optimum.core.map.ITrackPlayer;
import ru.pelraro.android.optimum.core.map.OsmTileProvider;
import ru.pelraro.android.optimum.core.map.PersonClusterRenderer;
import ru.pelraro.android.optimum.core.map.PersonItem;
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
import ru.pelraro.android.optimum.logic.infostring.ClusterItemStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.StorageComposition;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Общий для клиентов, маршрутов и отслеживания
 * фрагмент, отображающий карту с маркерами/маршрутами.
 */
public abstract class CommonMapFragment extends BaseMapFragment
									implements View.OnClickListener, ITrackPlayer,
											   GoogleMap.OnCameraChangeListener, IRightDataFragment {
	/**
	 * Point type codes compared with cursor column 2 in addMarker; ROUTE_POINT_END is also forced
	 * onto the last record of a track, whatever its stored type.
	 */
	public final static int ROUTE_POINT 		= 1;
	public final static int ROUTE_POINT_STOP 	= 2;
	public final static int ROUTE_POINT_END 	= 3;
	public final static int ROUTE_POINT_START 	= 4;
	
	/**
	 * Key under which onActivityCreated looks for a CameraPosition parcelable, in the saved state
	 * or else in the arguments.
	 */
	public final static String KEY_CAMERA_POSITION = "key_camera_position";

	/**
	 * Request code given to the single-choice dialog in clickOnCluster and matched again in
	 * onActivityResult.
	 */
	public static final int DIALOG_CLIENTS_IN_CLUSTER = 101;

	/**
	 * Left-hand list fragment that receives selections, the long-press menu, location changes and
	 * chosen coordinates; it is set by setDualListener and may be null, so each use checks it
	 * first.
	 */
	protected ILeftDataFragment _clientListener;

	/**
	 * View created by the base map fragment; getView returns it instead of the wrapper root, and
	 * fitAllMarkersToMap waits on its layout.
	 */
	private View _map;

	/**
	 * Markers of the passed track in cursor order; an index in this list is the position used by
	 * the player panel and by _currentAnimatePosition.
	 */
	private ArrayList<Marker> _routeMarkers = new ArrayList<Marker>();
	/**
	 * Separate MarkerManager collection so that track points stay out of clustering; it is created
	 * together with the cluster manager.
	 */
	private MarkerManager.Collection _routeMarkerCollection;

	private Polyline _planRoute;
	private Polyline _passedRoute;

	/**
	 * Index in _routeMarkers of the next point the timer task animates to; it stays -1 until
	 * playback starts.
	 */
	private int _currentAnimatePosition = -1;
	private Marker _currentAnimationMarker = null;
	/**
	 * A cancelled Timer cannot schedule again, so onStartPlaying replaces this one on every start.
	 */
	private Timer _trackPlayerTimer = new Timer();
	/**
	 * Read by the timer task and by animateMarker; once set, the next tick stops playback and no
	 * new movement starts.
	 */
	private boolean _trackPlayerStopFlag = false;
	/**
	 * Timer period in milliseconds between track steps; only the next onStartPlaying picks up a
	 * new value.
	 */
	private int _trackPlaySpeed = 1000;
	private TrackPlayerControlPanel _panel;

	private final static float ZOOM_MAXIMUM = 17.6f;
	/**
	 * Lowest zoom used when the camera is sent to a person or to the user's location.
	 */
	private final static float ZOOM_MEDIUM = 12f;

	/**
	 * Maximum zoom while the OSM overlay is active, that is, while the map type is MAP_TYPE_NONE.
	 */
	private final static float OSM_ZOOM_MAXIMUM = 19f;
	private View _googleMapZoomInButton;
	private View _googleMapZoomOutButton;

	private Comparator<PersonItem> _personItemComparator;
	/**
	 * Clients shown on the map, set in onPersonsLoaded; null before that, and generatePlanRoute
	 * and addLinks iterate over it.
	 */
	private ArrayList<Person> _clients;

	/**
	 * Created once in the first map-ready callback; the instance is retained, so later views
	 * rebind the map listeners to this same manager.
	 */
	private ClusterManager<PersonItem> _clusterManager;
	private RelativeLayout _chooserView;
	/**
	 * While true the chooser overlay is shown and a long press does not open the person menu.
	 */
	private boolean _coordChooserMode = false;
	private Person _coordChooserPerson = null;
	/**
	 * Handler bound to the looper of the thread that constructs the fragment; it runs the marker
	 * animation frames and the deferred info-window display.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Управление отображением панели воспроизведения маршрута
	 * @param visible - отображать или нет
	 */
	public void showTrackPlayerControls(boolean visible) {
		// Before onCreateView there is no panel, and the call does nothing.
		if (_panel != null) {
			if (visible) {
				_panel.setVisibility(View.VISIBLE);
			} else {
				_panel.setVisibility(View.GONE);
			}
			// The timeline range depends on isPanelVisible() and on the current track markers, not
			// on the visible argument.
			setTimeLineSettings();
		}
	}
	
	public View getView() {
		// Returns the inner map view, not the root layout that onCreateView returned.
		return _map;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base fragment's map view is placed inside a TouchableWrapper so that long presses on
		// the map reach the listener below.
		_map = super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_map, null);
		TouchableWrapper touchableWrapper = (TouchableWrapper) rootView.findViewById(R.id.map_wrapper);
    	touchableWrapper.addView(_map);

		touchableWrapper.setOnLongClickListener(new TouchableWrapper.OnLongClickListener() {
			@Override
			public void onLongClick() {
				// Long presses are ignored while coordinates are being chosen.
				if (_clientListener != null && !_coordChooserMode) {
					_clientListener.showPersonMenu();
				}
			}
		});

		_googleMapZoomInButton = rootView.findViewById(R.id.btn_zoom_in);
		_googleMapZoomOutButton = rootView.findViewById(R.id.btn_zoom_out);

		_googleMapZoomInButton.setOnClickListener(this);
		_googleMapZoomOutButton.setOnClickListener(this);

		_panel = (TrackPlayerControlPanel) rootView.findViewById(R.id.track_player_control_panel);
		// The panel calls back into this fragment as its ITrackPlayer for start, stop, seek and
		// speed changes.
		_panel.setTrackPlayer(this);
		_panel.setVisibility(isPanelVisible() ? View.VISIBLE : View.GONE);
		setTimeLineSettings();

		_chooserView = (RelativeLayout) rootView.findViewById(R.id.coordChooser);
		_chooserView.setVisibility(View.GONE);
		
		// Save and Cancel stay hidden until the map is ready, because Save reads the camera
		// position from getMap().
		final Button btnSave = (Button) rootView.findViewById(R.id.btn_chooser_save);
		btnSave.setVisibility(View.INVISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen point is the camera's centre, where the chooser overlay's mark
				// stands.
				CameraPosition cPos = getMap().getCameraPosition();
				if (_clientListener != null) {
					_clientListener.onCoordinatesSelected(_coordChooserPerson, cPos.target);
				}
				stopCoordChooser();
			}
		});
		final Button btnCancel = (Button) rootView.findViewById(R.id.btn_chooser_cancel);
		btnCancel.setVisibility(View.INVISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCoordChooser();
			}
		});

		// Runs once the map exists; the buttons are shown and the listeners are attached to the
		// map.
		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				btnSave.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);

				getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						if (_clientListener != null) {
							_clientListener.onMyLocationChanged(location);
						}
					}
				});

				// Built only on the first view; because the fragment is retained, later views
				// reuse the same manager and renderer.
				if (_clusterManager == null) {
					_clusterManager = new ClusterManager<PersonItem>(getContext(), getMap());
					_clusterManager.setRenderer(new PersonClusterRenderer(CommonMapFragment.this, getMap(), _clusterManager, isClusterEnabled()));
					_routeMarkerCollection = _clusterManager.getMarkerManager().newCollection();
				}

				// The cluster manager takes the idle, marker-click and info-window-click events
				// and passes them to the collection that owns the marker.
				getMap().setOnCameraIdleListener(_clusterManager);
				getMap().setOnMarkerClickListener(_clusterManager);
				getMap().setOnInfoWindowClickListener(_clusterManager);

				_clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<PersonItem>() {
					@Override
					public boolean onClusterClick(Cluster<PersonItem> cluster) {
						CommonMapFragment.this.clickOnCluster(cluster);
						// Returning false leaves the click unconsumed, so the map's default
						// marker-click handling still runs after our handler.
						return false;
					}
				});

				_clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<PersonItem>() {
					@Override
					public boolean onClusterItemClick(PersonItem personItem) {
						CommonMapFragment.this.clickOnClusterItem(personItem);
						return false;
					}
				});

				_clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<PersonItem>() {
					@Override
					public void onClusterInfoWindowClick(Cluster<PersonItem> cluster) {
						CommonMapFragment.this.clickOnCluster(cluster);
					}
				});

				_clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<PersonItem>() {
					@Override
					public void onClusterItemInfoWindowClick(PersonItem personItem) {
						CommonMapFragment.this.clickOnClusterItem(personItem);
					}
				});

				return true;
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clears the location listener set in onCreateView, once the map is ready.
		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				getMap().setOnMyLocationChangeListener(null);
				return true;
			}
		});

		super.onDestroyView();
	}

	/**
	 * Проверяет находится ли панель с настройками плеера треков
	 * в активном состоянии
	 * @return активно или нет
	 */
	protected abstract boolean isPanelVisible();

	/**
	 * Получает способ автоматического слияния маркеров в один кластер
	 * @return true - если нужно включить кластеризацию маркеров
	 */
	protected abstract boolean isClusterEnabled();

	/**
	 * Проверяет отображен ли в данный момент план
	 * @return отображен или нет
	 */
	public boolean isPlanRouteVisible() {
		// False until onPersonsLoaded has drawn a plan line and it has been made visible.
		return _planRoute != null && _planRoute.isVisible();
    }

	/**
	 * Проверяет отображен ли в данный момент фактически пройденный маршрут
	 * @return отображен или нет
	 */
	public boolean isPassedRouteVisible() {
		// False until a passed track line exists and it has been made visible.
		return _passedRoute != null && _passedRoute.isVisible();
    }

	/**
	 * Получает выбранных полевиков
	 * @return набор id полевиков
	 */
	protected abstract Collection<Integer> getSelectedAgents();

	/**
	 * Задача таймера для анимации перемещения на отображаемом
	 * фактически пройденном маршруте
	 */
	private class AnimateTimerTask extends TimerTask {
		/**
		 * Runs on the timer thread; map objects may only be touched on the UI thread, so each tick
		 * is posted there.
		 */
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each tick moves the van to the next track point and copies that point's time
					// and snippet into the van's info window. With 5 markers, the tick at position
					// 4 reaches the last point and sets position 5; the next tick falls into the
					// else branch.
					if (_currentAnimatePosition < _routeMarkers.size() && !_trackPlayerStopFlag) {
						Marker marker = _routeMarkers.get(_currentAnimatePosition);

                        focusOnMarker(marker, false, true);

						_currentAnimationMarker.setTitle(marker.getTitle());
						_currentAnimationMarker.setSnippet(marker.getSnippet());
						_currentAnimationMarker.showInfoWindow();
						animateMarker(_currentAnimationMarker, marker.getPosition());
						_currentAnimationMarker.setVisible(true);
						_currentAnimatePosition++;
						_panel.setPlayingProgress(_currentAnimatePosition);
					} else {
						// Reached after the last point or after the stop flag is set; only a
						// finished track resets the position to 0, so a stop in mid-track keeps
						// the position for the next start.
						_trackPlayerStopFlag = true;
						_currentAnimationMarker.setVisible(false);
						_panel.onChangePlayingStatus(false);
						_trackPlayerTimer.cancel();
						if (_currentAnimatePosition >= _routeMarkers.size()) {
							_currentAnimatePosition = 0;
							_panel.setPlayingProgress(_currentAnimatePosition);
						}
					}
				}
			});
		}
	}

	@Override
	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the cluster manager, clients, track markers and timer
		// across configuration changes.
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroy() {
		// Cancels the timer so that no tick runs after the fragment is destroyed.
		stopTrackPlaying();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				GoogleMap gm = getMap();
				gm.setOnCameraChangeListener(CommonMapFragment.this);
				// One adapter serves the map and all three marker collections, so cluster markers,
				// single items and track points share the same balloon code.
				BaloonInfoWindowAdapter baloon = new BaloonInfoWindowAdapter();
				gm.setInfoWindowAdapter(baloon);
				// The cluster manager's MarkerManager takes the map's adapter slot and asks the
				// collection that holds the marker: the track's points have a collection of their own.
				_clusterManager.getMarkerCollection().setInfoWindowAdapter(baloon);
				_clusterManager.getClusterMarkerCollection().setInfoWindowAdapter(baloon);
				_routeMarkerCollection.setInfoWindowAdapter(baloon);

				gm.getUiSettings().setZoomControlsEnabled(false);
				gm.getUiSettings().setMyLocationButtonEnabled(true);
				gm.setMyLocationEnabled(true);

				// Passing false keeps an existing OSM overlay when it still matches the
				// preference.
				setMapProvider(false);

				// Listeners are set again here as well as in onCreateView.
				if (_googleMapZoomInButton != null && _googleMapZoomOutButton != null) {
					_googleMapZoomInButton.setOnClickListener(CommonMapFragment.this);
					_googleMapZoomOutButton.setOnClickListener(CommonMapFragment.this);
				} else {
					Logger.warn(getClass().getSimpleName(), "Can't set listeners for GoogleMapZoom buttons");
				}

				return true;
			}
		});
	}

	@Override
	public void onPause() {
		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				GoogleMap googleMap = getMap();
				// Camera changes and location updates stop while paused; onResume turns them back
				// on.
				googleMap.setOnCameraChangeListener(null);
				googleMap.setMyLocationEnabled(false);
				return true;
			}
		});

		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the cluster dialog; the chosen index points into the person list that
		// clickOnCluster put in the bundle, and that person is passed to the list fragment.
		if(requestCode == DIALOG_CLIENTS_IN_CLUSTER && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			Bundle bundle = extras.getBundle("KEY_BUNDLE");
			int index = bundle.getInt("selected_position");
			ArrayList<Person> persons = (ArrayList<Person>) bundle.getSerializable("string_list");
			_clientListener.onPersonSelected(persons.get(index));
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRouteLoaded(Route route, ArrayList<RouteItem> items, Date date, int selectedIndex) {
		// Создаем список клиентов из заданного набора RouteItems
		ArrayList<Person> clients = new ArrayList<Person>();
		// The route is shown only through its clients, in route order, so the plan line follows
		// the order of the visits.
		for(RouteItem ri : items)
			clients.add(ri.client());

		// Устанавливаем клиентов, показывающихся на карте
		onPersonsLoaded(clients);
	}
	
	@Override
	public void onPersonsLoaded(ArrayList<Person> persons, ArrayList<Integer> passedIndexes, 
			                    Date fromDate, Date toDate, boolean focusOnLocation) {
		onPersonsLoaded(persons);

		// Centering happens only when the map already knows the user's location.
		if(focusOnLocation) {
			// Центрируем на положение пользователя
			addOnMapReadyCallback(new OnMapReadyCallback() {
				@Override
				public boolean onMapReady() {
					focusOnMyLocation();
					return true;
				}
			});
		}
	}

	/**
	 * Устанавливает список клиентов, отображаемых на карте
	 * @param persons - список клиентов
	 */
	public void onPersonsLoaded(ArrayList<Person> persons) {
		// Stops playback, because the track markers it walks are about to be rebuilt.
		_trackPlayerStopFlag = true;

		// GoogleMap.clear() below also removes the tile overlay, so the old overlay reference
		// would be stale.
		_osmOverlay = null;

		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				// Clears the cluster items, the markers held by the base class, and then
				// everything on the map; setMapProvider(true) then adds the OSM overlay again if
				// the preference asks for it.
				_clusterManager.clearItems();
				clearMarkers();
				getMap().clear();

				setMapProvider(true);

				return true;
			}
		});

		// The clients are stored now, but they are drawn only in the next callback, which reads
		// them through getClients().
		_clients = persons;

		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				// Добавляем маркеры и связи клиентов
				addLinks();

				// Clustering runs after addLinks has added the items built by getRouteClusterItem.
				_clusterManager.cluster();

				// The visibility is read from the old line before it is replaced, so the toggles
				// survive a reload; setRoute adds the new line hidden.
				boolean planVisible = isPlanRouteVisible();
				_planRoute = setRoute(generatePlanRoute());
				setPlanRouteVisibility(planVisible);

				boolean passedVisible = isPassedRouteVisible();
				// Track markers added while the real route is generated take their visibility from
				// isPassedRouteVisible() at that moment; setPassedRouteVisibility then applies the
				// saved flag to the new line and to all track markers.
				_passedRoute = setRoute(generateRealRoute());
				setPassedRouteVisibility(passedVisible);

				setTimeLineSettings();

				showTrackPlayerControls(isPanelVisible());

				return true;
			}
		});
	}

	@Override
	public boolean onPersonSelected(int personId) {
		PersonItem selectedPersonItem;

		// A NullPointerException here means the cluster manager or its algorithm is not ready yet,
		// or an item has no person; the selection is then reported as failed.
		try {
			selectedPersonItem = findPersonItemForClient(personId);
		} catch (NullPointerException e) {
			return false;
		}

		// The client has no item on the map: open info windows are hidden, and a toast is shown
		// unless the activity shows only the list.
		if (selectedPersonItem == null) {
			hideInfoWindowForAll();

			FragmentActivity activity = getActivity();
			if (activity instanceof AbstractListMapActivity && !((AbstractListMapActivity) activity).isOnlyListVisible()) {
				Toaster.showLongToast(getActivity(), getString(R.string.client_doesnt_exists_on_map));
			}

			return false;
		}

		// Сначала смотрим на наличие маркера для клиента.
		Marker marker = getClusterRenderer().getMarker(selectedPersonItem);
		if (marker != null && marker.isInfoWindowShown())
			// Ему уже показали InfoWindow
			return true;

		// Ищем маркер кластера, содержащего клиента
		Marker clusterMarker = getClusterMarker(selectedPersonItem);
		if (clusterMarker != null && clusterMarker.isInfoWindowShown())
			// Ему уже показали InfoWindow
			return true;

		final PersonItem personItem = selectedPersonItem;

		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				GoogleMap map = getMap();
				// Zoom is never lowered and is raised to at least ZOOM_MEDIUM: a zoom of 8 becomes
				// 12, a zoom of 15 stays 15.
				float currentZoom = map.getCameraPosition().zoom;

				final CameraPosition cp =
						new CameraPosition.Builder()
						.target(personItem.getPosition())
						.zoom(Math.max(currentZoom, ZOOM_MEDIUM))
						.build();

				// If the camera is already there, the window is shown at once; otherwise it is
				// shown when the map reports it has loaded after the animation, and showInfoWindow
				// then looks for whichever marker holds the item at that time.
				if (map.getCameraPosition().equals(cp)) {
					showInfoWindow(personItem);
				} else {
					map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							showInfoWindow(personItem);
						}
					});
					map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
				}

				return true;
			}
		});

		return true;
	}

	/**
	 * Позволяет включать/выключать отображение плана
	 * @param visible - значение видимости маршрута (false - выключено, true - включено)
	 */
	public void setPlanRouteVisibility(boolean visible) {
		// Does nothing while no plan line has been drawn.
		if (_planRoute != null)
			_planRoute.setVisible(visible);
	}

	/**
	 * Позволяет включать/выключать отображение пройденного маршрута
	 * @param visible - значение видимости маршрута (false - выключено, true - включено)
	 */
	public void setPassedRouteVisibility(boolean visible) {
		// Track markers follow the passed line's visibility; with no passed line, nothing changes.
		if (_passedRoute != null) {
			_passedRoute.setVisible(visible);
			for (Marker m : _routeMarkers) {
				m.setVisible(visible);
			}
        }
	}

	@Override
    public void setDualListener(BaseDualActivity.ILeftFragment l) {
    	// A listener that is not an ILeftDataFragment is ignored, and the previous listener stays.
    	if(l == null) {
    		_clientListener = null;
    	} else if (l instanceof ILeftDataFragment) {
			_clientListener = (ILeftDataFragment) l;
    	}
	}

	@Override
	public void onStartPlaying(final int fromPosition) {
		// fromPosition must be a valid index in _routeMarkers. The van marker is created hidden at
		// that point and appears on the first tick.
		_currentAnimatePosition = fromPosition;
		_currentAnimationMarker = addMarker(getMap(),
				new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.van))
						.position(_routeMarkers.get(fromPosition).getPosition())
						.anchor(0.5f, 0.5f)
						.visible(false));
		// A cancelled Timer cannot be rescheduled, so the old one is cancelled and a new one is
		// made.
		if (_trackPlayerTimer != null)
			_trackPlayerTimer.cancel();
		_trackPlayerTimer = new Timer();
		_panel.onChangePlayingStatus(true);
		_trackPlayerStopFlag = false;
		// The first tick runs at once, and the next ones follow every _trackPlaySpeed
		// milliseconds.
		_trackPlayerTimer.schedule(new AnimateTimerTask(), 0, _trackPlaySpeed);
	}

	@Override
	public void onStopPlaying() {
		// Only sets the flag; the next timer tick sees it and cancels the timer.
		_trackPlayerStopFlag = true;
	}

	/**
	 * Останавливает воспроизведение трека и таймер анимации
	 */
	public void stopTrackPlaying() {
		// Also cancels the timer directly, so no further tick runs.
		onStopPlaying();
		if (_trackPlayerTimer != null)
			_trackPlayerTimer.cancel();
	}

	@Override
	public void onPositionChanged(int position) {
		// Seeking shows the track marker at that index, centres on it at the current zoom and
		// opens its window; the index must be in range.
		_currentAnimatePosition = position;
		Marker marker = _routeMarkers.get(_currentAnimatePosition);
		marker.setVisible(true);

        focusOnMarker(marker, false, true);

		marker.showInfoWindow();
	}

	/**
	 * Анимировать перемещение маркера
	 * @param marker - маркер
	 * @param toPosition - позиция на которую перемещается маркер
	 */
	public void animateMarker(final Marker marker, final LatLng toPosition) {
		// When playback is stopped, no movement starts.
		if (_trackPlayerStopFlag)
			return;
		final long start = SystemClock.uptimeMillis();
		Projection proj = getMap().getProjection();
		// The start point is the marker position converted to a screen point and back through the
		// current projection.
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 100;
		
		final Interpolator interpolator = new LinearInterpolator();
	    
	    _handler.post(new Runnable() {
	        @Override
	        public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
				// A linear interpolation over 100 ms with frames every 16 ms: at 50 ms t is 0.5
				// and the marker is halfway. Frames are posted again until t reaches 1.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
				if (marker == null) return;// маркер может отсутствовать
	            marker.setPosition(new LatLng(lat, lng));
	            if (t < 1.0) {
	                // Post again 16ms later.
	                _handler.postDelayed(this, 16);
	            } else {
	            	marker.setVisible(true);
	            }
	        }
	    });
	}

	@Override
	public void onSpeedChanged(int newSpeed) {
		// The timer period is fixed when it is scheduled, so a new speed takes effect at the next
		// onStartPlaying.
		_trackPlaySpeed = newSpeed;
	}

	@Override
	public int getSpeed() {
		return _trackPlaySpeed;
	}

	/**
	 * Обработчик события, возникающего после изменения положения/масштаба камеры
	 */
	public void onCameraIdle() {
		// Lets the list fragment refresh its request button once the camera has settled.
		if (_clientListener != null) {
			_clientListener.updateBtnFactRequest();
		}
	}

	/**
	 * Обработчик события, возникающего при изменении положения/масштаба камеры
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		GoogleMap gm = getMap();

		float maxZoomLevel = getMaxZoomLevel();
		// The Google zoom range may go past the OSM limit of 19; zooming past the active maximum
		// is animated back to it.
		if (position.zoom > maxZoomLevel) {
			gm.animateCamera(CameraUpdateFactory.zoomTo(maxZoomLevel));
        }

		setupZoomButtons(position.zoom, maxZoomLevel, gm.getMinZoomLevel());
	}

	@Override
	public void onClick(View v) {
		// The button zoom moves one level and is clamped: at 18.5 with the OSM maximum of 19,
		// zoom-in gives 19.
		float nextZoom = 0;

		GoogleMap gm = getMap();
		float minZoomLevel = gm.getMinZoomLevel();
		float maxZoomLevel = getMaxZoomLevel();

		if (v == _googleMapZoomInButton) {
			nextZoom = (gm).getCameraPosition().zoom + 1;
			if (nextZoom > maxZoomLevel)
				nextZoom = maxZoomLevel;
		} else if (v == _googleMapZoomOutButton) {
			nextZoom = gm.getCameraPosition().zoom - 1;
			if (nextZoom < minZoomLevel)
				nextZoom = minZoomLevel;
		}

		// The buttons are set from the target zoom before the animation starts.
		setupZoomButtons(nextZoom, maxZoomLevel, minZoomLevel);

		gm.animateCamera(CameraUpdateFactory.zoomTo(nextZoom));
	}

	/**
	 * Запускает механизм указания координат
	 * @param person - клиент
	 */
	public void startCoordChooser(Person person) {
		// The player panel is hidden while choosing; stopCoordChooser brings it back only if
		// isPanelVisible() is true.
		showTrackPlayerControls(false);
		_chooserView.setVisibility(View.VISIBLE);
		_coordChooserPerson = person;
		_coordChooserMode = true;
	}

	/**
	 * Останавливает механизм указания координат
	 */
	public void stopCoordChooser() {
		if (isPanelVisible())
			showTrackPlayerControls(true);
		_chooserView.setVisibility(View.GONE);
		_coordChooserPerson = null;
		_coordChooserMode = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The saved state takes precedence over the fragment arguments; the camera is moved there
		// once the map is ready.
		Bundle state = savedInstanceState;
		if (state == null)
			state = getArguments();
		if (state != null) {
			final Bundle arguments = state;
			this.addOnMapReadyCallback(new OnMapReadyCallback() {
				@Override
				public boolean onMapReady() {
					CameraPosition cp = arguments.getParcelable(KEY_CAMERA_POSITION);
					if (cp != null) {
						getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cp));
					}
					return true;
				}
			});
		}
	}

	/**
	 * Создает набор опций полилинии для плана маршрута
	 * @return набор опций
	 */
	protected PolylineOptions generatePlanRoute() {
		// The plan line joins the clients in list order, skips those without coordinates, and is
		// drawn blue, 5 px wide, at z-index 1.
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(Color.argb(255, 8, 8, 255));
		polylineOptions.width(5);
		polylineOptions.zIndex(1);
		for (Person client : getClients()) {
			LatLng latLng = client.getCoordinates();
			if (latLng != null)
				polylineOptions.add(latLng);
		}

		return polylineOptions;
	}

	/**
	 * Центрировать карту по текущему местоположению
	 */
	protected void focusOnMyLocation() {
		GoogleMap map = getMap();
		// Without a location fix, getMyLocation returns null and the camera does not move.
		Location location = map.getMyLocation();
		if (location != null) {
			final CameraPosition cp =
					new CameraPosition.Builder()
							.target(new LatLng(location.getLatitude(), location.getLongitude()))
							.zoom(ZOOM_MEDIUM)
							.build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}

	/**
	 * Добавить маркер
	 * @param cursor - курсор с описанием точек
	 * @param i - указатель на текущую точку курсора
	 * @param markerOpts - опции маркера
	 */
	protected void addMarker(Cursor cursor, int i, MarkerOptions markerOpts) {
		// Cursor columns: 0 latitude, 1 longitude, 2 point type, 3 time as a double converted by
		// DateUtils.from, 4 stop duration in minutes (read only for stops). i is the 1-based
		// record number, so i equal to the row count marks the last row as the finish.
		Marker m = null;
		int type = cursor.getInt(2);

		if (cursor.getCount() == i)
			type = ROUTE_POINT_END;

		LatLng ll = new LatLng(cursor.getDouble(0), cursor.getDouble(1));

		Date date = DateUtils.from(cursor.getDouble(3));
		String title = ToString.time(date);

		switch (type) {
			case ROUTE_POINT:
				// markerOpts is one object reused for every row, so each branch sets title,
				// position, snippet and icon again before the marker is added to the track
				// collection.
				m = _routeMarkerCollection.addMarker(markerOpts
						.title(title)
						.position(ll)
						.snippet(getString(R.string.route_ordinal_point))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_drive)));
				m.setTag(date);
				break;
			case ROUTE_POINT_STOP: {
				int movementTime = cursor.getInt(4);
				// Stop duration split into hours and minutes: 135 gives 2 h 15 min, while 40 gives
				// 0 hours and uses the minutes-only string.
				int hours = (movementTime / 60);
				int minutes = movementTime % 60;
						
				String timeStr;
				if (hours > 0) {
					timeStr = getString(R.string.time_in_hour_min, hours, minutes);
				} else {
					timeStr = getString(R.string.time_in_min, minutes);
				}
				
				String snippet = getString(R.string.route_stop, timeStr);
				m = _routeMarkerCollection.addMarker(markerOpts
						.title(title)
						.position(ll)
						.snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_marker)));
				m.setTag(date);
				break;
			}

			case ROUTE_POINT_END:
				m = _routeMarkerCollection.addMarker(markerOpts
						.title(title)
						.position(ll)
						.snippet(getString(R.string.route_finish))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_stop)));
				m.setTag(date);
				break;

			case ROUTE_POINT_START:
				m = _routeMarkerCollection.addMarker(markerOpts
						.title(title)
						.position(ll)
						.snippet(getString(R.string.route_start))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start)));
				m.setTag(date);
				break;
		}

		// A new marker is visible only if the passed line is currently visible. It goes both into
		// the base marker list, which fitAllMarkersToMap and hideInfoWindowForAll use, and into
		// the track list.
		m.setVisible(isPassedRouteVisible());
		getMarkers().add(m);
		_routeMarkers.add(m);
	}

	/**
	 * Сгенерировать данные для отображения в баллуне
	 * @param clusterItem - элемент PersonItem, хранящий клиента
	 * @param p - клиент
	 * @return набор данных для отображения в баллуне
	 */
	protected StorageComposition generateStorageComposition(ClusterItem clusterItem, Person p) {
		// Balloon data is the cluster item part followed by the person part with its visit and the
		// selected agents; either part is left out when its argument is null.
		StorageComposition storage = new StorageComposition();

		if (clusterItem != null)
			storage.add(new ClusterItemStorage(clusterItem));

		if (p != null)
			storage.add(new PersonStorage(p, getVisit(p), getSelectedAgents()));

		return storage;
	}

	/**
	 * Получает информационную строку клиента для отображения в баллуне
	 * @return информационная строка
	 */
	protected String getBaloonInfoString() {
		String agentInfoString = Persons.getAgentAttributeString(Attributes.ID.ATTR_INFO_STRING_BALOON);
		// A blank or whitespace-only agent template falls back to the attribute's default
		// template.
		return agentInfoString.trim().isEmpty() ? Attributes.defaultStringValueFor(Attributes.ID.ATTR_INFO_STRING_BALOON) : agentInfoString;
	}

	/**
	 * Возвращает список клиентов
	 * @return список клиентов
	 */
	protected ArrayList<Person> getClients() {
		return _clients;
	}

	/**
	 * Генерирует иконку маркера в маршруте
	 * @param position - позиция клиента в маршруте
	 * @param person - клиент
	 * @param routeItem - элемент маршрута
	 * @return иконка маркера
	 */
	protected BitmapDescriptor generateRouteMarkerIcon(int position, Person person, RouteItem routeItem) {
		// Icon colour: brown for route items created on the device, otherwise green for an
		// effective visit, yellow for another visit, red for no visit; the _temp variant marks a
		// client without permanent coordinates.
		boolean hasCoordinates = person.hasPermanentCoordinates();

		// Устанавливаем иконку в маршруте. Добавлена временная иконка для маркера, по которой
		// можно понять, что координаты временные
		int iMarkerResId;
		if (routeItem.isPdaCreated()) {
			iMarkerResId = hasCoordinates ? R.drawable.map_marker_brown : R.drawable.map_marker_brown_temp;
		} else if (routeItem.getVisit() != null){
			if (routeItem.getVisit().isEffective()) {
				iMarkerResId = hasCoordinates ? R.drawable.map_marker_green : R.drawable.map_marker_green_temp;
			} else {
				iMarkerResId = hasCoordinates ? R.drawable.map_marker_yellow : R.drawable.map_marker_yellow_temp;
			}
		} else {
			iMarkerResId = hasCoordinates ? R.drawable.map_marker_red : R.drawable.map_marker_red_temp;
		}

		Bitmap clusterIcon = BitmapFactory.decodeResource(getResources(), iMarkerResId);
		// The decoded resource bitmap is copied as a mutable ARGB_8888 bitmap so that a Canvas can
		// draw on it.
		clusterIcon = clusterIcon.copy(Bitmap.Config.ARGB_8888, true);

		// The route number is drawn only for items with a visit, white on permanent icons and
		// black on temporary ones.
		if (routeItem.getVisit() != null) {
			Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect bounds = new Rect();

			iconPaint.setColor(hasCoordinates ? Color.WHITE :Color.BLACK);
			iconPaint.setTextAlign(Paint.Align.CENTER);
			iconPaint.setTextSize(getResources().getDimension(R.dimen.map_cluster_text_size));
			iconPaint.setFakeBoldText(true);

			float x = clusterIcon.getWidth() / 2.0f;
			String text = Integer.toString(position);
			iconPaint.getTextBounds(text, 0, text.length(), bounds);
			// Baseline y = (icon height - text height) / 3 - bounds.top; bounds.top is negative,
			// so for a 60 px icon and 15 px text with top -15, y = 45/3 + 15 = 30.
			float y = (clusterIcon.getHeight() - bounds.height())/ 3.0f - bounds.top;

			Canvas clusterIconView = new Canvas(clusterIcon);
			clusterIconView.drawText(text, x, y, iconPaint);
		}

		return BitmapDescriptorFactory.fromBitmap(clusterIcon);
	}

	/**
	 * Добавляет элемент кластера - PersonItem
	 * @param selectedPerson - клиент
	 * @param clusterIcon - иконка маркера
	 */
	protected PersonItem addClusterItem(Person selectedPerson, BitmapDescriptor clusterIcon) {
		// The item takes the client's coordinates and name as its title, with no snippet; addLinks
		// sets the person as its tag afterwards.
		PersonItem personItem = new PersonItem(selectedPerson.getCoordinates(), selectedPerson.name(), null, clusterIcon);
		_clusterManager.addItem(personItem);
		return personItem;
	}

	/**
	 * Создает набор опций полилинии для фактически пройденной точки маршрута
	 * @param date - текущая дата
	 * @param agentId - id полевика
	 * @return набор опций
	 */
	protected PolylineOptions createRealRoute(final Date date, int agentId) {
		// Only the track list is emptied here; the map markers were already removed by
		// onPersonsLoaded. The rows of the query then refill it through addMarker.
		_routeMarkers.clear();
		
		final PolylineOptions polylineOptions = new PolylineOptions()
				.zIndex(1).width(5)
				.color(Color.argb(255, 237, 154, 254));
	
		final MarkerOptions routeMarkerOptions = new MarkerOptions();

		// The device's own agent reads its track from the GPS database; any other agent goes
		// through PersistentFacade.
		if (agentId == Persons.getAgentId()) {
			createMineTrack(polylineOptions, routeMarkerOptions, date);
		} else {
			createAgentTrack(polylineOptions, routeMarkerOptions, date, agentId);
		}
		
		return polylineOptions;
	}
	
	/**
	 * Компаратор элементов кластера по заголовку, элементы без заголовка - в конце
	 */
	private Comparator<PersonItem> getPersonItemComparator() {
		// Built once and then reused; null titles sort last and the others follow the locale
		// Collator.
		if (_personItemComparator == null) {
			_personItemComparator = new Comparator<PersonItem>() {
				private Collator collator = Collator.getInstance();
				@Override
				public int compare(PersonItem lhs, PersonItem rhs) {
					String lStr = lhs.getTitle();
					String rStr = rhs.getTitle();
					if (lStr == null && rStr == null)
						return 0;
					else if (lStr == null)
						return 1;
					else if (rStr == null)
						return -1;
					else
						return collator.compare(lStr, rStr);
				}
			};
		}
		return _personItemComparator;
	}

	/**
	 * Нажатие на кластер клиентов
	 * @param cluster кластер
	 */
	private void clickOnCluster(Cluster<PersonItem> cluster) {
		// At the maximum zoom a cluster cannot spread further, so its clients are listed in a
		// dialog; items without a Person tag are left out, and the returned index refers to this
		// filtered list.
		if (getMap().getCameraPosition().zoom == getMaxZoomLevel()) {
			Bundle bundle = new Bundle();
			ArrayList<Person> persons = new ArrayList<Person>();
			for (PersonItem personItem : cluster.getItems()) {
				Object tag = personItem.getTag();
				if (tag != null && tag instanceof Person) {
                    persons.add((Person) tag);
                }
			}
			bundle.putInt("message_resid", R.string.client_info_header);
			bundle.putSerializable("string_list", persons);
			DialogsFragment.singleChoiceDialog(CommonMapFragment.this, DIALOG_CLIENTS_IN_CLUSTER, bundle);
		} else {
			// Below the maximum zoom the camera fits all items of the cluster, with edge padding,
			// so that it splits up.
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (PersonItem personItem : cluster.getItems()) {
				builder.include(personItem.getPosition());
			}
			LatLngBounds latLngBounds = builder.build();
			getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(
					latLngBounds, getResources().getDimensionPixelSize(R.dimen.map_edge_padding)));
		}
	}

	/**
	 * Нажатие на клиента в кластере круглых баллунов или на клиента-маркер
	 *
	 * @param personItem - клиент - стандартный (не круглый баллун) маркер
	 */
	private void clickOnClusterItem(PersonItem personItem) {
		// Items without a person are ignored.
		Person person = personItem.getPerson();
		if (person != null && _clientListener != null) {
			_clientListener.onPersonSelected(person);
		}
	}

	/**
	 * Получает клиентов, видимых на экране
	 * @return - список клиентов, видимых на экране
	 */
	public ArrayList<Person> getClientsShownOnMap() {
		// Returns null, not an empty list, when there is no cluster manager, no items, or no item
		// on screen, so callers must handle null.
		ArrayList<Person> clients = null;
		if ((_clusterManager == null) || (_clusterManager.getAlgorithm() == null))
			return clients;

		LatLngBounds mapBounds = getMap().getProjection().getVisibleRegion().latLngBounds;
		Collection<PersonItem> items = _clusterManager.getAlgorithm().getItems();
		if ((mapBounds == null) || (items == null) || (items.size() <= 0))
			return clients;

		for (PersonItem item : items) {
			if (mapBounds.contains(item.getPosition())) {
				if (clients == null)
					clients = new ArrayList<Person>();
				clients.add(item.getPerson());
			}
		}
		return clients;
	}

	/**
	 * Центрировать карту по маршруту
	 */
	private void fitAllMarkersToMap() {
		final GoogleMap map = getMap();
		List<Marker> markers = getMarkers();
		if (markers.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Marker marker : markers)
				builder.include(marker.getPosition());
			// Bounds with 100 px padding; animating to bounds throws IllegalStateException before
			// the map view is laid out, so the catch waits for the first global layout and retries
			// once.
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
			try {
				map.animateCamera(cu);
			} catch (IllegalStateException e) {
				_map.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout() {
								// The listener is removed before retrying so that it runs only
								// once; the SDK check chooses the removal method that exists on
								// that Android version.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
									_map.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								else
									_map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								map.animateCamera(cu);
							}
						}
				);
			}
		}
	}

	/**
	 * Получает первый попавшийся элемент кластера по заданному клиенту
	 *
	 * @param idPerson - id клиента
	 * @return - найденный элемент, либо null в случае ненахождения элемента
	 * 			по заданному клиенту в списке полученных при кластеризации
	 */
	private PersonItem findPersonItemForClient(final int idPerson) throws NullPointerException {
		// Copies the clustered items and returns the first one whose person id matches; an item
		// without a person throws the NullPointerException that onPersonSelected catches.
		ArrayList<PersonItem> personItems = new ArrayList<PersonItem>(_clusterManager.getAlgorithm().getItems());
		return CollectionUtil.find(personItems, new IPredicate<PersonItem>() {
			@Override
			public boolean match(PersonItem node) {
				return node.getPerson().id() == idPerson;
			}
		});
	}

	/**
	 * Получает первый попавшийся маркер по заданному клиенту
	 * @param idPerson - id клиента
	 * @return - найденный маркер, либо null в случае ненахождения маркера 
	 * 			по заданному клиенту
	 */
	private Marker findMarkerForClient(int idPerson) {
		// Looks only at the base class's markers and only at those tagged with a Person.
		for (Marker marker : getMarkers()) {
			Person markerPerson = getPersonForMarker(marker);
			if (markerPerson != null && markerPerson.id() == idPerson)
				return marker;
		}
		
		return null;
	}
	
	/**
	 * Получение клиента по маркеру
	 * @param marker - маркер
	 * @return - клиент сохраненный в теге маркера, либо null
	 */
	private Person getPersonForMarker(Marker marker) {
		Person person = null;
		Object object = marker.getTag();
		if (object != null && object instanceof Person) {
			person = (Person) object;
		}
		
		return person;
	}

	/**
	 * Позволяет вычленить из настроек построения полилинии точки маршрута
	 * и добавить их на отображаемый фрагмент
	 * @param routeOptions - набор опций полилинии
	 * @return добавленная на отображаемый фрагмент полилиния или null
	 */
	private Polyline setRoute(@Nullable PolylineOptions routeOptions) {
		final Polyline polyline;
		// Null options give a null line; a new line is added hidden, and its visibility is set by
		// the caller.
		if (routeOptions != null) {
            polyline = getMap().addPolyline(routeOptions);
            polyline.setVisible(false);
        } else {
            polyline = null;
        }
		return polyline;
	}

	/**
	 * Добавляет клиентов с координатами на карту как элементы кластера
	 */
	private void addLinks() {
		// Показываем клиентов на карте
		int num = 1;
		for (Person p : _clients) {
			if (p.getCoordinates(true) != null) {
				// Добавляем данные по клиенту в элемент кластера
				PersonItem personItem = getRouteClusterItem(num, p);
				personItem.setTag(p);
			}
			num++;
		}
	}

	/**
	 * Устанавливает параметры таймлайна
	 */
	private void setTimeLineSettings() {
		// The timeline runs from 0 to size - 1 and its labels are the time titles of the first and
		// last markers; 10 markers give a range of 0 to 9.
		if (isPanelVisible() && _routeMarkers != null && !_routeMarkers.isEmpty()) {
			_panel.setTimeLineSettings(
					_routeMarkers.size() - 1,
					_routeMarkers.get(0).getTitle(),
					_routeMarkers.get(_routeMarkers.size() - 1).getTitle());
		} else {
			// A hidden panel or an empty track gives an empty timeline.
			_panel.setTimeLineSettings(0, "", "");
		}
	}

	/**
	 * Поискать маркер, отображающий круглый баллун
	 * @param personItem - клиент - элемент кластера
	 * @return - маркер для баллуна
	 */
	private Marker getClusterMarker(final PersonItem personItem) {
		Marker result = null;

		// Searches the cluster markers for the one whose cluster contains the item, and returns
		// the first match.
		Collection<Marker> allMarkers = _clusterManager.getClusterMarkerCollection().getMarkers();
		for (Marker m : allMarkers) {
			Cluster<PersonItem> cluster = getClusterRenderer().getCluster(m);
			if (cluster.getItems().contains(personItem)) {
				result = m;
				break;
			}
		}

		return result;
	}

	/**
	 * Отобразить информацию о маркере в зависимости от типа отображения клиента
	 * @param personItem - клиент-элемент кластера
	 */
	private void showInfoWindow(final PersonItem personItem) {
		// An item drawn on its own shows its own marker's window; otherwise the window of the
		// cluster marker that contains it is shown; with neither, nothing happens.
		Marker marker = getClusterRenderer().getMarker(personItem);
		if (marker == null) {
			marker = getClusterMarker(personItem);
		}
		if (marker != null)
			marker.showInfoWindow();
	}

	/**
	 * Скрыть информационные окна всех маркеров
	 */
	private void hideInfoWindowForAll() {
		// Gathers the base class's markers, the single item markers and the cluster markers, and
		// closes any open window among them.
		List<Marker> allMarkers = new ArrayList<Marker>();
		allMarkers.addAll(getMarkers());
		allMarkers.addAll(_clusterManager.getMarkerCollection().getMarkers());
		allMarkers.addAll(_clusterManager.getClusterMarkerCollection().getMarkers());
		for (Marker marker : allMarkers) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			}
		}
	}


    /**
     * keepZoom keeps the current zoom instead of ZOOM_MEDIUM; with withCallback the marker's
     * window opens through the handler after the animation finishes, and in this class both calls
     * pass false and true.
     */
    private void focusOnMarker(final Marker marker, boolean withCallback, boolean keepZoom) {
		final GoogleMap googleMap = getMap();

		final CameraPosition cp =
				new CameraPosition.Builder()
						.target(marker.getPosition())
						.zoom(keepZoom ? googleMap.getCameraPosition().zoom : ZOOM_MEDIUM)
						.build();

		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp),
                (!withCallback) ? null : new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						_handler.post(new Runnable() {
							@Override
							public void run() {
								marker.showInfoWindow();
							}
						});
					}

					@Override
					public void onCancel() {
					}
				}
        );
	}

	/**
	 * getInfoWindow returns the whole balloon view, so getInfoContents is not needed and returns
	 * null.
	 */
	private class BaloonInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Генерация строки, содержащей информацию по клиенту
		 * @param clusterItem - элемент PersonItem, хранящий клиента
		 * @param p - клиент
		 * @return строка информации
		 */
		private Spanned getInfoString(ClusterItem clusterItem, Person p) {
			StorageComposition storageComposition = generateStorageComposition(clusterItem, p);
			String baloonInfoString = getBaloonInfoString();
			// The agent template is filled from the storage composition, and the HTML result is
			// parsed into styled text.
			return Html.fromHtml(new InfoStringFormatter(baloonInfoString).makeInfoString(getContext(), storageComposition));
		}

		@Override
		public View getInfoWindow(final Marker m) {
			if (m == null) {
				return null;
			}
			LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A marker that stands for a cluster gets a list balloon; other markers fall through
			// to the single balloons below.
			Cluster<PersonItem> cluster = getClusterRenderer().getCluster(m);
			if (cluster != null) {
				View rowView = inflater.inflate(R.layout.map_baloon_cluster_info, null);
				LinearLayout llClusterInfoHolder = (LinearLayout) rowView.findViewById(R.id.llClusterInfoHolder);
				TextView btnClusterMoreItems = (TextView) rowView.findViewById(R.id.tvClusterMoreItems);

				// Показываем не более двух первых по алфавиту клиентов кластера
				ArrayList<PersonItem> personItems = new ArrayList<PersonItem>(cluster.getItems());
				// Each pass takes the alphabetically first remaining item and removes it after its
				// row is added; since null titles sort last, a null title means only untitled
				// items remain, and the loop stops.
				for (int i = 0; i < 2 && personItems.size() > 0; i++) {
					PersonItem personItem = Collections.min(personItems, getPersonItemComparator());

					String title = personItem.getTitle();
					if (title == null) {
						break;
					}

					Person person = personItem.getPerson();
					if (person == null) {
						continue;
					}

					View innerBalloonRowView = inflater.inflate(R.layout.map_inner_ballon, null);

					TextView tvContent = (TextView) innerBalloonRowView.findViewById(R.id.content);

					TextView tvName = (TextView) innerBalloonRowView.findViewById(R.id.name);
					tvName.setText(title);

					TextView tvAddress = (TextView) innerBalloonRowView.findViewById(R.id.address);
					tvAddress.setText(person.getAddress());

					tvContent.setText(getInfoString(personItem, person));
					llClusterInfoHolder.addView(innerBalloonRowView);
					personItems.remove(personItem);
				}
				// The items not shown are counted: a cluster of 5 with 2 rows shown reads as "and
				// 3 more"; with none left, the line is hidden.
				if (personItems.size() > 0) {
					btnClusterMoreItems.setText(getString(R.string.and_more, personItems.size()));
				} else {
					btnClusterMoreItems.setVisibility(View.GONE);
				}

				return rowView;
			}

			PersonItem personItem = getClusterRenderer().getClusterItem(m);
			Person person = personItem == null ? null : personItem.getPerson();
			View rowView;
			// Markers without a person, such as track points, get a simple balloon of title and
			// snippet, and the snippet row is hidden when the snippet is null.
			if (person == null) {
				rowView = inflater.inflate(R.layout.map_simple_baloon, null);

				TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
				TextView textView2 = (TextView) rowView.findViewById(android.R.id.text2);

				textView.setText(m.getTitle());

				String snippet = m.getSnippet();
				if(snippet == null)
					textView2.setVisibility(View.GONE);
				else {
					textView2.setVisibility(View.VISIBLE);
					textView2.setText(snippet);
				}
			} else {
				// A client marker shows name, address and the formatted info string.
				rowView = inflater.inflate(R.layout.map_ballon, null);

				TextView tvContent = (TextView) rowView.findViewById(R.id.content);

				TextView tvName = (TextView) rowView.findViewById(R.id.name);
				TextView tvAddress = (TextView) rowView.findViewById(R.id.address);

				tvName.setText(person.name());
				tvAddress.setText(person.getAddress());

				tvContent.setText(getInfoString(personItem, person));
			}

			return rowView;
		}

		@Override
		public View getInfoContents(Marker m) {
			return null;
		}

	}

	/**
	 * Переключает поставщика карты (Google/OSM) согласно настройкам
	 * и обновляет доступность кнопок зума
	 */
	private void setMapProvider(boolean isProviderChanged) {
		GoogleMap googleMap = getMap();
		
		// After GoogleMap.clear() the overlay is gone, so the reference is dropped to let the
		// check below add it again.
		if (isProviderChanged) {
			_osmOverlay = null;
		}
		
		boolean isOsmProviderUsing = isOsmProviderUsed();
		
		// The provider changes only when the presence of an overlay differs from the preference:
		// no overlay with OSM chosen adds it, an overlay with Google chosen restores the normal
		// type and removes it, and the other two cases change nothing.
		if ((_osmOverlay != null) ^ isOsmProviderUsing) {
			if (isOsmProviderUsing) {
				setOsmMapProvider();
			} else {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				if (_osmOverlay != null) {
					_osmOverlay.remove();
					_osmOverlay = null;
				}
			}
		}
		
		// Zoom buttons are refreshed for the provider now in effect.
		float gmZoom = googleMap.getCameraPosition().zoom;
		float maxZoomLevel = getMaxZoomLevel();
		float minZoomLevel = googleMap.getMinZoomLevel();
		setupZoomButtons(gmZoom, maxZoomLevel, minZoomLevel);
	}
	
	private boolean isOsmProviderUsed() {
		// Данные о настройках
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String mapProviderDefault = getString(R.string.map_provider_google_value);
		String mapProviderKey = getString(R.string.pref_map_provider_key);
		String mapProviderOsm = getString(R.string.map_provider_osm_value);
		// An unset preference counts as the Google value.
		String mapProviderCurrent = sharedPreferences.getString(mapProviderKey, mapProviderDefault);
		
		return mapProviderOsm.equals(mapProviderCurrent);
	}

	/**
	 * The OSM tile layer, or null while Google tiles are shown.
	 */
	private TileOverlay _osmOverlay;
	/**
	 * Подключает слой тайлов OpenStreetMap вместо карты Google
	 */
	private void setOsmMapProvider() {
		GoogleMap googleMap = getMap();
		
		googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		// Google tiles are turned off and 256 px OSM tiles are drawn at z-index 0, below the route
		// lines at z-index 1.
		OsmTileProvider tileProvider = new OsmTileProvider(256, 256); 
		_osmOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
		_osmOverlay.setZIndex(0);
	}

	private float getMaxZoomLevel() {
		GoogleMap googleMap = getMap();
		int mapType = googleMap.getMapType();
		// MAP_TYPE_NONE is what marks OSM mode, so the OSM limit of 19 applies then; otherwise the
		// map's own maximum applies.
		return (mapType == GoogleMap.MAP_TYPE_NONE) ? OSM_ZOOM_MAXIMUM : googleMap.getMaxZoomLevel(); 
	}
	
	private void setupZoomButtons(float zoom, float zoomMax, float zoomMin) {
		// Strict comparisons: at zoom 19 with a maximum of 19, zoom-in is disabled.
		_googleMapZoomInButton.setEnabled(zoom < zoomMax);
		_googleMapZoomOutButton.setEnabled(zoom > zoomMin);
	}

	private void createMineTrack(final PolylineOptions lineOpt, final MarkerOptions routeMarkerOptions, final Date date) {
		// Both track queries count rows from 1, so addMarker receives the 1-based row number that
		// it compares with the cursor's row count to find the last point.
		SQLiteDatabase db = Services.getGPSDatabaseWrapper().db();

		new QueryMapper() {
			private int recCount = 0;
			
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				recCount++;
				lineOpt.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
				addMarker(cursor, recCount, routeMarkerOptions);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getMineTrack(date);
			}
		}.execQuery(db);
	}
	
	private void createAgentTrack(final PolylineOptions lineOpt, final MarkerOptions routeMarkerOptions, final Date date, final int agentId) {
		// Same row handling as createMineTrack, with the query for the given agent and date run
		// through PersistentFacade.
		PersistentFacade.getInstance().execQuery(new QueryMapper() {
			private int recCount = 0;
			
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				recCount++;
				lineOpt.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
				addMarker(cursor, recCount, routeMarkerOptions);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getAgentTrack(agentId, date);
			}
		});
	}

	/**
	 * Получение ClusterRenderer'а из ClusterManager
	 * @return - рендерер кластеров и маркеров
	 */
	private PersonClusterRenderer getClusterRenderer() {
		// The renderer set in onCreateView is a PersonClusterRenderer, so the cast holds once the
		// manager exists.
		return (PersonClusterRenderer) _clusterManager.getRenderer();
	}

	/**
	 * Возвращает набор опций полилинии для фактически пройденной точки маршрута
	 *
	 * @return набор опций
	 */
	abstract protected PolylineOptions generateRealRoute();

	/**
	 * addLinks calls this only for clients with coordinates, passing the client's 1-based list
	 * position, and then sets the person as the tag of the returned item.
	 */
	protected abstract PersonItem getRouteClusterItem(int num, Person p);

	/**
	 * The visit is put into the balloon data through generateStorageComposition.
	 */
	protected abstract Visit getVisit(Person p);
}
