/*
 * Decides whether a client visit is confirmed by a GPS position near the client. It caches the
 * outcome per client id and tells one StatusPositionListener about each change.
 * checkVisitConfirmed looks at the cache first, then at stored coordinates in the visit's time
 * window. For the last visit still before its deadline, it registers a ClientLocationListener with
 * the PositionManager, which later calls setClientConfirmed or setClientNotConfirmed. Distance
 * checks take each client's location, range and check type from a lazily filled PersonParams.
 * Static fields hold process-wide GPS switches set by setGPSTracking, setLogCoordinates and
 * setBlockMocking.
 */
package ru.pelraro.android.optimum.logic.gps.client;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.gps.db.GPSDatabaseWrapper;
import ru.pelraro.android.optimum.logic.states.Services;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientLocationManager
{
    private final static String TAG = ClientLocationManager.class.getSimpleName();

    /**
     * Ten seconds of slack subtracted from the visit start when stored coordinates are searched.
     */
    private static final long COORDINATE_LIFETIME = 10 * 1000;
    //Период записи при котором можно включать логирование координат (10 минут)
    private static final long MAX_PERIOD_LOG_COORDINATES = 600000;

    private static boolean _isGPSTrackingEnabled;
    private static boolean _useGps;
    private static boolean _isGpsLicenseAvailable;
    private static boolean _isLogCoordinates;
    private static boolean _isBlockMocking;

    enum Status {
        CONFIRMED,
        NOT_CONFIRMED
    }
    /**
     * Per client id, the last decided status together with the confirming coordinate, which is
     * null when not confirmed.
     */
    private SparseArray<Pair<Status, Coordinate>> _cache = new SparseArray<Pair<Status, Coordinate>>();
    /**
     * Per client id, the listener waiting for a fix and the deadline it waits until;
     * notifyListener removes the entry whenever the client's status is announced.
     */
    private SparseArray<Pair<ClientLocationListener, Date>> _listeners = new SparseArray<Pair<ClientLocationListener, Date>>();
    /**
     * Grace period after the visit end, in milliseconds, loaded by reloadTimeoutValue.
     */
    private long _timeoutMillis;

    private GPSDatabaseWrapper _db;
    private StatusPositionListener _listener;
    private PersonParams _personParams;


    public ClientLocationManager(GPSDatabaseWrapper db)
    {
        _db = db;
        reloadTimeoutValue();
        reloadPersonParams();
    }

    public void setStatusUpdateListener(StatusPositionListener listener)
    {
        _listener = listener;
    }

    /**
     * True only when the visit is confirmed at this moment; false means either rejected for good
     * or still pending with a listener running.
     */
    public boolean checkVisitConfirmed(Visit visit)
    {
        if (visit != null)
        {
            // check for N minutes before with 10 sec. error for each side
            // check for N minutes after with 10 sec. error for right side if visit is last (keep it going forever)
            if (visit.getDateBegin() != null && visit.getDateEnd() != null)
            {
                LoggerGPS.info(TAG, "Check location confirmation for visit fid = %d", visit.getClientId());

                // Search window example: begin 10:00:00, end 10:30:00 and a 60 s timeout give
                // 09:59:50 to 10:31:00.
                Date dBegin = new Date(visit.getDateBegin().getTime() - COORDINATE_LIFETIME);

                // For the last visit that has already started, the window end is stretched to the
                // present, so its deadline moves forward on each call.
                boolean needToCheckFurther = VisitController.getInstance().checkVisitStarted(visit) && visit.isTheLast();

                long dEndTime = needToCheckFurther ?
                                DateUtils.now().getTime() :
                                visit.getDateEnd().getTime();
                Date dEndPlusTimeout = new Date(dEndTime + _timeoutMillis);
                Date now = new Date();

                Pair<Status, Coordinate> p = _cache.get(visit.getClientId());

                if (p != null)
                {
                    Status s = p.first;
                    if (s.equals(Status.CONFIRMED))
                    {
                        LoggerGPS.info(TAG, "Visit fid = %d found in cache. Status is CONFIRMED", visit.getClientId());
                        return true;
                    }
                    else
                    {
                        // A cached NOT_CONFIRMED is final only after the deadline; before that,
                        // the database search below runs again.
                        if (dEndPlusTimeout.before(now))
                        {
                            LoggerGPS.info(TAG, "Visit fid = %d found in cache. Status is NOT_CONFIRMED", visit.getClientId());
                            return false;
                        }
                        // there is still time to catch coordinate for this client
                    }
                }

                Person client = Persons.getClient(visit.getClientId());

                if (isGPSTrackingEnabled()) {
                    ClientLocationManager clm = Services.getClientLocationManager();

                    // Two passes over the same stored fixes: the first uses the permanent or
                    // temporary client location and ignores the check type. The second runs only
                    // if the first finds nothing and honours the check type, so a client needing
                    // no check is confirmed by any stored fix.
                    ArrayList<Coordinate> arr = _db.getCoordsInRange(dBegin, dEndPlusTimeout);
                    for (Coordinate c : arr)
                    {
                        if (clm.isNearToCoordinateSimple(client, c))
                        {
                            LoggerGPS.info(TAG, "Coordinates for visit fid = %d found in database. Status is CONFIRMED", visit.getClientId());
                            // Passing false keeps a coordinate that already came from the database
                            // from being written again.
                            setClientConfirmed(visit.getClientId(), c, false);
                            return true;
                        }
                    }

                    for (Coordinate c : arr)
                    {
                        if (clm.isNearToCoordinate(client, c))
                        {
                            LoggerGPS.info(TAG, "Coordinates for visit fid = %d found in database. Status is CONFIRMED", visit.getClientId());
                            setClientConfirmed(visit.getClientId(), c, false);
                            return true;
                        }
                    }
                } else {
                    LoggerGPS.warn(TAG, "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
                }
                // Also reached when tracking is off, so past visits are still marked not
                // confirmed.
                if (dEndPlusTimeout.before(now))
                {
                    // visit is completely out of future
                    LoggerGPS.info(TAG, "Visit fid = %d not found in database. Status is NOT_CONFIRMED", visit.getClientId());
                    setClientNotConfirmed(visit.getClientId());
                    return false;
                }

                // there is still time to catch coordinate for this client

                Pair<ClientLocationListener, Date> pair = _listeners.get(visit.getClientId());
                // Listeners start only for the last visit, and not again while an existing one
                // already waits until this deadline or later.
                if (!visit.isTheLast()
                    || (pair != null && dEndPlusTimeout.getTime() <= pair.second.getTime()))
                {
                    // this visit is already under catching or there is no need for it anymore (don't catch coordinates on past visits)
                    return false;
                }

                LoggerGPS.info(TAG, "Start listener to PositionManager for fid = %d", visit.getClientId());

                PositionManager pm = Services.getPositionManager();

                // A listener with an earlier deadline is detached and replaced, keeping one
                // registered listener per client through this map.
                if (pair != null)
                {
                    pm.removeListener(pair.first);
                }

                // Zero or more milliseconds, because the deadline was checked above not to be
                // before now.
                long delay = dEndPlusTimeout.getTime() - now.getTime();

                ClientLocationListener listener = new ClientLocationListener(client);

                pm.addListener(listener, 0, delay, true);

                _listeners.put(visit.getClientId(), new Pair<ClientLocationListener, Date>(listener, dEndPlusTimeout));
            }
        }
        // Also returned for a null visit or one lacking either date, without touching the cache or
        // the listeners.
        return false;
    }

    public boolean isClientConfirmed(int fid)
    {
        // An unknown fid reads as NOT_CONFIRMED with no coordinate.
        Pair<Status, Coordinate> p = _cache.get(fid, new Pair<Status, Coordinate>(Status.NOT_CONFIRMED, null));
        return p.first.equals(Status.CONFIRMED);
    }

    public Coordinate getClientConfirmedCoordinate(int fid)
    {
        Pair<Status, Coordinate> p = _cache.get(fid, new Pair<Status, Coordinate>(Status.NOT_CONFIRMED, null));
        return p.second;
    }

    public void setClientConfirmed(int fid, Coordinate coordinate)
    {
        setClientConfirmed(fid, coordinate, true);
    }

    public void setClientConfirmed(int fid, Coordinate coordinate, boolean write)
    {
        _cache.put(fid, new Pair<Status, Coordinate>(Status.CONFIRMED, coordinate));
        // The coordinate is written to the GPS database only when coordinate logging is off and
        // the caller asks for the write.
        if (!isLogCoordinates() && write) {
            _db.writeGPSCoordsToDB(coordinate);
        }
        notifyListener(fid);
    }

    public void setClientNotConfirmed(int fid)
    {
        _cache.put(fid, new Pair<Status, Coordinate>(Status.NOT_CONFIRMED, null));
        notifyListener(fid);
    }

    public void removeClientListener(int fid)
    {
        // Only drops the tracking entry and re-announces the current status; a listener registered
        // with the PositionManager is not detached here.
        notifyListener(fid);
    }

    private void notifyListener(int fid)
    {
        // Removing the entry lets checkVisitConfirmed start a fresh listener for this client
        // later.
        _listeners.remove(fid);
        if (_listener != null)
        {
            _listener.onUpdate(fid, isClientConfirmed(fid));
        }
    }

    public long getClientTimeoutListener()
    {
        return _timeoutMillis;
    }

    public void checkVisitInPoint(Visit visit, Person client, Coordinate currentPoint)
    {
        // -1 leaves the visit unchanged, which happens when point fixing is off or no PersonParams
        // exists.
        int value = -1;

        if (VisitController.fixVisitInPoint() && _personParams != null)
        {
            Coordinate clientLoc = _personParams.getLocation(client);
            if (clientLoc == null)
            {
                value = 3; // error, client coordinates has not been set
            }
            else
            {
                if (currentPoint == null)
                {
                    // The other results are 1 when the current point is within the client's range
                    // and 2 when it is outside.
                    value = 0;
                }
                else
                {
                    if (clientLoc.isInRange(currentPoint, _personParams.getRange(client)))
                    {
                        value = 1;
                    }
                    else
                    {
                        value = 2;
                    }
                }
            }
        }

        if (-1 != value && visit != null)
        {
            visit.setInPointValue(value);
        }
    }

    /**
     *
     * @param person
     * @param currentPoint текущие координаты пользователя.
     *                     В случае если значение равно null будет взято последняя доступная координата
     * @throws RangeException
     */
    public void checkNearToCoordinateWithReason(Person person, Coordinate currentPoint) throws RangeException
    {
        Coordinate coordinatesTT = _personParams.getLocation(person);

        // RequiredTough has no case, so it goes to the checks below and throws even when the
        // client location is missing. Required skips the check in that case, and NotRequired
        // always skips it.
        switch(_personParams.getCheckRangeType(person)) {
            case Required:
                if (coordinatesTT==null) {
                    // no TT coordinates set - no check is required
                    return;
                }
                break;
            case NotRequired:
                return;
        }

        Coordinate coordinatesTP = currentPoint;
        if (coordinatesTP == null) {
            // With no point given, the last stored coordinate is loaded for the id held in this
            // agent attribute.
            int personId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPS_LAST_COORD_SEC);
            coordinatesTP = _db.getLastAvailableCoord(personId);
        }

        // Reasons are reported in a fixed order: missing client location, then missing current
        // point, then too far.
        if (coordinatesTT == null) {
            throw new RangeException(RangeException.RangeExceptionType.NoCoordinatesTT);
        }
        if (coordinatesTP == null) {
            throw new RangeException(RangeException.RangeExceptionType.NoCoordinatesTP);
        }
        if (!isNearToCoordinatePermanent(person, coordinatesTP)) {
            throw new RangeException(RangeException.RangeExceptionType.TooFar, coordinatesTT.toLocation(), coordinatesTP.toLocation());
        }
    }

    public boolean isNearToCoordinate(Person person, Coordinate otherCoordinate)
    {
        if (person == null)
        {
            return false;
        }

        // The same switch as checkNearToCoordinateWithReason, but it answers true instead of
        // returning silently. Only RequiredTough, or Required with a set location, reaches the
        // distance test.
        switch(_personParams.getCheckRangeType(person)) {
            case Required:
                Coordinate coordinatesTT = _personParams.getLocation(person);
                if (coordinatesTT==null) {
                    // no TT coordinates set - no check is required
                    return true;
                }
                break;
            case NotRequired:
                return true;
        }

        return isNearToCoordinatePermanent(person, otherCoordinate);
    }

    /**
     * Uses only the permanent client location, so a client without one is never near.
     */
    public boolean isNearToCoordinatePermanent(Person person, Coordinate otherCoordinate)
    {
        if (person == null || otherCoordinate == null)
        {
            return false;
        }

        boolean nearToCoordinate = false;
        Coordinate clientCoordinate = _personParams.getLocation(person);

        if (clientCoordinate != null)
        {
            nearToCoordinate = otherCoordinate.isInRange(clientCoordinate, _personParams.getRange(person));
        }

        return nearToCoordinate;
    }

    /**
     * Unlike the permanent variant, this falls back to the temporary location and ignores the
     * check type.
     */
    public boolean isNearToCoordinateSimple(Person person, Coordinate otherCoordinate)
    {
        if (person == null || otherCoordinate == null)
        {
            return false;
        }

        boolean nearToCoordinate = false;
        Coordinate clientCoordinate = this.getClientCoordinate(person);

        if (clientCoordinate != null)
        {
            nearToCoordinate = clientCoordinate.isInRange(otherCoordinate, _personParams.getRange(person));
        }

        return nearToCoordinate;
    }

    public double getClientRange(Person person)
    {
        return _personParams.getRange(person);
    }

    public Coordinate getClientCoordinate(Person person){
        // Permanent location first, then the temporary one; null when neither has both latitude
        // and longitude above zero.
        Coordinate coord = _personParams.getLocation(person);
        if(coord == null)
            coord = _personParams.getTempLocation(person);
        return coord;
    }

    public void reloadTimeoutValue()
    {
        // convert to millis
        _timeoutMillis = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPS_TIMEOUT) * 1000;
    }

    public void reloadPersonParams()
    {
        // A new instance drops all cached check types, ranges and locations, so attribute changes
        // are read again.
        _personParams = new PersonParams();
    }

    public void writeGPSCoordsToDB(Coordinate coordinate)
    {
        _db.writeGPSCoordsToDB(coordinate);
    }

    /**
     * Tracking counts as enabled only when the value is positive and the license allows
     * monitoring; useGps and isGpsLicenseAvailable report the two parts separately.
     */
    public static void setGPSTracking(int value, String pureLicense) {
        boolean isLBMonitoring = new LicenseBundle(pureLicense).isMonitoring();

        _isGPSTrackingEnabled = (value > 0) && isLBMonitoring;
        _useGps = value > 0;
        _isGpsLicenseAvailable = isLBMonitoring;
    }

    public static boolean useGps() {
        return _useGps;
    }

    public static boolean isGpsLicenseAvailable() {
        return _isGpsLicenseAvailable;
    }

    /** GPS is allowed once the position manager has been started. */
    public static boolean isGpsAllowed() {
        PositionManager positionManager = Services.getPositionManager();
        return positionManager != null && positionManager.isStarted();
    }

    public static boolean isGPSTrackingEnabled()
    {
        return _isGPSTrackingEnabled;
    }

    /**
     * An explicit attribute wins, and any positive value enables logging. Without it, a period of
     * 30600 gives 600 after the remainder, times 1000 is 600000, which equals the limit, so
     * logging is enabled.
     */
    public static void setLogCoordinates(AttributeValue av, int positionLoggingPeriod) {
        boolean enableLogCoordinates = false;
        if (av != null) {
            if (av.getInteger() > 0) {
                enableLogCoordinates = true;
            }
        } else {
            enableLogCoordinates = (positionLoggingPeriod % 10000) * 1000 <= MAX_PERIOD_LOG_COORDINATES;
        }
        _isLogCoordinates = enableLogCoordinates;
    }

    public static boolean isLogCoordinates() {
        return _isLogCoordinates;
    }

    public static int getLoggingPositionPeriod()
    {
        // 0 when coordinate logging is on, -1 otherwise.
        return _isLogCoordinates ? 0 : -1;
    }

    public static void setBlockMocking(boolean isBlockMocking) {
        _isBlockMocking = isBlockMocking;
    }

    public static boolean isBlockMocking() {
        return _isBlockMocking;
    }

    public double getRangeToClient(int clientId){
        double target = 999999999.999D; // returned when the distance is unknown
        Person client = Persons.getClient(clientId);
        if(client != null){
            // The distance is measured from the PositionManager's latest fix to the client
            // location, including the temporary one; the sentinel stays if either is missing.
            Coordinate lastCoordinate = Services.getPositionManager().getLastCoordinate();
            Coordinate clientCoordinate = getClientCoordinate(client);

            if(lastCoordinate != null && clientCoordinate != null)
                target = lastCoordinate.distanceTo(clientCoordinate);
        }
        return target;
    }

    /**
     * Falls back to the last stored coordinate for the id in the agent attribute, as
     * checkNearToCoordinateWithReason does.
     */
    public Coordinate getLastCoordinate() {
        Coordinate lastCoordinate = Services.getPositionManager().getLastCoordinate();
        if (lastCoordinate == null) {
            int personId = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPS_LAST_COORD_SEC);
            return _db.getLastAvailableCoord(personId);
        }
        return lastCoordinate;
    }

    /**
     * Called with the client id and its current confirmed state after each status change or
     * listener removal.
     */
    public interface StatusPositionListener
    {
        public void onUpdate(int fid, boolean status);
    }
}
