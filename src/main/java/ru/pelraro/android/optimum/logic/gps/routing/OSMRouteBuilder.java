/*
 * Builds a MapQuest optimized-route request for a round of locations and maps the answer back to
 * point ids. All three setters must be called before getRequestUrl. It lays the locations out as
 * the start, then each intermediate point in list order, then the finish. parse relies on that
 * same layout and the same point list to turn location indices into ids. getMaxCountCoordinates
 * caps how many intermediate points a caller should supply.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.optimum.common.util.IOUtils;
import ru.pelraro.android.optimum.logic.log.Logger;

public class OSMRouteBuilder implements IRouteBuilder {
    private LocationPoint _finishPoint;
    private List<LocationPoint> _points;
    private LocationPoint _startPoint;
    private final String _mapQuestKey;
    /*TODO: а почему не проверяем, соответсвует ли кол-во точек ограничению*/
    private static final int MAX_COORDS = 25;

    public OSMRouteBuilder(String mapQuestKey) {
        this._mapQuestKey = mapQuestKey;
    }

    /**
     * Returns null when the stream cannot be read or locationSequence is empty. Example: with
     * three points, the sequence [0, 2, 3, 1, 4] drops 0 and 4 (start and finish), and indices 2,
     * 3 and 1 become the ids of points 1, 2 and 0.
     */
    public ArrayList<Integer> parse(InputStream inputStream)
            throws JSONException {
        String content = null;

        try {
            content = IOUtils.toString(inputStream);
        } catch (IOException e) {
            Logger.error("OSMRouteBuilder", e.getMessage());
        }
        if (content != null) {
            JSONObject jRoot = new JSONObject(content);
            JSONObject jRoute = jRoot.getJSONObject("route");
            JSONArray jLocations = jRoute.getJSONArray("locationSequence");

            if (jLocations.length() > 0) {
                ArrayList<Integer> sequence = new ArrayList<Integer>();

                // first and last locations are the start and finish points
                for (int i = 1; i < (jLocations.length() - 1); i++) {
                    int locId = jLocations.getInt(i);
                    // Location index n refers to _points[n - 1] because index 0 is the start
                    // location.
                    int id = _points.get(locId - 1).getId();
                    sequence.add(id);
                }

                return sequence;
            }
        }
        return null;
    }

    public String getRequestUrl() {
        StringBuffer url = new StringBuffer();
        url.append("http://open.mapquestapi.com/directions/v2/optimizedroute?")
                .append("key=").append(_mapQuestKey).append("&json=")
                .append("{locations:[").append(getCoordinates()).append("]}");

        return url.toString();
    }

    /**
     * Coordinates are joined with commas in the same start, points, finish order that parse
     * assumes.
     */
    private StringBuffer getCoordinates() {
        StringBuffer sb = new StringBuffer();

        addCoordinate(sb, _startPoint.getLatitude(), _startPoint.getLongitude());

        for (LocationPoint point : _points) {
            sb.append(",");
            addCoordinate(sb, point.getLatitude(), point.getLongitude());
        }

        sb.append(",");
        addCoordinate(sb, _finishPoint.getLatitude(),
                _finishPoint.getLongitude());

        return sb;
    }

    private void addCoordinate(StringBuffer sb, double latitude, double longitude) {
        sb.append("{latLng:{").append("lat:").append(latitude).append(",")
                .append("lng:").append(longitude).append("}}");
    }

    public void setStartPoint(LocationPoint point) {
        this._startPoint = point;
    }

    public void setPoints(ArrayList<LocationPoint> points) {
        this._points = points;
    }

    public void setFinishPoint(LocationPoint point) {
        this._finishPoint = point;
    }

    public int getMaxCountCoordinates() {
        // 23 intermediate points plus start and finish give 25 locations, equal to MAX_COORDS.
        return 23;
    }
}
