package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

/**
 * The filter for incorrect coordinates (based on the speed).
 */
class SpeedFilter implements IFilter {

	private static final String TAG = SpeedFilter.class.getSimpleName();
	/**
	 * The maximum allowable time (intervals between updates, in milliseconds).
	 */
	private final static long MAX_TIME = 60 * 60 * 1000;	// 60 min
	/**
	 * The maximum possible speed (in meters per second).
	 */
	private final static double MAX_SPEED = 40;		// ~150 km/h
	/**
	 * Last coordinate received.
	 */
	private CoreCoordinate _prevCoordinate;
	
	/**
	 * Initializes a new instance of the SpeedFilter class.
	 * @param coordinate Initial coordinate.
	 */
	SpeedFilter(CoreCoordinate coordinate) {
		_prevCoordinate = coordinate;
		LoggerGPSCore.info(TAG, 
				"Max speed - %.2f m/s. Max time - %d minutes.",
				MAX_SPEED, MAX_TIME / 60 / 1000);
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.gps.core.filters.IFilter#filter(ru.pelraro.android.optimum.gps.core.CoreCoordinate)
	 */
	@Override
	public CoreCoordinate filter(CoreCoordinate coordinate) {
		// Checking the chronology
		if (_prevCoordinate != null)
			if (_prevCoordinate.getTimeMills() > coordinate.getTimeMills())
				// If the time is earlier than the previous one, resetting the structures.
				reset();
		
		// A reported speed above 40 m/s rejects the point outright, even with no previous
		// coordinate to compare against.
		if (coordinate.getSpeed() > MAX_SPEED)	// Incorrect coordinate.
			coordinate = null;
		else
		if (_prevCoordinate != null) {
			// Elapsed time since the last accepted coordinate; the chronology check above keeps it
			// non-negative, so zero means a duplicate timestamp.
			long time = coordinate.getTimeMills() - _prevCoordinate.getTimeMills();
			if (time <= 0 || time >= MAX_TIME)	// Significantly inaccurate time, not considering the speed.
				;
			else {
				// Despite its name this holds the distance in meters; the next line turns it into
				// m/s using the millisecond gap.
				double metersPerMillis = coordinate.distanceTo(_prevCoordinate);
				// Example: 500 m over 10000 ms gives 500 * 1000 / 10000 = 50 m/s, above MAX_SPEED,
				// so the point is dropped.
				double speedMs = metersPerMillis * 1000 / time;
				if (speedMs >= MAX_SPEED)
					coordinate = null;
			}
		}

		// Rejected points never become the reference, so the next point is measured against the
		// last accepted one.
		if (coordinate != null)
			_prevCoordinate = coordinate;
		
		return coordinate;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.gps.core.filters.IFilter#getName()
	 */
	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public boolean usedInConfirmingVisit() {
		return true;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.gps.core.filters.IFilter#reset()
	 */
	@Override
	public void reset() {
		_prevCoordinate = null;
	}
}
