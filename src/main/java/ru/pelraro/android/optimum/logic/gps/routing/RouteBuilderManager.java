/*
 * Orders a day's route items by a visiting sequence from the MapQuest route builder and saves that
 * sequence in the RouteBuilding option. The constructor reduces the date to a day and restores a
 * saved order only if it was stored for that same day. The comparator sorts by that restored
 * order. start collects the points and runs the request on an AsyncTask. Its onPostExecute writes
 * the new order to the option and notifies the listener without changing the in-memory _sequence.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

import android.os.AsyncTask;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.android.optimum.common.options.OptionValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.states.Services;

public class RouteBuilderManager {
    public static final String DELIMITER_FID = ",";

    public static final String DELIMITER_DATE = "#";

    private static final String TAG = RouteBuilderManager.class.getSimpleName();

    private OnRouteBuildingListener _listener;

    /**
     * Client ids in visiting order; filled only by restoreSavedSequence and read by the
     * comparator.
     */
    private ArrayList<Integer> _sequence;

    private Date _routeDate;

    public RouteBuilderManager(Date routeDate) {
        _routeDate = DateUtils.dateOnly(routeDate);
        _sequence = new ArrayList<Integer>();
        restoreSavedSequence();
    }

    private void restoreSavedSequence() {
        String str = Options.getInstance().get("RouteBuilding").getText();
        if (str == null || str.isEmpty()) {
            return;
        }

        // The saved format is '<date>#id,id,...,'. A string written for a sequence with no
        // positive ids, '<date>#', splits into one item and is ignored. The trailing comma is
        // harmless because split drops trailing empty strings.
        String[] items = str.split(DELIMITER_DATE);
        if (items.length != 2) {
            return;
        }

        Date date = getRouteDate(items[0]);
        if (date == null || !_routeDate.equals(date)) {
            return;
        }

        String[] clientIds = items[1].split(DELIMITER_FID);
        for (String fid : clientIds) {
            try {
                int id = Integer.parseInt(fid);
                _sequence.add(id);
            } catch (NumberFormatException e) {
                // invalid ids are skipped
            }
        }
    }

    private Date getRouteDate(String date) {
        try {
            return DateUtils.dbDateOnly(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public void start(OnRouteBuildingListener listener,
                      List<RouteItem> routeData, String mapQuestKey)
            throws NoCurrentCoordinatesException,
            NoPointsWithCoordinatesException
    {
        _listener = listener;

        Coordinate coords = Services.getPositionManager().getLastCoordinate();

        if (coords == null)
            throw new NoCurrentCoordinatesException();

        // The phone position, with id -1, serves as both start and finish, so the optimized route
        // returns to where it began.
        LocationPoint startFinishPoint = new LocationPoint(-1, coords.getLatitude(),
                coords.getLongitude());

        IRouteBuilder builder = new OSMRouteBuilder(mapQuestKey);
        ArrayList<LocationPoint> points = new ArrayList<LocationPoint>();

        for (RouteItem route : routeData) {
            // Only items with both coordinates above zero are routed; the others are left out of
            // the request.
            if (route.getLatitude() > 0 && route.getLongitude() > 0) {
                LocationPoint point = new LocationPoint(
                        route.client().id(), route.getLatitude(),
                        route.getLongitude());
                points.add(point);
            }

            // Checked after each item, so collection stops once the builder's limit is reached,
            // which is 23 points for OSMRouteBuilder.
            if (points.size() >= builder.getMaxCountCoordinates())
                break;
        }

        if (points.isEmpty())
            throw new NoPointsWithCoordinatesException();

        builder.setStartPoint(startFinishPoint);
        builder.setPoints(points);
        builder.setFinishPoint(startFinishPoint);

        // The network request and parsing run in doInBackground off the UI thread; start returns
        // immediately.
        new RouteBuilderTask().execute(builder);
    }

    /**
     * Items whose client id is in the sequence come first, in sequence order; all others sort
     * after them and compare equal among themselves. Example: the sequence [7, 3] puts client 7
     * before client 3, and client 9 after both.
     */
    public Comparator<RouteItem> getRouteItemComporator() {
        return new Comparator<RouteItem>() {

            public int compare(RouteItem el1, RouteItem el2) {
                int pos1 = _sequence.indexOf(el1.client().id());
                int pos2 = _sequence.indexOf(el2.client().id());

                if ((pos1 < 0) && (pos2 < 0))
                    return 0;

                if ((pos1 < 0) && (pos2 >= 0))
                    return 1;

                if ((pos1 >= 0) && (pos2 < 0))
                    return -1;

                return pos1 - pos2;
            }
        };
    }

    /**
     * Non-positive ids, such as the -1 start point, are dropped. Example: [5, 3] gives
     * '<date>#5,3,', while null or an empty list gives OptionValue.Empty.
     */
    public OptionValue generateRouteString(ArrayList<Integer> sequence) {

        if ((sequence == null) || sequence.isEmpty()) {
            return OptionValue.Empty;
        }

        StringBuffer builder = new StringBuffer();
        builder.append(DateUtils.dbDate(_routeDate)).append(DELIMITER_DATE);

        for (Integer id : sequence) {
            if (id > 0) {
                builder.append(id).append(DELIMITER_FID);
            }
        }
        return new OptionValue(builder.toString());
    }

    private class RouteBuilderTask extends
            AsyncTask<IRouteBuilder, Object, ArrayList<Integer>> {

        @Override
        protected ArrayList<Integer> doInBackground(final IRouteBuilder... args) {
            IRouteBuilder builder = args[0];
            String requestUrl = builder.getRequestUrl();

            XMLParser parser = new XMLParser(requestUrl);
            try {
                ArrayList<Integer> sequence = builder.parse(parser
                        .getInputStream());
                return sequence;
            } catch (JSONException e) {
                Logger.error(
                        TAG,
                        "Route cannot be built. Respond cannot be parsed because '%s'",
                        e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Integer> sequence) {
            Options options = Options.getInstance();
            options.set("RouteBuilding", generateRouteString(sequence));

            if (_listener != null) {
                if (sequence != null) {
                    _listener.routeBuilded();
                } else {
                    _listener.routeBuildingFailed();
                }
            }
        }
    }

    public interface OnRouteBuildingListener {
        void routeBuilded();

        void routeBuildingFailed();
    }
}
