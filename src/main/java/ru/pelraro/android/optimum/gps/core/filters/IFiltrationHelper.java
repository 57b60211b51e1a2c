package ru.pelraro.android.optimum.gps.core.filters;

import java.util.LinkedList;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

/**
 * Persists the queue of filtered coordinates between runs.
 */
public interface IFiltrationHelper {

    /**
     * Loads queue of filtered coordinates
     */
    public void loadCoordinatesCache(LinkedList<CoreCoordinate> gpsQueue);

    /**
     * Save queue of filtered coordinates
     */
    public void saveCoordinatesCache(LinkedList<CoreCoordinate> gpsQueue);
}
