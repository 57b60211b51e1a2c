/*
 * Immutable pairing of a point id with a latitude and longitude, kept as doubles without range
 * checks.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

/**
 * A point of a route to optimize: the client's id (-1 for the agent's own position) and its
 * coordinates.
 */
public class LocationPoint {
    private final int _id;
    private final double _latitude;
    private final double _longitude;

    public LocationPoint(int id, double latitude, double longitude) {
        _id = id;
        _latitude = latitude;
        _longitude = longitude;
    }

    public int getId() {
        return _id;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }
}
