/*
 * Route optimizer contract: set start, intermediate and finish points, call getRequestUrl, then
 * parse the service response into point ids in visiting order.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public interface IRouteBuilder {
    ArrayList<Integer> parse(InputStream inputStream) throws JSONException;

    String getRequestUrl();

    void setStartPoint(LocationPoint startPoint);

    void setPoints(ArrayList<LocationPoint> points);

    void setFinishPoint(LocationPoint finishPoint);

    int getMaxCountCoordinates();
}
