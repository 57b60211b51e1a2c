/*
 * Map fragment that shows a single client location. Work that needs the map is queued through
 * BaseMapFragment.addOnMapReadyCallback: one callback hides the zoom buttons when the view is
 * created, and each setPosition call queues another. That callback clears the map, places one
 * green marker and, on the next camera change, jumps the camera to the marker.
 */
package ru.pelraro.android.optimum.core.fragments;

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
import com.google.android.gms.maps.model.MarkerOptions;

import ru.pelraro.android.optimum.core.R;

public class MapClientFragment extends BaseMapFragment {

    public static MapClientFragment newInstance() {
        return new MapClientFragment();
    }

    public MapClientFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        addOnMapReadyCallback(new OnMapReadyCallback() {
            @Override
            public boolean onMapReady() {
                getMap().getUiSettings().setZoomControlsEnabled(false);

                return true;
            }
        });

        return rootView;
    }

    /**
     * A null position is ignored. Each call clears the map and the tracked markers first, so only
     * the newest marker remains. The icon is the solid green marker when permanent is true and the
     * temporary variant when it is false.
     */
    public void setPosition(final LatLng position, final boolean permanent) {
        if (position == null) return;

        addOnMapReadyCallback(new OnMapReadyCallback() {
            @Override
            public boolean onMapReady() {
                getMap().clear();
                clearMarkers();

                MarkerOptions clientMarkerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(permanent ? R.drawable.map_marker_green : R.drawable.map_marker_green_temp))
                        .position(position)
                        .title(getString(R.string.dashboard_client_address_balloon));
                addMarker(getMap(), clientMarkerOptions);

                // The listener acts once: on the first camera change it moves to the position at
                // zoom 17.3 and then removes itself. Removing it stops moveCamera's own change
                // from triggering it again and lets later user pans stay where they are.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newLatLngZoom(position, 17.3f);
                        getMap().moveCamera(cameraUpdate);
                        getMap().setOnCameraChangeListener(null);
                    }
                });

                return true;
            }
        });
    }
}
