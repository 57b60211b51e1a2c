/*
 * One stage of a coordinate chain: filter returns the point, possibly altered, or null to reject
 * it.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;

public interface IFilter<T extends CoreCoordinate> {

    public T filter(T coordinate);

    public String getName();

    public void reset();

    public boolean usedInConfirmingVisit();
}
