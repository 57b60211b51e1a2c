/*
 * Holds one position fix with its accuracy, speed, source type, timing and source-specific extras,
 * and converts from and to Android Location. The constructors other than the default one funnel
 * into set, which writes each field through its setter. As a result, the whole-second time
 * truncation and the speed-derived standing flag apply the same way to each of them. Distance,
 * bearing and range checks go through the platform's Location distance calculation.
 */
package ru.pelraro.android.optimum.gps.core;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Data class containing information about coordinates
 */
public class Coordinate implements Serializable {
    private static final long serialVersionUID = -3398986992723368659L;

    /**
     * Each source type has a text description. toLocation uses it as the provider name, and
     * toString uses it as the label.
     */
    public enum CoordsType {
        TYPE_LOCATION("Location"),
        TYPE_NMEA("NMEA"),
        TYPE_NETWORK("Network"),
        TYPE_HIGHLANDER("Highlander"),
        TYPE_OTHER("Undefined");

        private final String _desc;

        CoordsType(String desc) {
            _desc = desc;
        }

        public String getDescription() {
            return _desc;
        }

        /**
         * Unknown or null descriptions fall back to TYPE_OTHER, so the result is never null.
         */
        public static CoordsType findByDesc(String desc) {
            for (CoordsType t : values()) {
                if (t.getDescription().equals(desc)) {
                    return t;
                }
            }

            return TYPE_OTHER;
        }

    }

    private double _latitude = 0;
    private double _longitude = 0;
    /**
     * Default accuracy is Integer.MAX_VALUE, the largest radius, for coordinates built without
     * one.
     */
    private double _accuracy = Integer.MAX_VALUE;
    private int _satellites = 0;
    private double _speed = 0;
    private long _timeMills = 0;
    private long _prevTimeMillis = 0;
    private double _prevDistance = 0;
    private CoordsType _recvType = CoordsType.TYPE_OTHER;
    /**
     * setSpeed recomputes this flag, and set may then override it with an explicit value.
     */
    private boolean _isStand = false;

    private boolean _isActive = true;

    /**
     * Bundle keys read from a Location's extras in the Location constructor.
     */
    private static final String KEY_SATELLITES = "satellites";
    private static final String KEY_NETWORK_TYPE = "networkLocationType";

    private String _networkType = "";
    
    private String _nmeaType = "";

    private boolean _isExtend = false;

    /**
     * Speeds below this count as standing: 0.0005 stands, 0.002 does not.
     */
    private static final double MAX_STAND_SPEED = 0.001;

    public Coordinate() {
    }

    /**
     * Previous time and previous distance default to zero, the point is active, and both extra
     * strings are empty.
     */
    public Coordinate(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, CoordsType recvType,
            boolean isStand) {
        set(latitude, longitude, accuracy, satellites, speed, timeMills, 0,
                isStand, recvType, 0, true, "", "", false);
    }

    public Coordinate(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, CoordsType recvType,
            boolean isStand, long prevTime, double prevDistance) {
        set(latitude, longitude, accuracy, satellites, speed, timeMills,
                prevTime, isStand, recvType, prevDistance, true, "", "", false);
    }

    public Coordinate(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, CoordsType recvType,
            boolean isStand, long prevTime, double prevDistance,
            boolean isActive) {
        set(latitude, longitude, accuracy, satellites, speed, timeMills,
                prevTime, isStand, recvType, prevDistance, isActive, "", "",
                false);
    }

    public Coordinate(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, CoordsType recvType,
            boolean isStand, long prevTime) {
        this(latitude, longitude, accuracy, satellites, speed, timeMills,
                recvType, isStand, prevTime, 0.);
    }

    /**
     * The standing flag is derived from the speed instead of being passed in.
     */
    public Coordinate(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, CoordsType recvType,
            String nmeaType) {
        set(latitude, longitude, accuracy, satellites, speed, timeMills, 0, speed < MAX_STAND_SPEED,
                recvType, 0, true, "", nmeaType, false);
    }
    
    /**
     * A bare position: zero accuracy and speed, marked standing, with an undefined source.
     */
    public Coordinate(double latitude, double longitude, long timeMills) {
        set(latitude, longitude, 0.0, 0, 0.0, timeMills, 0, true,
                CoordsType.TYPE_OTHER, 0.0, true, "", "", false);
    }

