/*
 * Decides whether a window of accelerometer samples shows the device standing still, by comparing
 * how widely the samples spread around their mean with a threshold fixed at construction.
 */
package ru.pelraro.android.optimum.gps.core.filters.common;

import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.Acceleration;

public class AccelerationAnalyzer {
    private double _dispersionCut;

    public AccelerationAnalyzer(double pDispersionCut) {
        _dispersionCut = pDispersionCut;
    }

    /**
     * Fewer than two samples always give false. The spread is each axis's mean absolute deviation,
     * combined as a vector length: for example, X deviations averaging 0.03, Y 0.04 and Z 0 give
     * 0.05, which is still at rest under a cut of 0.1.
     */
    public boolean isStand(LinkedList<Acceleration> buffer) {
        if ( buffer.size()<2 )
            return false;
        double avgX=0,avgY=0,avgZ=0;

        for (Acceleration acc : buffer) {
            avgX+=acc.getX();
            avgY+=acc.getY();
            avgZ+=acc.getZ();
        }

        avgX/=buffer.size();
        avgY/=buffer.size();
        avgZ/=buffer.size();

        double disX=0,disY=0,disZ=0;

        for (Acceleration acc : buffer) {
            disX+=Math.abs(avgX-acc.getX());
            disY+=Math.abs(avgY-acc.getY());
            disZ+=Math.abs(avgZ-acc.getZ());
        }

        disX/=buffer.size();
        disY/=buffer.size();
        disZ/=buffer.size();

        return Math.sqrt(Math.pow(disX,2)+Math.pow(disY,2)+Math.pow(disZ,2))<_dispersionCut;
    }
}
