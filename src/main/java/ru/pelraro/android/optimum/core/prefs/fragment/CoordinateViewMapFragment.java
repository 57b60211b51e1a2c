/*
 * Shows a day's GPS history on a Google map as two tracks that are toggled separately. The
 * processed track is read from DS_MerPointsGPS for the whole selected date. The raw track is read
 * from RawGPS between a begin and an end time on that date. When the map is ready, setDate
 * rebuilds both tracks and refreshes the options menu, whose items pick the date, pick the time
 * range or toggle each track. Dialog results come back through onActivityResult into setDate or
 * setTimeRange. Each Track owns its polyline and markers and keeps its visibility across rebuilds.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.TimeRangeDialogFragment;
import ru.pelraro.android.optimum.core.fragments.BaseMapFragment;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.TimeUtils;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;

public class CoordinateViewMapFragment extends BaseMapFragment implements
		GoogleMap.OnMyLocationButtonClickListener {
	/**
	 * Request codes that the date dialog and the time range dialog return to onActivityResult;
	 * they must differ so the two results can be told apart.
	 */
	private static final int DIALOG_SELECT_DATE = 100;
	private static final int DIALOG_SELECT_TIME = 101;

	private static final int TRACK_LINE_WIDTH = 5;
	/**
	 * Opaque ARGB line colors for PolylineOptions.color, one for the processed track and one for
	 * the raw track.
	 */
	private static final int TRACK_COLOR = 0XFF0000FF;
	private static final int RAW_TRACK_COLOR = 0XFF00FFFF;

	public static Fragment getInstance() {
		return new CoordinateViewMapFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Retaining the instance keeps _selectedDate, the time range and both Track objects across
		// configuration changes, so onMapReady can reuse a date the user already picked.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		addOnMapReadyCallback(new OnMapReadyCallback() {
			@Override
			public boolean onMapReady() {
				GoogleMap googleMap = getMap();
				if (googleMap != null) {
					// The location button's clicks go to onMyLocationButtonClick, which may move
					// the camera to a track instead of to the device.
					googleMap.setMyLocationEnabled(true);
					googleMap.setInfoWindowAdapter(new TrackInfoWindowAdapter());

					UiSettings settings = googleMap.getUiSettings();
					settings.setCompassEnabled(true);
					settings.setRotateGesturesEnabled(true);
					settings.setMyLocationButtonEnabled(true);
					googleMap.setOnMyLocationButtonClickListener(CoordinateViewMapFragment.this);
				}
				// The tracks are redrawn on every new map; a retained instance keeps the
				// date the user already picked.
				setDate(_selectedDate == null ? new Date() : _selectedDate);
				return true;
			}
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_coordinate_view_map, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Every item stays hidden until the map has loaded, because each action draws on the map.
		boolean enabled = isMapLoaded();
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(enabled);
		}
		// Shows the selected date as the date item's title and mirrors each track's visibility in
		// its checkbox; setDate triggers this through invalidateOptionsMenu.
		menu.findItem(R.id.action_date).setTitle(DateUtils.dbDateOnly(_selectedDate));
		menu.findItem(R.id.action_track).setChecked(_track.isVisible());
		menu.findItem(R.id.action_raw).setChecked(_rawTrack.isVisible());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_date) {
			openSelectDateDialog();
			return true;
		} else if (itemId == R.id.action_time_range) {
			openTimeRangeDialog();
		} else if (itemId == R.id.action_track) {
			// The checked state is flipped first and then drives the visibility. The track is
			// rebuilt after setVisible(true), so the rebuild reads it as visible and creates its
			// new overlays shown; hiding keeps the existing overlays.
			toggleItem(item);
			_track.setVisible(item.isChecked());
			if (_track.isVisible()) {
				updateTrack();
			}
			return true;
		} else if (itemId == R.id.action_raw) {
			toggleItem(item);
			_rawTrack.setVisible(item.isChecked());
			if (_rawTrack.isVisible()) {
				updateRawTrack();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DIALOG_SELECT_DATE && resultCode == Activity.RESULT_OK) {
			// Results arrive in the "KEY_BUNDLE" extra; a missing or non-positive date_value falls
			// back to the current date.
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
			long dateValue = bundle.getLong("date_value", 0);
			setDate(dateValue > 0 ? new Date(dateValue) : new Date());
		}
		if (requestCode == DIALOG_SELECT_TIME && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getBundleExtra("KEY_BUNDLE");
			// Begin and end are millisecond values wrapped in java.sql.Time; only the raw track
			// depends on them.
			Time beginTime = new Time(bundle.getLong("time_begin"));
			Time endTime = new Time(bundle.getLong("time_end"));
			setTimeRange(beginTime, endTime);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// The processed track takes priority and its earliest point is used when it is visible and
		// has markers, otherwise the raw track's. Returning false lets the map run its default
		// move to the device location.
		if (_track.isVisible()) {
			LatLng location = _track.getLocation();
			if (location != null) {
				return changeCameraPosition(location);
			}
		}
		if (_rawTrack.isVisible()) {
			LatLng location = _rawTrack.getLocation();
			if (location != null) {
				return changeCameraPosition(location);
			}
		}
		return false;
	}

	private boolean changeCameraPosition(@Nullable LatLng location) {
		if (location == null) {
			return false;
		}
		GoogleMap googleMap = getMap();
		// Zoom only ever rises to the preferred level: at zoom 12 the camera animates to 17.3, at
		// zoom 19 it stays at 19. Returning true consumes the button click.
		float zoomPrefer = 17.3F;
		float zoom = Math.max(googleMap.getCameraPosition().zoom, zoomPrefer);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
		return true;
	}

	private void setDate(@NonNull Date date) {
		// Both tracks are rebuilt for the new date before the menu is invalidated, so the
		// refreshed menu sees the new date and the new visibility.
		_selectedDate = date;
		updateTrack();
		updateRawTrack();
		Activity activity = getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * Only the raw track uses the time range, so the processed track is left as it is.
	 */
	private void setTimeRange(@NonNull Time beginTime, @NonNull Time endTime) {
		_timeBegin = beginTime;
		_timeEnd = endTime;
		updateRawTrack();
	}

    private void updateTrack() {
        _track.createFrom(_selectedDate);
    }

	private void updateRawTrack() {
		// The begin and end times are applied to the selected date through TimeUtils.setTime to
		// form the query interval.
		_rawTrack.createFrom(TimeUtils.setTime(_selectedDate, _timeBegin),
				TimeUtils.setTime(_selectedDate, _timeEnd));
	}

	private void openSelectDateDialog() {
		Bundle bundle = new Bundle();
		bundle.putInt("title_resid", R.string.date);
		bundle.putLong("date_value", _selectedDate.getTime());
		bundle.putBoolean("is_quick_mode", true);
		// The calendar opens on the current date and reports back to this fragment under
		// DIALOG_SELECT_DATE.
		DialogsFragment.calendarDialog(this, DIALOG_SELECT_DATE, bundle);
	}

	private void openTimeRangeDialog() {
		Bundle bundle = new Bundle();
		bundle.putLong("time_begin", _timeBegin.getTime());
		bundle.putLong("time_end", _timeEnd.getTime());
		TimeRangeDialogFragment fragment = TimeRangeDialogFragment.newInstance(bundle);
		// The target fragment routes the dialog's result to onActivityResult with
		// DIALOG_SELECT_TIME.
		fragment.setTargetFragment(this, DIALOG_SELECT_TIME);
		fragment.show(getFragmentManager(), TimeRangeDialogFragment.TAG);
	}

	private void toggleItem(MenuItem item) {
		// Non-checkable items are left as they are, so the visibility that follows from their
		// checked state does not change either.
		if (item.isCheckable()) {
			item.setChecked(!item.isChecked());
		}
	}

	/**
	 * Builds the whole info window from the marker_track layout with the marker's title and
	 * snippet; because getInfoWindow never returns null, the map does not call getInfoContents.
	 */
	private class TrackInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.marker_track, null);
			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText(marker.getTitle());
			TextView snippetView = (TextView) view.findViewById(R.id.snippet);
			snippetView.setText(marker.getSnippet());
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/**
	 * The first four kinds carry codes matching the MerPointType column. The RAW_ kinds get code
	 * -1 and are chosen by their place in the raw track. Anchors are fractions of the icon size:
	 * (.5, 1.0) pins the bottom center to the point, and (.5, .5) centers the icon.
	 */
	private enum PointType {
		MOVING(1, R.string.route_ordinal_point, R.drawable.route_drive, .5F, .5F),
		STOPPING(2, R.string.route_stop, R.drawable.route_marker, .5F, .5F),
		FINISH(3, R.string.route_finish, R.drawable.route_stop, .375F, 1.0F),
		START(4, R.string.route_start, R.drawable.route_start, .5F, 1.0F),

		RAW_START(R.string.route_raw, R.drawable.route_start, .5F, 1.0F),
		RAW_FINISH(R.string.route_raw, R.drawable.route_stop, .375F, 1.0F),
		RAW_POINT(R.string.route_raw, R.drawable.route_raw, .5F, .5F);

		private int _code;
		private int _snippetResId;
		private int _iconResId;
		private float _anchorX;
		private float _anchorY;

		PointType(int code, int snippetResId, int iconResId, float x, float y) {
			_code = code;
			_snippetResId = snippetResId;
			_iconResId = iconResId;
			_anchorX = x;
			_anchorY = y;
		}

		PointType(int snippetResId, int iconResId, float x, float y) {
			this(-1, snippetResId, iconResId, x, y);
		}

		/**
		 * Only positive codes are searched, so RAW_ kinds are never returned. Zero, negative or
		 * unknown codes throw IllegalArgumentException, which propagates out of the record
		 * handler.
		 */
		static PointType createFrom(int code) {
			if (code > 0) {
				for (PointType type : values()) {
					if (type._code == code) {
						return type;
					}
				}
			}
			throw new IllegalArgumentException(String.format(Locale.getDefault(),
					"Cannot create a point type for code=%d)", code));
		}

		Marker createMarker(CoordinateViewMapFragment fragment,
							GoogleMap map, String title, LatLng position, Object... formatArgs) {
			// With no map no marker is made. Otherwise the snippet is the resource string
			// formatted with formatArgs, and the fragment adds the marker.
			if (map == null) {
				return null;
			}
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.title(title)
					.position(position)
					.snippet(fragment.getString(_snippetResId, formatArgs))
					.icon(BitmapDescriptorFactory.fromResource(_iconResId))
					.anchor(_anchorX, _anchorY);
			return fragment.addMarker(map, markerOptions);
		}
	}

	/**
	 * Holds the overlays of one build at a time, and each createFrom removes the previous ones
	 * first. Visibility is read before clearing and applied to the new overlays. A Track that has
	 * never been built reports itself hidden, so its first build stays hidden until toggled.
	 */
	private class Track {
		private List<Marker> _markers = new ArrayList<>();
		private Polyline _polyline;

		void createFrom(Date date) {
			boolean visible = isVisible();
			clearAll();
			final PolylineOptions polyline = new PolylineOptions()
					.color(TRACK_COLOR)
					.width(TRACK_LINE_WIDTH)
					.zIndex(1.0F);

			// Each row, in ascending pDate order, adds one vertex to the line and one marker.
			SQLiteDatabase db = Services.getGPSDatabaseWrapper().db();
			new QueryMapper() {
				private int recordCounter;

				{ recordCounter = 0; }

				@Override
				protected DbOperation getQuery() {
					// The window runs from the start to the end of the selected day, with both
					// bounds inclusive.
					Date begin = DateUtils.dateOnly(date);
					Date end = DateUtils.dateEnd(date);
					String query = "SELECT pDate, MerPointType, pLat, pLon, prevTime"
							+ " FROM DS_MerPointsGPS"
							+ " WHERE ActiveFlag = 1"
							+ " AND pDate >= ? AND pDate <= ?"
							+ " ORDER BY pDate ASC";
					return new DbOperation(query, begin, end);
				}

				@Override
				protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
					recordCounter++;
					LatLng position = new LatLng(cursor.getDouble(2), cursor.getDouble(3));
					polyline.add(position);

					PointType type = PointType.createFrom(cursor.getInt(1));
					// The last row, where the counter equals the cursor's row count, is drawn as
					// FINISH whatever its stored type.
					if (cursor.getCount() == recordCounter) {
						type = PointType.FINISH;
					}
					String title = ToString.time(DateUtils.from(cursor.getDouble(0)));
					String snippetArg = null;
					if (type == PointType.STOPPING) {
						// Stop length from prevTime: 3725000 ms gives 3725 s, then 62 min 5 s,
						// then 1 hour 2 min, shown with time_in_hour_min. Under an hour, minutes
						// and seconds use time_in_min_sec.
						int elapsed = cursor.getInt(4) / 1000; // milliseconds -> seconds
						int minutes = elapsed / 60;
						int seconds = elapsed % 60;
						int hoursPart = minutes / 60;
						minutes %= 60;
						if (hoursPart > 0) {
							snippetArg = getString(R.string.time_in_hour_min, hoursPart, minutes);
						} else {
							snippetArg = getString(R.string.time_in_min_sec, minutes, seconds);
						}
					}
					Marker marker = type.createMarker(CoordinateViewMapFragment.this,
							getMap(), title, position, snippetArg);
					marker.setVisible(visible);
					_markers.add(marker);
					return true;
				}
			}.execQuery(db);

			// The line is added only after all rows, so it holds every vertex; zIndex 1 keeps it
			// under the raw track at 2.
			Polyline track = getMap().addPolyline(polyline);
			track.setVisible(visible);
			_polyline = track;
		}

		void createFrom(Date start, Date finish) {
			boolean visible = isVisible();
			clearAll();
			final PolylineOptions polyline = new PolylineOptions()
					.color(RAW_TRACK_COLOR)
					.width(TRACK_LINE_WIDTH)
					.zIndex(2.0F);

			SQLiteDatabase db = Services.getGPSDatabaseWrapper().db();
			new QueryMapper() {
				private int recordCounter;

				{ recordCounter = 0; }

				@Override
				protected DbOperation getQuery() {
					String query = "SELECT Time, Source, Extra, Satellites, Latitude, Longitude, Accuracy, Speed"
							+ " FROM RawGPS"
							+ " WHERE Time >= ? AND Time <= ?"
							+ "ORDER BY Time ASC";
					// Rows fall between the two millisecond bounds inclusive and are sorted by
					// time.
					return new DbOperation(query, start.getTime(), finish.getTime());
				}

				@Override
				protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
					recordCounter++;
					LatLng position = new LatLng(cursor.getDouble(4), cursor.getDouble(5));
					polyline.add(position);

					PointType type;
					// The first row is RAW_START, the last RAW_FINISH and the rest RAW_POINT; with
					// a single row the first check wins, so it is RAW_START.
					if (recordCounter == 1) {
						type = PointType.RAW_START;
					} else if (recordCounter == cursor.getCount()) {
						type = PointType.RAW_FINISH;
					} else {
						type = PointType.RAW_POINT;
					}
					// The title is the row's time as java.sql.Time text (hh:mm:ss); the args order
					// must match the placeholders of the route_raw string.
					String title = new Time(cursor.getLong(0)).toString();
					String source = cursor.getString(1);
					String extra = cursor.getString(2);
					int satellites = cursor.getInt(3);
					double accuracy = cursor.getDouble(6);
					double speed = cursor.getDouble(7);
					Object[] args = { source, extra, satellites, ToString.amount(accuracy), ToString.amount(speed) };

					Marker marker = type.createMarker(CoordinateViewMapFragment.this,
							getMap(), title, position, args);
					marker.setVisible(visible);
					_markers.add(marker);
					return true;
				}
			}.execQuery(db);

			Polyline track = getMap().addPolyline(polyline);
			track.setVisible(visible);
			_polyline = track;
		}

		boolean isVisible() {
			return _polyline != null && _polyline.isVisible();
		}

		void setVisible(boolean visible) {
			if (visible) {
				// Showing a track also toasts its marker count, or the empty-track message when it
				// has no markers.
				checkPoints();
			}
			if (_polyline != null) {
				_polyline.setVisible(visible);
			}
			for (Marker marker : _markers) {
				marker.setVisible(visible);
			}
		}

		private void checkPoints() {
			if (_markers.isEmpty()) {
				Toaster.showShortToast(getContext(), R.string.empty_track);
			} else {
				Toaster.showShortToast(getContext(),
						getString(R.string.has_track, _markers.size()));
			}
		}

		/**
		 * Removes the overlays from the map and empties the list; _polyline still points at the
		 * removed line until the next build replaces it.
		 */
		private void clearAll() {
			if (_polyline != null) {
				_polyline.remove();
			}
			for (Marker marker : _markers) {
				if (marker != null) {
					marker.remove();
				}
			}
			_markers.clear();
		}

		@Nullable
		public LatLng getLocation() {
			// The first marker is the earliest point because both queries sort ascending; the
			// result is null when the track has no markers.
			if (!_markers.isEmpty()) {
				Marker marker = _markers.get(0);
				if (marker != null) {
					return marker.getPosition();
				}
			}
			return null;
		}
	}

    /**
     * Null until the first onMapReady sets it.
     */
    private Date _selectedDate;
	private Track _track = new Track();
	private Track _rawTrack = new Track();
	/**
	 * Both bounds start at TimeUtils.DAY_BEGIN until the time range dialog returns.
	 */
	private Time _timeBegin = TimeUtils.DAY_BEGIN;
	private Time _timeEnd = TimeUtils.DAY_BEGIN;
}
