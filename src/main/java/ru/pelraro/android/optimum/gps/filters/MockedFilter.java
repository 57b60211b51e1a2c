/*
 * Coordinate filter that drops fixes flagged as mocked and passes all others unchanged; it keeps
 * no state, so reset is empty.
 */
package ru.pelraro.android.optimum.gps.filters;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.core.filters.IFilter;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

class MockedFilter implements IFilter<Coordinate> {

    private static final String TAG = MockedFilter.class.getSimpleName();

    MockedFilter() {
        // Logged once per instance, that is, each time a chain is built with mock restriction on.
        LoggerGPS.info(TAG, "Mocking restricted");
    }

    @Override
    public Coordinate filter(Coordinate item) {
        // The item must not be null, since isMocked is called on it directly.
        return item.isMocked() ? null : item;
    }

    @Override
    public boolean usedInConfirmingVisit() {
        return true;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void reset() {

    }

}
