package ru.pelraro.android.optimum.gps.core;

import android.content.Context;

import java.util.EnumSet;

import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

public interface IPropertiesProvider {

    /**
     * Satellite systems, each matched by the two-letter talker prefix that begins an NMEA
     * sentence.
     */
    enum NmeaSatelliteType {
        GPS     ("GPS",     "GP"),
        GLONASS ("GLONASS", "GL"),
        GALILEO ("GALILEO", "GA"),
        GNSS    ("GNSS",    "GN");

        private final String _prefix;
        private final String _name;

        NmeaSatelliteType(String name, String prefix) {
            this._name = name;
            this._prefix = prefix;
        }

        public String prefix() {
            return _prefix;
        }

        /**
         * Check a satellite type's name
         * @param name      target name
         * @return          true, if names are equal
         *                  false, otherwise
         */
        public boolean equalsName(String name) {
            return (name != null) && _name.equals(name);
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Retrieve a satellite type by a prefix
         * @param prefix    satellite type prefix
         * @return          corresponding satellite type
         *                  null, if prefix is unknown
         */
        public static NmeaSatelliteType getType(String prefix) {
            for (NmeaSatelliteType type : NmeaSatelliteType.values())
            {
                if(type.prefix().equals(prefix))
                    return type;
            }
            return null;
        }
    }

    /**
     * Sources a coordinate may come from; settings select a subset through getCoordinateSources.
     */
    enum CooridnateSource {
        NMEA     ("NMEA"),
        LOCATION ("LOCATION"),
        NETWORK  ("NETWORK");

        private final String _name;

        CooridnateSource(String sourceName) {
            this._name = sourceName;
        }

        /**
         * Check a source name
         * @param name      target name
         * @return          true, if names are equal
         *                  false, otherwise
         */
        public boolean equalsName(String name) {
            return (name != null) && _name.equals(name);
        }

        @Override
        public String toString() {
            return _name;
        }
    }
    
    /**
     * Settings and collaborators the GPS core reads while running.
     */
    public Context getContext();

    public boolean isBlockMocking();

    public boolean isLoggingEnabled();

    public boolean isRawEnabled();

    public int getAccuracy();

    public EnumSet<NmeaSatelliteType> getNmeaSatelliteTypes();

    public EnumSet<CooridnateSource> getCoordinateSources();

    public int getCoordinateSavePeriod();

    public ICoordinateKeeper getCoordinateKeeper();
}