    /**
     * The timestamp is the system time at construction, not the fix's own time; the standing flag
     * comes from the fix's speed.
     */
    public Coordinate(Location location) {
        // Providers other than GPS and network are recorded as undefined.
        CoordsType type = CoordsType.TYPE_OTHER;

        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            type = CoordsType.TYPE_LOCATION;
        } else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            type = CoordsType.TYPE_NETWORK;
        }

        int satellites = 0;
        String networkType = "";

        // The satellite count and network type come from the fix's extras when present, and
        // otherwise stay 0 and empty.
        Bundle b = location.getExtras();
        if (b != null) {
            if (b.containsKey(KEY_SATELLITES)) {
                satellites = b.getInt(KEY_SATELLITES);
            }
            if (b.containsKey(KEY_NETWORK_TYPE)) {
                networkType = b.getString(KEY_NETWORK_TYPE);
            }
        }

        set(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), satellites, location.getSpeed(),
                System.currentTimeMillis(), 0, location.getSpeed() < MAX_STAND_SPEED, type,
                0, true, networkType, "", false);
    }

    /**
     * Copy constructor
     * 
     * @param coord
     */
    public Coordinate(Coordinate coord) {
        set(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(),
                coord.getSatellites(), coord.getSpeed(), coord.getTimeMills(),
                coord.getPrevTimeMillis(), coord.isStand(), coord.getRecvType(),
                coord.getPrevDistance(), coord.isActive(),
                coord.getNetworkType(), coord.getNmeaType(), coord.isExtend());
    }

    public boolean equalsToCoordinateLatLon(Coordinate coord) {
        // Exact double comparison: points that differ by any amount, however small, are unequal.
        if (coord._latitude != _latitude || coord._longitude != _longitude)
            return false;

        return true;
    }

    public double distanceTo(Coordinate coord) {
        // distanceBetween fills slot 0 with the distance in metres, slot 1 with the initial
        // bearing and slot 2 with the final bearing.
        float[] results = new float[3];
        Location.distanceBetween(_latitude, _longitude, coord._latitude,
                coord._longitude, results);
        return results[0];
    }

    public double bearingTo(Coordinate coord) {
        float[] results = new float[3];
        Location.distanceBetween(_latitude, _longitude, coord._latitude,
                coord._longitude, results);
        // Initial bearing in degrees from this point toward coord.
        return results[1];
    }

    public void set(double latitude, double longitude, double accuracy,
            int satellites, double speed, long timeMills, long prevTime,
            boolean isStand, CoordsType recvType, double prevDistance,
            boolean isActive, String networkType, String nmeaType,
            boolean isExtend) {
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setSatellites(satellites);
        setSpeed(speed);
        setTimeMills(timeMills);
        setPrevTimeMillis(prevTime);
        setRecvType(recvType);
        // setIsStand runs after setSpeed, so the explicit isStand argument wins over the value
        // setSpeed derived; in the reverse order, speed would decide.
        setIsStand(isStand);
        setPrevDistance(prevDistance);
        setActive(isActive);
        setNetworkType(networkType);
        setNmeaType(nmeaType);
        setExtend(isExtend);
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    public double getAccuracy() {
        return _accuracy;
    }

    public void setAccuracy(double accuracy) {
        this._accuracy = accuracy;
    }

    public int getSatellites() {
        return _satellites;
    }

    public void setSatellites(int satellites) {
        this._satellites = satellites;
    }

    public double getSpeed() {
        return _speed;
    }

    public void setSpeed(double speed) {
        this._speed = speed;
        // Any speed change resets the standing flag: 0.0005 sets it, 0.5 clears it.
        _isStand = _speed < MAX_STAND_SPEED;
    }

    public long getTimeMills() {
        return _timeMills;
    }

    /**
     * Set the time in milliseconds, truncated to whole seconds.
     * 
     * @param timeMills
     *            in milliseconds
     */
    public void setTimeMills(long timeMills) {
        // Integer division drops the milliseconds: 1234567 becomes 1234000.
        this._timeMills = timeMills / 1000 * 1000;
    }

    public CoordsType getRecvType() {
        return _recvType;
    }

    public void setRecvType(CoordsType recvType) {
        this._recvType = recvType;
    }

    @Override
    public String toString() {
        // For example "Network: (55.7; 37.6) acc=20.0 speed=0.0".
        return _recvType.getDescription() + ": (" + _latitude + "; "
                + _longitude + ") acc=" + _accuracy + " speed=" + _speed;
    }

    public boolean isNetwork() {
        return _recvType == CoordsType.TYPE_NETWORK;
    }

    public boolean isGPS() {
        // Both platform GPS fixes and NMEA-parsed fixes count; network and undefined sources do
        // not.
        return _recvType == CoordsType.TYPE_LOCATION
                || _recvType == CoordsType.TYPE_NMEA;
    }

    public boolean isLocation() {
        return _recvType == CoordsType.TYPE_LOCATION;
    }

    public boolean isNmea() {
        return _recvType == CoordsType.TYPE_NMEA;
    }

    public Location toLocation() {
        // Only position, accuracy, speed and time are copied; satellites, the standing flag and
        // the extras are not. Accuracy and speed are narrowed to float.
        Location location = new Location(_recvType.getDescription());

        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        location.setAccuracy((float) getAccuracy());
        location.setSpeed((float) getSpeed());
        location.setTime(getTimeMills());

        return location;
    }

    public boolean isInRange(Coordinate coord, double distance) {
        if (coord == null)
            return false;

        // Distance in metres; a point exactly at the limit counts as in range.
        double d = toLocation().distanceTo(coord.toLocation());
        return d <= distance;
    }

    public long getPrevTimeMillis() {
        return _prevTimeMillis;
    }

    public void setPrevTimeMillis(long _prevTimeMillis) {
        this._prevTimeMillis = _prevTimeMillis;
    }

    public boolean isStand() {
        return _isStand;
    }

    public boolean setIsStand(boolean _isStand) {
        this._isStand = _isStand;
        // Returns the value just stored.
        return _isStand;
    }

    public double getPrevDistance() {
        return _prevDistance;
    }

    public void setPrevDistance(double _prevDistance) {
        this._prevDistance = _prevDistance;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setActive(boolean active) {
        _isActive = active;
    }

    public String getNmeaType() {
        return _nmeaType;
    }

    public void setNmeaType(String nmeaType) {
        _nmeaType = nmeaType;
    }
    
    public String getNetworkType() {
        return _networkType;
    }

    public void setNetworkType(String networkType) {
        this._networkType = networkType;
    }
    
    public String getExtra() {
        String extra = "";
        
        // Network fixes report their network type and NMEA fixes their NMEA type; other sources
        // give an empty string.
        if (_recvType == CoordsType.TYPE_NETWORK) {
            extra = getNetworkType();
        } else if (_recvType == CoordsType.TYPE_NMEA) {
            extra = getNmeaType();
        }
        
        return extra;
    }

    public boolean isExtend() {
        return _isExtend;
    }

    public void setExtend(boolean isExtend) {
        this._isExtend = isExtend;
    }
}
