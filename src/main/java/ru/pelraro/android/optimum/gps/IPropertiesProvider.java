/*
 * Supplies settings to the GPS code: a Context, the enabled satellite systems and coordinate
 * sources, numeric settings, feature flags and the ICoordinateKeeper used for saving.
 */
package ru.pelraro.android.optimum.gps;

import android.content.Context;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

public interface IPropertiesProvider {
    enum CoordinateSource {
        NMEA, LOCATION, NETWORK;

        /**
         * Exact, case-sensitive match against the constant's name; null gives false.
         */
        public boolean equalsName(String otherName) {
            return (otherName != null) && name().equals(otherName);
        }
    }

    enum NmeaSatelliteType {
        GPS("GP"), GLONASS("GL"), GALILEO("GA"), GNSS("GN");

        private final String _prefix;

        private NmeaSatelliteType(String prefix) {
            _prefix = prefix;
        }

        public String prefix() {
            return _prefix;
        }

        public boolean equalsName(String otherName) {
            return (otherName != null) && name().equals(otherName);
        }

        /**
         * Reverse lookup from a two-letter prefix: "GL" gives GLONASS. An unknown or null prefix
         * returns null.
         */
        public static NmeaSatelliteType getType(String prefix) {
            for (NmeaSatelliteType type : values()) {
                if (type.prefix().equals(prefix)) {
                    return type;
                }
            }
            return null;
        }
    }

    Context getContext();

    EnumSet<NmeaSatelliteType> getNmeaSatelliteTypes();

    EnumSet<CoordinateSource> getCoordinateSources();

    boolean isExperimental();

    boolean isRawEnabled();

    int getCoordinateSavePeriod();

    int getAccuracy();

    boolean isUsingFeatureSectors();

    boolean isBlockMocking();

    ICoordinateKeeper getCoordinateKeeper();

    boolean isLoggingEnabled();
}
