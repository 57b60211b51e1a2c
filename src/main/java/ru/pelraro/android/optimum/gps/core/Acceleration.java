/*
 * Holds one timestamped three-axis acceleration sample whose values are fixed at construction.
 * getModule gives the vector length, so (3, 4, 0) yields 5. equalsXYZ compares only the three
 * components and ignores the time.
 */
package ru.pelraro.android.optimum.gps.core;

import java.util.Locale;

public class Acceleration {

    private long _time;

    private double _x;

    private double _y;

    private double _z;

    public Acceleration(long time, double x, double y, double z) {
        _time = time;
        _x = x;
        _y = y;
        _z = z;
    }

    public long getTime() {
        return _time;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getZ() {
        return _z;
    }

    public double getModule() {
        return Math.sqrt(_x * _x + _y * _y + _z * _z);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "time = %d (x, y, z) = (%f, %f, %f)",
                _time, _x, _y, _z);
    }

    /**
     * Uses Double.compare, so NaN matches NaN while 0.0 and -0.0 count as different; a null
     * argument gives false.
     */
    public boolean equalsXYZ(Acceleration acc) {
        if (this == acc) {
            return true;
        }

        if (acc == null) {
            return false;
        }

        if (Double.compare(acc._x, _x) != 0) {
            return false;
        }

        if (Double.compare(acc._y, _y) != 0) {
            return false;
        }

        if (Double.compare(acc._z, _z) != 0) {
            return false;
        }

        return true;
    }
}
