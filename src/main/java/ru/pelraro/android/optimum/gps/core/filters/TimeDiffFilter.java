/*
 * Thins coordinates by time. A coordinate is dropped if it comes less than PERIOD after the last
 * accepted one, or if it is NMEA and a location fix came less than PERIOD_LOCATION ago. While the
 * shared Filtration reports a stand, a dropped network fix is held back. If a non-network fix then
 * arrives within PERIOD_MISSED_NETWORK, the held fix is returned in its place, carrying that fix's
 * time.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.CoreCoordinate;
import ru.pelraro.android.optimum.gps.core.log.LoggerGPSCore;

class TimeDiffFilter implements IFilter {
	
	private static final String TAG = TimeDiffFilter.class.getSimpleName();
	private static final long PERIOD = 1 * 1000;		// ms
	private static final long PERIOD_LOCATION = 2 * 1000; 
	
	private static final long PERIOD_MISSED_NETWORK = 5 * 1000;
	
	private Filtration _filtration;
	private CoreCoordinate _prevCoordinate;
	private CoreCoordinate _missedNetworkCoordinate;
	
	private long _lastLocationCoordinateTime;

	TimeDiffFilter(CoreCoordinate coordinate, Filtration filtration) {
		_prevCoordinate = coordinate;
		_filtration = filtration;
		
		LoggerGPSCore.info(TAG, 
				"Time period - %s s, location period - %s s, period missed network - %s s", 
				PERIOD / 1000, PERIOD_LOCATION / 1000, PERIOD_MISSED_NETWORK / 1000);
	}

	@Override
	public CoreCoordinate filter(CoreCoordinate coordinate) {
		// Checking the chronology.
		if (_prevCoordinate != null)
			if (_prevCoordinate.getTimeMills() > coordinate.getTimeMills())
				// If the time is earlier than the previous one, resetting the structures.
				reset();
		
		// This is recorded before the drop checks, so even a location fix that is itself dropped
		// holds back NMEA fixes for the next PERIOD_LOCATION.
		if (coordinate.isLocation())
			_lastLocationCoordinateTime = coordinate.getTimeMills();
		
		if (_prevCoordinate != null && coordinate.getTimeMills() - _prevCoordinate.getTimeMills() < PERIOD) {
			if (_filtration.isStand() && coordinate.isNetwork())
				_missedNetworkCoordinate = coordinate;
			coordinate = null;
		}
		else
		if (coordinate.isNmea() && coordinate.getTimeMills() - _lastLocationCoordinateTime < PERIOD_LOCATION)
			coordinate = null;
		else
		if (_filtration.isStand() && !coordinate.isNetwork() && _missedNetworkCoordinate != null && 
				coordinate.getTimeMills() - _missedNetworkCoordinate.getTimeMills() < PERIOD_MISSED_NETWORK) {
			long time = coordinate.getTimeMills();
			coordinate = new CoreCoordinate(_missedNetworkCoordinate);
			coordinate.setTimeMills(time);
			_missedNetworkCoordinate = null;
		}
		
		if (coordinate != null)
			_prevCoordinate = coordinate;

		return coordinate;
	}

	@Override
	public String getName() {
		return TAG;
	}

	@Override
	public boolean usedInConfirmingVisit() {
		return true;
	}
	
	@Override
	public void reset() {
		// The held network fix survives reset.
		_prevCoordinate = null;
		_lastLocationCoordinateTime = 0;
	}
}
