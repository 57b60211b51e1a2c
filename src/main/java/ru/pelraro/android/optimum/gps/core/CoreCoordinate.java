package ru.pelraro.android.optimum.gps.core;

import java.io.Serializable;
import java.util.Locale;

/**
 * A location point with its source, quality and motion state; serializable, so field changes
 * affect stored data.
 */
public class CoreCoordinate implements Serializable {

    protected static final long serialVersionUID = -3398986992723368659L;

    /**
     * Speeds below this, in m/s, count as standing when set through setSpeed or the builder.
     */
    protected static final double MAX_STAND_SPEED = 0.001;

    /**
     * Provider of new point
     */
    public enum RecvType {
        LOCATION("Location"),
        NMEA("NMEA"),
        NETWORK("Network"),
        OTHER("Undefined");

        private final String _desc;

        RecvType(String desc) {
            _desc = desc;
        }

        public String getDescription() {
            return _desc;
        }

        /**
         * An unknown or null description gives OTHER instead of failing.
         */
        public static RecvType findByDesc(String desc) {
            for (RecvType type : values()) {
                if (type.getDescription().equals(desc)) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    protected double _latitude = 0;

    protected double _longitude = 0;

    /**
     * Starts at the worst value, so an unset accuracy fails any accuracy limit.
     */
    protected double _accuracy = Integer.MAX_VALUE;

    protected int _satellites = 0;

    protected double _speed = 0;

    /**
     * Time. Is saved as millisecond number. But based on seconds
     */
    protected long _time = 0;

    protected RecvType _recvType = RecvType.OTHER;

    /**
     * Means, is currently agent stands or moves
     */
    protected boolean _isStand = false;

    /**
     * Horizontal dilution of precision. Provides by nmea sentences
     */
    protected double _hdop = 0;

    public CoreCoordinate() {
    }

    /**
     * Creates a copy of point
     *
     * @param other A point.
     */
    public CoreCoordinate(CoreCoordinate other) {
        set(other);
    }

    /**
     * setSpeed runs before setStand, so the passed isStand always wins over the flag that setSpeed
     * derives.
     */
    public void set(double latitude, double longitude, double accuracy,
                    double hdop, int satellitesCount, double speed, long time,
                    boolean isStand, RecvType recvType) {
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setHDOP(hdop);
        setSatellites(satellitesCount);
        setSpeed(speed);
        setTimeMills(time);
        setStand(isStand);
        setRecvType(recvType);
    }

    /**
     * Copies through the setters, so the time is truncated to whole seconds again.
     */
    public void set(CoreCoordinate other) {
        set(other.getLatitude(), other.getLongitude(), other.getAccuracy(),
                other.getHDOP(), other.getSatellites(),
                other.getSpeed(), other.getTimeMills(), other.isStand(),
                other.getRecvType());
    }

    /**
     * Latitude in decimal format
     * @return
     */
    public double getLatitude() {
        return _latitude;
    }

    /**
     * To set latitude in decimal format
     * @param latitude
     */
    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    /**
     * Longitude in decimal format
     * @return
     */
    public double getLongitude() {
        return _longitude;
    }

    /**
     * To set longitude in decimal format
     * @param longitude
     */
    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    /**
     * Accuracy in meters
     * @return
     */
    public double getAccuracy() {
        return _accuracy;
    }

    /**
     * To set accuracy in meters
     * @param accuracy
     */
    public void setAccuracy(double accuracy) {
        _accuracy = accuracy;
    }

    public int getSatellites() {
        return _satellites;
    }

    public void setSatellites(int satellites) {
        _satellites = satellites;
    }

    /**
     * Speed, in meters in second
     * @return
     */
    public double getSpeed() {
        return _speed;
    }

    /**
     * To set speed, in meters in second
     * @param speed
     */
    public void setSpeed(double speed) {
        _speed = speed;
        // Setting the speed also overwrites the stand flag; call setStand afterwards to override
        // it.
        _isStand = _speed < MAX_STAND_SPEED;
    }

    /**
     * Time in milliseconds
     * @return
     */
    public long getTimeMills() {
        return _time;
    }

    /**
     * To set time, in milliseconds.
     */
    public void setTimeMills(long time) {
        // To set time in seconds. But that means all coordinates must contains
        // milliseconds to zero
        _time = time / 1000 * 1000;
    }

    public RecvType getRecvType() {
        return _recvType;
    }

    public void setRecvType(RecvType type) {
        _recvType = type;
    }

    public boolean isNetwork() {
        return _recvType == RecvType.NETWORK;
    }

    /**
     * Both LOCATION and NMEA count as GPS; NETWORK and OTHER do not.
     */
    public boolean isGPS() {
        return _recvType == RecvType.LOCATION || _recvType == RecvType.NMEA;
    }

    public boolean isLocation() {
        return _recvType == RecvType.LOCATION;
    }

    public boolean isNmea() {
        return _recvType == RecvType.NMEA;
    }

    /**
     * Returns stand or not
     */
    public boolean isStand() {
        return _isStand;
    }

    /**
     * To set stand or not
     * @param stand
     */
    public boolean setStand(boolean stand) {
        _isStand = stand;
        return _isStand;
    }

    /**
     * Horizontal dilution of precision. Provides by nmea sentences
     *
     * @return Value of hdop
     */
    public double getHDOP() {
        return _hdop;
    }

    /**
     * Horizontal dilution of precision. Provides by nmea sentences
     *
     * @param hdop Value of hdop
     */
    public void setHDOP(double hdop) {
        _hdop = hdop;
    }

    /**
     * It calculates distance between two points in meters
     * @param to Point, to which will calculate
     * @return Distance in meters
     */
    public double distanceTo(CoreCoordinate to) {
        // Utils.distanceBetween fills the array: index 0 is the distance, index 1 the bearing.
        float[] result = new float[3];
        Utils.distanceBetween(_latitude, _longitude, to._latitude,
                to._longitude, result);
        return result[0];
    }

    /**
     * It calculates bearing angle between two points
     * @param to Point, to which will be calculated
     * @return Angle
     */
    public double bearingTo(CoreCoordinate to) {
        float[] result = new float[3];
        Utils.distanceBetween(_latitude, _longitude, to._latitude,
                to._longitude, result);
        return result[1];
    }

    /**
     * It compares current and {@code to} object. True, if equals. Checks only
     * latitudes and longitudes.
     * @param to  Point, to which will be compared
     * @return Result of comparison
     */
    public boolean equalsLatLon(CoreCoordinate to) {
        // Exact double comparison; no tolerance is applied. Throws on a null argument.
        return (to._latitude == _latitude && to._longitude == _longitude);
    }

    /**
     * It checks input point is into range meters
     * @param to To what point must be checked
     * @param range Positive value of range. In meters
     * @return True if the point is within range of this one
     */
    public boolean isInRange(CoreCoordinate to, double range) {
        // A null point is never in range.
        if (to == null) {
            return false;
        }

        return distanceTo(to) <= range;
    }

    @Override
    public String toString() {
        return String.format(
                Locale.US, "[%s (%f; %f; %d) " +
                        "acc=%.2f speed=%.2f sat=%d]", _recvType.getDescription(), _latitude, _longitude, _time, _accuracy,
                _speed, _satellites);
    }

    /**
     * Self-typed builder so subclass builders can chain. It writes fields directly, so time is not
     * truncated, unlike setTimeMills.
     */
    public static class Builder<B extends Builder<B, T>, T extends CoreCoordinate> {

        protected final T _coordinate;

        public Builder() {
            // Unchecked cast; the no-argument form is only correct when T is CoreCoordinate
            // itself.
            _coordinate = (T) new CoreCoordinate();
        }

        public Builder(T coordinate) {
            _coordinate = coordinate;
        }

        public B latitude(double value) {
            _coordinate._latitude = value;
            return (B) this;
        }

        public B longitude(double value) {
            _coordinate._longitude = value;
            return (B) this;
        }

        public B accuracy(double value) {
            _coordinate._accuracy = value;
            return (B) this;
        }

        public B satellites(int value) {
            _coordinate._satellites = value;
            return (B) this;
        }

        public B speed(double value) {
            _coordinate._speed = value;
            // Same stand rule as setSpeed; call stand() after speed() to override it.
            _coordinate._isStand = _coordinate._speed < MAX_STAND_SPEED;
            return (B) this;
        }

        public B time(long value) {
            _coordinate._time = value;
            return (B) this;
        }

        public B recvType(RecvType value) {
            _coordinate._recvType = value;
            return (B) this;
        }

        public B stand(boolean value) {
            _coordinate._isStand = value;
            return (B) this;
        }

        public B hdop(double value) {
            _coordinate._hdop = value;
            return (B) this;
        }

        /**
         * Returns the same instance each time, so further builder calls change already built
         * objects.
         */
        public T build() {
            return _coordinate;
        }
    }
}
