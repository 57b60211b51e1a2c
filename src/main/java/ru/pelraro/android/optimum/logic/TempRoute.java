/*
 * Models one editable route point as persisted fields plus a small state machine. Building a point
 * on the device sets state 4, later time edits move a synced point to 22, and deletion sets 8.
 * Times are kept as seconds from the start of the route day, and getTime and setStartTime convert
 * between that offset and a Date. Whether a point is new depends on its negative route id, not on
 * its state.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

/**
 * One client's point of an agent's route on a day, as edited by the supervisor: the synced route
 * tables merged with their temp_ copies (see TempRouteMapper). A negative route id marks a route
 * made on the device. Point states: 4 new, 7 unchanged, 8 deleted, 22 changed.
 */
@PersistentObject(table = "temp_DS_RoutePoints")
public class TempRoute {

    private static final int STATE_DELETED = 8;
    private static final int STATE_CHANGED = 22;

    /**
     * Key of a route point: route date, agent and client.
     */
    public static class ID {
        private final Date _routeDate;
        private final int _agentId;
        private final int _clientId;

        public ID(Date routeDate, int agentId, int clientId) {
            // The date is cut to its day, so IDs built from different times on one day carry the
            // same route date.
            _routeDate = DateUtils.dateOnly(routeDate);
            _agentId = agentId;
            _clientId = clientId;
        }

        public Date getRouteDate() {
            return _routeDate;
        }

        public int getAgentId() {
            return _agentId;
        }

        public int getClientId() {
            return _clientId;
        }
    }

    @DatabaseField(name = "RouteId")
    private int _routeId;

    @DatabaseField(name = "PointId")
    private int _pointId;

    /**
     * Declared with Integer type, so the column holds a number while the field holds a Person; the
     * same applies to _client.
     */
    @DatabaseField(name = "MasterFid", type = Integer.class)
    private Person _agent;

    @DatabaseField(name = "fID", type = Integer.class)
    private Person _client;

    @DatabaseField(name = "RouteDate")
    private Date _date;

    /**
     * Visit time in seconds since the start of the day.
     */
    @DatabaseField(name = "VisitTime")
    private int _start;

    /**
     * Visit duration in seconds.
     */
    @DatabaseField(name = "Duration")
    private int _duration;

    @DatabaseField(name = "ServiceId")
    private int _serviceId;

    @DatabaseField(name = "State")
    private int _state;

    // used by the persistence layer
    public TempRoute() {
    }

    /**
     * A new point of the agent's route on the day, made on the device (state 4, new).
     */
    public TempRoute(int routeId, int pointId, Person agent, Person client, Date date,
            int startSecs, int durationSecs) {
        _routeId = routeId;
        _pointId = pointId;
        _agent = agent;
        _client = client;
        // Any time of day in date is dropped here, and getTime cuts the date again, so the visit
        // time comes only from startSecs.
        _date = DateUtils.dateOnly(date);
        _start = startSecs;
        _duration = durationSecs;
        _state = 4;
    }

    public int getRouteId() {
        return _routeId;
    }

    public int getPointId() {
        return _pointId;
    }

    public Person getAgent() {
        return _agent;
    }

    public Person getClient() {
        return _client;
    }

    public Date getDate() {
        return _date;
    }

    public int getTimeInSecs() {
        return _start;
    }

    public int getDurationInSecs() {
        return _duration;
    }

    public int getServiceId() {
        return _serviceId;
    }

    public int getState() {
        return _state;
    }

    /**
     * The visit's date and time.
     */
    public Date getTime() {
        // Day start plus the offset in milliseconds: a route date with _start 34200 gives 09:30:00
        // on that day.
        return new Date(DateUtils.dateOnly(_date).getTime() + _start * 1000L);
    }

    /**
     * Keeps the time of day of the given date as the visit time and marks the point changed.
     */
    public void setStartTime(Date time) {
        // Only the time of day is kept: 14:05:30 on any date gives 50730 seconds.
        _start = (int) ((time.getTime() - DateUtils.dateOnly(time).getTime()) / 1000);
        // A device-made route, or a point still in state 4, keeps its state. Any other point
        // becomes 22, including one in state 8, which is then no longer deleted.
        if (!isNew() && _state != 4)
            setStateChanged();
    }

    /**
     * True for a route made on the device and not yet synced.
     */
    public boolean isNew() {
        // Depends only on the route id, so every point of a device-made route counts as new,
        // whatever its state.
        return _routeId < 0;
    }

    public boolean isDeleted() {
        return _state == STATE_DELETED;
    }

    public void setStateDeleted() {
        _state = STATE_DELETED;
    }

    public void setStateChanged() {
        _state = STATE_CHANGED;
    }

    /**
     * True when the route was made from the given cyclic visit service.
     */
    public boolean isCreatedByService(RouteServiceItem service) {
        // A service id of 0 means no service, so it never matches, even a service whose id is 0.
        return service != null && _serviceId != 0 && _serviceId == service.getServiceId();
    }
}
