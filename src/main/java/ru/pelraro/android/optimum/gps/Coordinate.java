/*
 * A location fix that extends CoreCoordinate with source-specific text (network type, NMEA type),
 * values about the previous fix, and active and mocked flags. Instances come from constructors for
 * NMEA data, a full field set, a bare position, an Android Location or a copy, or from the nested
 * Builder, which fills in a fresh instance. toLocation converts back to an Android Location, and
 * getExtra picks the text that matches the receive type.
 */
package ru.pelraro.android.optimum.gps;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

public class Coordinate extends CoreCoordinate {

    private static final String KEY_NETWORK_TYPE = "networkLocationType";
    private static final String KEY_SATELLITES = "satellites";

    private double _prevDistance = 0.0;
    private long _prevTime = 0;
    /**
     * The source texts start as "" rather than null, so getExtra returns "" when nothing was set.
     */
    private String _networkType = "";
    private String _nmeaType = "";
    private boolean _isActive = true;
    private boolean _isMocked = false;

    public Coordinate() {
        // coordinate data is to be set in fabric/builder
    }

    /**
     * Accuracy is not measured here but derived from HDOP: below 1 gives 2.5 and anything else
     * gives 5, so hdop 0.8 gives 2.5 and hdop 1.0 gives 5.
     */
    public Coordinate(double latitude, double longitude, double hdop,
                      int satellites, double speed, long time, String nmeaType) {
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(hdop < 1 ? 2.5 : 5);
        setHDOP(hdop);
        setSatellites(satellites);
        setSpeed(speed);
        setTimeMills(time);
        setRecvType(RecvType.NMEA);
        setNmeaType(nmeaType);
    }

    /**
     * Sets everything except HDOP, the NMEA and network types and the mocked flag, which keep
     * their prior values.
     */
    public Coordinate(double latitude, double longitude, double accuracy, int satellites,
                      double speed, long date, RecvType recvType, boolean standFlag, long prevTimeDate,
                      double prevDistance, boolean active) {
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setSatellites(satellites);
        setSpeed(speed);
        setTimeMills(date);
        setRecvType(recvType);
        setStand(standFlag);
        setPrevTimeMillis(prevTimeDate);
        setPrevDistance(prevDistance);
        setActive(active);
    }

    /**
     * Only position and time are set; every other value stays at its default.
     */
    public Coordinate(double latitude, double longitude, long time) {
        setLatitude(latitude);
        setLongitude(longitude);
        setTimeMills(time);
    }

    /**
     * The provider name chooses the receive type: GPS gives LOCATION, network gives NETWORK, and
     * any other provider leaves it null. The boolean passed to set is true when the reported speed
     * is below 0.001, so a speed of 0 gives true.
     */
    public Coordinate(Location location, long time) {
        RecvType rt = null;

        if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
            rt = RecvType.LOCATION;
        else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            rt = RecvType.NETWORK;

        String networkType = "";
        int nSat = 0;

        // Satellite count and network type come from the optional extras bundle. A missing bundle
        // or key keeps 0 and "".
        Bundle extras = location.getExtras();

        if (extras != null) {
            if (extras.containsKey(KEY_SATELLITES))
                nSat = extras.getInt(KEY_SATELLITES);
            if (extras.containsKey(KEY_NETWORK_TYPE)) {
                networkType = extras.getString(KEY_NETWORK_TYPE);
            }
        }

        set(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), 0.0, nSat, location.getSpeed(), time,
                location.getSpeed() < 0.001, rt);
        setNetworkType(networkType);
    }

    /**
     * super(coord) handles the base fields, and these lines copy the subclass values, so the copy
     * keeps the NMEA and network types, the previous-fix values and both flags.
     */
    public Coordinate(Coordinate coord) {
        super(coord);
        setNmeaType(coord.getNmeaType());
        setNetworkType(coord.getNetworkType());
        setPrevTimeMillis(coord.getPrevTimeMillis());
        setPrevDistance(coord.getPrevDistance());
        setActive(coord.isActive());
        setMocked(coord.isMocked());
    }

    /**
     * Given only a CoreCoordinate, the subclass values keep their defaults: empty types, zero
     * previous time and distance, active true and mocked false.
     */
    public Coordinate(CoreCoordinate coord) {
        super(coord);
    }

    /**
     * The provider name is the receive type's description. Only position, accuracy, speed and time
     * are carried over, with accuracy and speed narrowed to float.
     */
    public Location toLocation() {
        Location location = new Location(_recvType.getDescription());
        location.setLatitude(_latitude);
        location.setLongitude(_longitude);
        location.setAccuracy((float) _accuracy);
        location.setSpeed((float) _speed);
        location.setTime(_time);
        return location;
    }

    public long getPrevTimeMillis() {
        return _prevTime;
    }

    public void setPrevTimeMillis(long prevTimeMillis) {
        _prevTime = prevTimeMillis;
    }

    public double getPrevDistance() {
        return _prevDistance;
    }

    public void setPrevDistance(double prevDistance) {
        _prevDistance = prevDistance;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setActive(boolean active) {
        _isActive = active;
    }

    public boolean isMocked() {
        return _isMocked;
    }

    public void setMocked(boolean mocked) {
        _isMocked = mocked;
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
        _networkType = networkType;
    }

    /**
     * Returns the network type for NETWORK fixes, the NMEA type for NMEA fixes and "" for any
     * other receive type.
     */
    public String getExtra() {
        String extra = "";
        if (_recvType == RecvType.NETWORK) {
            extra = getNetworkType();
        } else if (_recvType == RecvType.NMEA) {
            extra = getNmeaType();
        }
        return extra;
    }

    /**
     * Starts from a fresh Coordinate, so any value the caller does not set keeps its constructor
     * default. Each method writes into the held coordinate and returns this for chaining.
     */
    public static class Builder extends CoreCoordinate.Builder<Coordinate.Builder, Coordinate> {
        public Builder() {
            super(new Coordinate());
        }

        public Coordinate.Builder networkType(String type) {
            _coordinate.setNetworkType(type);
            return this;
        }

        public Coordinate.Builder nmeaType(String type) {
            _coordinate.setNmeaType(type);
            return this;
        }

        public Coordinate.Builder prevTime(long prevTime) {
            _coordinate.setPrevTimeMillis(prevTime);
            return this;
        }

        public Coordinate.Builder prevDistance(double prevDist) {
            _coordinate.setPrevDistance(prevDist);
            return this;
        }

        public Coordinate.Builder active(boolean active) {
            _coordinate.setActive(active);
            return this;
        }

        public Coordinate.Builder mocked(boolean mocked) {
            _coordinate.setMocked(mocked);
            return this;
        }
    }
}
