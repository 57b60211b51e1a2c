package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.states.Services;

class OsmAndNavigator extends AbstractNavigator {

	private static final String PREFIX = "osmand.api://";
	private static final String NAVIGATE = "navigate";

	private static final String PARAM_START_NAME = "start_name";
	private static final String PARAM_START_LAT = "start_lat";
	private static final String PARAM_START_LON = "start_lon";

	private static final String PARAM_DEST_NAME = "dest_name";
	private static final String PARAM_DEST_LAT = "dest_lat";
	private static final String PARAM_DEST_LON = "dest_lon";

	private static final String PARAM_PROFILE = "profile";
	private static final String PARAM_FORCE = "force";

    OsmAndNavigator() {
        super("net.osmand", R.string.navigator_osmand);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude) {
        Uri uri = createUri(context, latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(getPackageName());
        return intent;
    }

	/**
	 * Builds a route from the last known position, or from the destination itself when no position
	 * is known, so start and end then coincide.
	 */
	private Uri createUri(Context context, double latitude, double longitude) {
		Map<String, String> params = new HashMap<>();
		params.put(PARAM_START_NAME, context.getString(R.string.osmand_start_name));

		Coordinate position = Services.getPositionManager().getLastNotNullCoordinate();
		double startLat = position != null ? position.getLatitude() : latitude;
		double startLon = position != null ? position.getLongitude() : longitude;
		params.put(PARAM_START_LAT, String.valueOf(startLat));
		params.put(PARAM_START_LON, String.valueOf(startLon));

		params.put(PARAM_DEST_NAME, context.getString(R.string.osmand_dest_name));
		params.put(PARAM_DEST_LAT, String.valueOf(latitude));
		params.put(PARAM_DEST_LON, String.valueOf(longitude));

		// Always asks for a car route; force is sent as true on every call.
		params.put(PARAM_PROFILE, "car");
		params.put(PARAM_FORCE, "true");

		return Uri.parse(createUriString(params));
	}

	private String createUriString(Map<String, String> params) {
		StringBuilder uri = new StringBuilder(PREFIX);
		uri.append(NAVIGATE);
		if (params != null && !params.isEmpty()) {
			uri.append("?");
			// HashMap gives no fixed order, so parameter order in the URI can vary between runs;
			// values are appended without URL encoding.
			for (String param : params.keySet()) {
				uri.append(param).append("=").append(params.get(param)).append("&");
			}
			// Safe only because the map is non-empty here, so at least one trailing ampersand
			// exists.
			uri.delete(uri.length() - 1, uri.length()); //delete last '&'
		}
		return uri.toString();
	}
}
