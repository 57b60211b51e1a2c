/*
 * Shows a map with two markers, the current position and a client, joined by a red line, then fits
 * the camera around them. Every map change is queued through addOnMapReadyCallback, so it runs
 * only once the base class has a map. setCoordinates adds the markers and the line in such a
 * callback. It also installs a one-shot camera listener that frames every marker returned by
 * getMarkers.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.gps.Coordinate;

public class MapVisitFragment extends BaseMapFragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceSate) {
		View view = super.onCreateView(inflater, container, savedInstanceSate);
		
		// Like all map work in this fragment, turning off the zoom buttons is deferred until the
		// map is ready.
		addOnMapReadyCallback(new OnMapReadyCallback() {

			@Override
			public boolean onMapReady() {
				getMap().getUiSettings().setZoomControlsEnabled(false);
				
				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * Sets the current position and client markers and fits the camera to them
	 * 
	 * @param positionLatLng
	 * @param clientLatLng
	 * @param clientTitle
	 */
	public void setCoordinates(final Coordinate positionLatLng,
			final Coordinate clientLatLng, final String clientTitle) {

		// Both coordinates are required; if either is null, nothing is queued and the map stays
		// unchanged.
		if (positionLatLng == null || clientLatLng == null) {
			return;
		}

		addOnMapReadyCallback(new OnMapReadyCallback() {

			@Override
			public boolean onMapReady() {
				LatLng positionPoint = new LatLng(positionLatLng.getLatitude(),
						positionLatLng.getLongitude());
				// Markers are added through addMarker, and the camera listener below frames
				// whatever getMarkers returns when it fires.
				addMarker(
						getMap(),
						new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
								.position(positionPoint)
								.title(getString(R.string.current_location)));

				LatLng clientPoint = new LatLng(clientLatLng.getLatitude(),
						clientLatLng.getLongitude());
				// Anchor (0.5, 1.0) puts the bottom centre of the client icon on the point, so the
				// icon's lower tip marks the location.
				addMarker(
						getMap(),
						new MarkerOptions()
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.map_marker_client))
								.position(clientPoint)
								.title(clientTitle)
								.anchor(0.5f, 1.0f));

				getMap().addPolyline(
						new PolylineOptions().add(positionPoint)
								.add(clientPoint).color(Color.RED));

				// The fit is done on the first camera change. newLatLngBounds with padding needs
				// the map view to have been laid out, which may not have happened yet when this
				// callback runs.
				getMap().setOnCameraChangeListener(
						new GoogleMap.OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition arg0) {
								List<Marker> markers = getMarkers();

								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								for (Marker marker : markers)
									builder.include(marker.getPosition());

								// LatLngBounds.Builder.build throws if no point was included, so
								// this relies on getMarkers holding at least one marker.
								LatLngBounds llb = builder.build();

								// 50 is the padding in pixels between the bounds and the map
								// edges, so markers at the extremes stay fully visible.
								CameraUpdate cu = CameraUpdateFactory
										.newLatLngBounds(llb, 50);
								getMap().moveCamera(cu);

								// remove the event listener so the camera
								// is fitted only once
								getMap().setOnCameraChangeListener(null);
							}
						});
				
				return true;
			}
		});
	}
}
