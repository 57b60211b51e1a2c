/*
 * Saves incoming coordinates through an ICoordinateKeeper. onUpdate fetches the previous fix, and
 * updatePrevValues fills in the time and distance since it. The result decides between appending a
 * new record and rewriting the last one.
 */
package ru.pelraro.android.optimum.gps.saver;

import java.util.Calendar;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.gps.core.Utils;

public class CoordinateSaverListener implements ICoordinateListener {

	private ICoordinateKeeper _keeper;

	public CoordinateSaverListener(ICoordinateKeeper keeper) {
		_keeper = keeper;
	}

	@Override
	public boolean onUpdate(Coordinate crd) {

		if (crd != null) {

			Coordinate prev = _keeper.getPreviousCoordinate(crd);

			// Without an earlier fix the coordinate starts with zero time and distance.
			if (prev == null) {
				crd.setPrevDistance(0.0d);
				crd.setPrevTimeMillis(0l);
				_keeper.writeCoordinate(crd);
			} else {

				boolean isSameWithPrev = updatePrevValues(crd, prev);

				// At the same spot as a standing previous fix, the stored last record is replaced,
				// not appended.
				if (isSameWithPrev) {
					_keeper.updateLastCoordinate(crd);
				} else {
					// Запишем новую координату
					_keeper.writeCoordinate(crd);
				}
			}
		}
		return false;
	}

	@Override
	public void onTimeout() {
	}

	public static boolean updatePrevValues(Coordinate current, Coordinate previous) {

		long prevTime = 0l;
		double prevDistance = 0.0d;

		boolean areSame = false;

		if (previous != null ) {

			if (isSameDay(previous.getTimeMills(), current.getTimeMills())) {

				prevTime = current.getTimeMills() - previous.getTimeMills();

				// Example: the previous fix is standing, was taken 60000 ms ago and already holds
				// 60000 ms. A current fix at the same spot gets 120000 ms and keeps the previous
				// distance.
				if (Utils.isSameLatLong(current, previous)
					&& previous.isStand()) {
					prevTime += previous.getPrevTimeMillis();
					prevDistance = previous.getPrevDistance();
					areSame = true;
				} else {
					prevDistance = previous.distanceTo(current);
				}
			}
		}

		current.setPrevTimeMillis(prevTime);
		current.setPrevDistance(prevDistance);

		return areSame;
	}

	/**
	 * Compares year and day of year in the default time zone; on different days updatePrevValues
	 * leaves both values zero.
	 */
	private static boolean isSameDay(long longDate, long longDateOther) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal1.setTimeInMillis(longDate);
		cal2.setTimeInMillis(longDateOther);

		boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean sameDay = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

		return (sameYear && sameDay);
	}
}
