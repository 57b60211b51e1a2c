/*
 * Contract for queuing a point id for delayed fixing or writing it immediately.
 */
package ru.pelraro.android.optimum.gps;

public interface IGPSCoordsWriter {
	void writeGPSCoordsForFID(int fid);
	boolean forceWriteGPSCoordsForFID(int fid);
}
