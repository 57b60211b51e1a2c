/*
 * Location check failure. The type says whether the position is too far or which coordinates are
 * missing, and two optional Location objects carry the points involved.
 */
package ru.pelraro.android.optimum.logic.exception;

import android.location.Location;

/**
 * Exception that is thrown if current position is too far from the client
 * (retail outlet) position or coordinates are missing
 */

public class RangeException extends Exception {
    private static final long serialVersionUID = 3974096377580961819L;

    /**
     * NoCoordinatesTT and NoCoordinatesTP name which of the two positions is missing, matching the
     * TT and TP location fields.
     */
    public enum RangeExceptionType {
        TooFar,
        NoCoordinates,
        NoCoordinatesTT,
        NoCoordinatesTP
    }

    private RangeExceptionType _type;
    private Location _locationTT;
    private Location _locationTP;

    /**
     * Type-only form: both locations stay null, so the location getters must be null-checked by
     * callers.
     */
    public RangeException(RangeExceptionType type) {
        this(type, null, null);
        _type = type;
        _locationTT = null;
        _locationTP = null;
    }

    public RangeException(RangeExceptionType type, Location locationTT,
            Location locationTP) {
        this._type = type;
        this._locationTT = locationTT;
        this._locationTP = locationTP;
    }

    public RangeExceptionType getType() {
        return _type;
    }

    public Location getLocationTT() {
        return _locationTT;
    }

    public Location getLocationTP() {
        return _locationTP;
    }
}
