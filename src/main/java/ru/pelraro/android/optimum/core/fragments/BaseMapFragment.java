/*
 * Extends the map fragment so callers can queue work that needs both a ready map and a resumed
 * fragment, and tracks the markers it adds. onCreateView requests the map asynchronously, and
 * onMapReady stores it, starts a new marker list and sets the loaded flag. Queued callbacks run
 * when the map is loaded and the fragment resumes, and also when one is added after loading; each
 * is dropped once it returns true.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseMapFragment extends SupportMapFragment implements
		com.google.android.gms.maps.OnMapReadyCallback {

	/**
	 * Return true to be removed after running; returning false keeps the callback, so it runs
	 * again on the next resume or add.
	 */
	public interface OnMapReadyCallback {
		public boolean onMapReady();

	}

	private GoogleMap _map;
	private List<Marker> _markers;
	private boolean _isMapLoaded = false;
	private List<OnMapReadyCallback> _callbacks = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		reloadMap();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isMapLoaded()) {
			executeMapReadyCallbacks();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		_map = map;
		// Each map delivery starts a new list, so markers from an earlier map are no longer
		// tracked.
		_markers = new ArrayList<Marker>();
		_isMapLoaded = true;
		if (isResumed()) {
			executeMapReadyCallbacks();
		}
	}

	public void addOnMapReadyCallback(OnMapReadyCallback callback) {
		_callbacks.add(callback);
		// Adding after load runs every queued callback, not only the new one, and does not check
		// whether the fragment is resumed.
		if (isMapLoaded()) {
			executeMapReadyCallbacks();
		}
	}

	public void removeOnMapReadyCallback(OnMapReadyCallback callback) {
		_callbacks.remove(callback);
	}

	public void reloadMap() {
		getMapAsync(this);
	}

	public GoogleMap getMap() {
		return _map;
	}

	protected List<Marker> getMarkers() {
		return _markers;
	}

	protected boolean isMapLoaded() {
		return _isMapLoaded;
	}

	/**
	 * Only markers added through this method are tracked for removeMarker and clearMarkers; it
	 * needs onMapReady to have run, since _markers is created there.
	 */
	protected Marker addMarker(GoogleMap map, MarkerOptions options) {
		Marker marker = map.addMarker(options);
		_markers.add(marker);
		return marker;
	}

	protected void removeMarker(Marker marker) {
		marker.remove();
		_markers.remove(marker);
	}

	protected void clearMarkers() {
		for (Marker marker : getMarkers()) {
			marker.remove();
		}
		_markers.clear();
	}

	private void executeMapReadyCallbacks() {
		// Iterates over a copy because callbacks that return true are removed from _callbacks
		// during the loop.
		List<OnMapReadyCallback> list = new ArrayList<OnMapReadyCallback>(
				_callbacks);
		for (OnMapReadyCallback callback : list) {
			if (callback.onMapReady()) {
				removeOnMapReadyCallback(callback);
			}
		}
	}
}
