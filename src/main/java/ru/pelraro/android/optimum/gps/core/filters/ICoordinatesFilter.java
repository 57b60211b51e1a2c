/*
 * Filters return the coordinate to keep or null to drop it; reset clears any state a filter keeps.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.Coordinate;

/**
 * 
 * Интерфейс для фильтра потока от сенсоров
 *
 */
interface ICoordinatesFilter {
    public Coordinate filter(Coordinate coordinate);
    
    public String getTag();
    
    public boolean useInCheckVisit();
    
    public void reset();
}
