/*
 * Launches another navigation app with a full route request encoded as a custom-scheme URI.
 * createUri collects start point, destination, profile and force flag as key-value pairs.
 * createUriString joins them after the fixed prefix and command, and getIntent wraps the result in
 * a view intent limited to the app's package.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.states.Services;

class OsmAndNavigator extends AbstractNavigator {

    /**
     * Scheme prefix joined with NAVIGATE to form the base of every request URI.
     */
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

    @NonNull
    @Override
    public Intent getIntent(@NonNull Context context, double latitude, double longitude) {
        Uri uri = createUri(context, latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(getPackageName());

        return intent;
    }

    private Uri createUri(@NonNull Context context, double latitude, double longitude) {
        Map<String, String> parameters = new HashMap<>();

        // Точка старта: последняя известная координата, иначе пункт назначения

        String startName = context.getString(R.string.osmand_start_name);
        parameters.put(PARAM_START_NAME, startName);

        // The last known coordinate comes from the position manager reached through Services. When
        // it has none, the start point is the destination itself.
        Coordinate last = Services.getPositionManager().getLastNotNullCoordinate();
        double startLatitude = last != null ? last.getLatitude() : latitude;
        double startLongitude = last != null ? last.getLongitude() : longitude;

        // Coordinates are written with String.valueOf, e.g. 55.75 becomes "55.75".
        parameters.put(PARAM_START_LAT, String.valueOf(startLatitude));
        parameters.put(PARAM_START_LON, String.valueOf(startLongitude));

        // Пункт назначения

        String destName = context.getString(R.string.osmand_dest_name);
        parameters.put(PARAM_DEST_NAME, destName);
        parameters.put(PARAM_DEST_LAT, String.valueOf(latitude));
        parameters.put(PARAM_DEST_LON, String.valueOf(longitude));

        // Параметр profile задаёт режим навигации
        parameters.put(PARAM_PROFILE, "car");

        // Параметр force запускает навигацию
        parameters.put(PARAM_FORCE, "true");

        String url = createUriString(parameters);
        return Uri.parse(url);
    }

    private String createUriString(@Nullable Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder(PREFIX);
        sb.append(NAVIGATE);

        if (parameters != null && !parameters.isEmpty()) {
            sb.append("?");

            for (String key : parameters.keySet()) {
                sb.append(key);
                sb.append("=").append(parameters.get(key));
                sb.append("&");
            }

            sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

}
