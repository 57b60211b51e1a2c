/*
 * Combines pairs of NMEA sentences into complete coordinates. A GGA sentence with a usable fix
 * yields a position, which is held under its talker prefix. A later VTG sentence from the same
 * talker removes that position, adds the speed and passes it to the listener. A GGA with no
 * following VTG is never sent on, and the next GGA from that talker replaces it. Every access to
 * the pending map takes its lock, so parse may be called from more than one thread.
 */
package ru.pelraro.android.optimum.gps.core;

import java.util.HashMap;

import ru.pelraro.android.optimum.gps.log.LoggerGPS;

/**
 * There is a cache that combines {@code Coordinate} from different Nmea strings. 
 *
 */
class NmeaCache {
    
    /**
     * Field indexes count the sentence name as index 0. SPEED and SATELLITES are both 7 because
     * they index different sentences: the km/h speed in VTG and the satellite count in GGA.
     */
    private static final int SPEED = 7;
    private static final int SATELLITES = 7;
    private static final int HDOP = 8;
    private static final int FIX_QUALITY = 6;
    private static final int LONGITUDE_PART = 5;
    private static final int LATITUDE_PART = 3;
    private static final int LONGITUDE = 4;
    private static final int LATITUDE = 2;
    private final static String GGA = "GGA";
    private final static String VTG = "VTG";
    private static final String TAG = NmeaCache.class.getSimpleName();
    /**
     * Pending GGA coordinates keyed by the two-letter talker prefix, with at most one per prefix.
     */
    private HashMap<String, Coordinate> _gappy;
    private INmeaCacheListener _listener;

    /**
     * @param listener
     */
    public NmeaCache(INmeaCacheListener listener) {
        this._listener = listener;
        this._gappy = new HashMap<String, Coordinate>();
    }

    /**
     * Parse particular part of Nmea string and will filled full {@link Coordinate}
     * @param nmea
     */
    public void parse(long timems, String nmea) {
        // The two checks are independent, so a sentence containing both substrings runs through
        // both paths.
        if (nmea.contains(GGA)) {
            parseCoordinate(timems, nmea);
        }
        if (nmea.contains(VTG)) {
            addSpeedToCoordinate(timems, nmea);
        }
    }

    private void parseCoordinate(long timems, String nmea) {
        String[] params = nmea.split(",");

        // An empty or unparsable quality stays 0, and that discards the sentence below.
        String qualityStr = params[FIX_QUALITY];
        int quality = 0;
        if (qualityStr.length() > 0) {
            try {
                quality = Integer.parseInt(qualityStr);
            } catch (NumberFormatException e) {
                LoggerGPS.error(TAG, "Couldn't parse quality in nmea: %s", nmea);
            }
        }
        // Only NMEA fix quality 1 (GPS) or 2 (differential GPS) is accepted; 0 (no fix) and every
        // other value drop the sentence.
        if (quality == 1 || quality == 2) {
            Double latitude = convertCoordinates(params[LATITUDE]);
            if (latitude != null) {
                // Southern latitudes become negative, and western longitudes likewise below.
                latitude *= (params[LATITUDE_PART].equalsIgnoreCase("S") ? -1 : 1);
            }

            Double longitude = convertCoordinates(params[LONGITUDE]);
            if (longitude != null) {
                longitude *= (params[LONGITUDE_PART].equalsIgnoreCase("W") ? -1 : 1);
            }

            String satellitesStr = params[SATELLITES];
            int satellites = 0;
            if (satellitesStr.length() > 0) {
                try {
                    satellites = Integer.parseInt(satellitesStr);
                } catch (NumberFormatException e) {
                    LoggerGPS.error(TAG, "Couldn't parse satellites in nmea: %s", nmea);
                }
            }

            String hdopStr = params[HDOP];
            // -1 marks a missing or bad HDOP, and a sentence carrying it is not cached.
            double hdop = -1;
            if (hdopStr.length() > 0) {
                try {
                    hdop = Double.parseDouble(hdopStr);
                } catch (NumberFormatException e) {
                    LoggerGPS.error(TAG, "Couldn't parse hdop in nmea: %s", nmea);
                }
            }

            if (latitude != null && longitude != null && hdop != -1) {
                String prefix = prefix(nmea);
                // Speed starts at 0 here and is filled in when the matching VTG arrives.
                Coordinate coord = new Coordinate(latitude, longitude, hdop, satellites, 0, timems,
                        Coordinate.CoordsType.TYPE_NMEA, prefix);

                addToGappyCache(prefix, coord);
            }
        }
    }

    private void addSpeedToCoordinate(long timems, String nmea) {
        String[] params = nmea.split(",");

        // -1 marks an empty speed field, so nothing is taken from the cache.
        double speed = -1;
        String speedStr = params[SPEED];
        if (speedStr.length() > 0) {
            speed = Double.parseDouble(speedStr);
        }

        if (speed >= 0) {
            // km/h to m/s
            speed *= 1000.0 / 3600.0;

            // Popping removes the entry, so one GGA pairs with at most one VTG.
            Coordinate coord = popGappyCoordinate(prefix(nmea));
            if (coord != null) {
                coord.setSpeed(speed);
                // The coordinate's time is replaced with the VTG arrival time.
                coord.setTimeMills(timems);
                _listener.onCoordinateParsed(coord);
            }
        }
    }

    private Coordinate popGappyCoordinate(String prefix) {
        Coordinate coord = null;
        synchronized (_gappy) {
            coord = _gappy.get(prefix);
            _gappy.remove(prefix);
        }
        return coord;
    }

    private void addToGappyCache(String prefix, Coordinate coord) {
        synchronized (_gappy) {
            _gappy.put(prefix, coord);
        }
    }

    /**
     * Converts NMEA ddmm.mmmm to decimal degrees. For example, 4807.038 gives floor(48.07038) = 48
     * degrees and 7.038 / 60 = 0.1173, so the result is 48.1173. Empty or non-numeric input
     * returns null.
     */
    private Double convertCoordinates(String s) {
        Double d = null;
        try {
            double coord = Double.parseDouble(s);

            double degrees = Math.floor(coord / 100);
            double minutes = (coord - degrees * 100) / 60;
            d = degrees + minutes;

        } catch (Exception e) {
        }

        return d;
    }

    /**
     * Takes characters 1 and 2, so "$GPGGA" and "$GPVTG" both give "GP" and share one cache key.
     */
    private String prefix(String nmea) {
        return nmea.substring(1, 3);
    }

    public interface INmeaCacheListener {
        public abstract void onCoordinateParsed(Coordinate coord);
    }
}
