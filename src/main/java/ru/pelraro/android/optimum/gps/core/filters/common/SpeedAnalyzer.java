/*
 * Decides whether a window of GPS fixes shows the device standing still. It fits a least-squares
 * line through latitude and longitude against time and compares the resulting speed with a
 * threshold. The slopes come out in degrees per second and are turned into meters per second with
 * cosine series for the length of one degree, evaluated at the latitude of the newest fix.
 */
package ru.pelraro.android.optimum.gps.core.filters.common;

import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

public class SpeedAnalyzer {
    /**
     * Coefficients of the cosine series used by calcOneDegreeOfLatitudeInMeters, applied to
     * cos(2φ), cos(4φ) and cos(6φ) after the constant term.
     */
    private static final double METERS_IN_LAT1 = 111132.92;
    private static final double METERS_IN_LAT2 = -559.82;
    private static final double METERS_IN_LAT3 = 1.175;
    private static final double METERS_IN_LAT4 = -0.0023;



    /**
     * Coefficients applied to cos(φ), cos(3φ) and cos(5φ) in calcOneDegreeOfLongitudeInMeters; at
     * the equator they sum to about 111319 m.
     */
    private static final double METERS_IN_LONG1 = 111412.84;
    private static final double METERS_IN_LONG2 = -93.5;
    private static final double METERS_IN_LONG3 = 0.118;


    private double _speedCut;

    public SpeedAnalyzer(double pSpeedCut) {
        _speedCut = pSpeedCut;
    }

    //true, если оценённая скорость (м/с) ниже порога
    public boolean isStand(LinkedList<CoreCoordinate> buffer) {
        // If every fix shares the same timestamp, a becomes zero, the slopes become NaN and the
        // final comparison returns false.
        if (buffer.size() < 2)
            return false;

        double sumT = 0, sumTSpace = 0;
        double latSum = 0, latTSum = 0;
        double longSum = 0, longSpaceSum = 0;


        for (CoreCoordinate gpsCoord : buffer) {
            latSum+=gpsCoord.getLatitude();
            longSum+=gpsCoord.getLongitude();
            // Times are seconds measured from the first fix in the buffer, so the first fix always
            // has t = 0.
            double t = (gpsCoord.getTimeMills()-buffer.getFirst().getTimeMills())/1000.0;
            sumTSpace+=Math.pow(t,2);
            latTSum+=gpsCoord.getLatitude()*t;
            longSpaceSum+=gpsCoord.getLongitude()*t;
            sumT += t;
        }
        double size = buffer.size();
        // Slope = (Σy·Σt − n·Σy·t) / ((Σt)² − n·Σt²). For example, two fixes at t = 0 and t = 10
        // whose latitude rises by 0.0001 give a = 100 − 200 = −100 and a numerator of −0.001, so
        // the slope is 0.00001 degrees per second, roughly 1.1 m/s.
        double a = (sumT * sumT - sumTSpace * size);
        double latA = (latSum * sumT - latTSum * size)/a;
        double longA = (longSum * sumT - longSpaceSum * size)/a;

        // Both axes are scaled at the newest fix's latitude, because the length of a degree of
        // longitude shrinks with latitude.
        latA *= calcOneDegreeOfLatitudeInMeters(buffer.getLast().getLatitude());
        longA *= calcOneDegreeOfLongitudeInMeters(buffer.getLast().getLatitude());
        // The speed is the length of the combined north and east velocity vector, checked against
        // _speedCut.
        return Math.sqrt(Math.pow(latA, 2) + Math.pow(longA, 2)) < _speedCut;
    }
    /**
     * @param latitude
     *            Широта.
     * @return Величина одного градуса широты в метрах.
     */
    private static double calcOneDegreeOfLatitudeInMeters(double latitude) {
        latitude = Math.toRadians(latitude);
        return METERS_IN_LAT1 +
                METERS_IN_LAT2*Math.cos(2*latitude) +
                METERS_IN_LAT3*Math.cos(4*latitude) +
                METERS_IN_LAT4*Math.cos(6*latitude);

    }

    /**
     * @param latitude
     *            Широта.
     * @return Величина одного градуса долготы в метрах.
     */
    private static double calcOneDegreeOfLongitudeInMeters(double latitude) {
        latitude = Math.toRadians(latitude);
        return METERS_IN_LONG1 * Math.cos(latitude) +
                METERS_IN_LONG2 * Math.cos(3 * latitude) +
                METERS_IN_LONG3 * Math.cos(5 * latitude);
    }
}
