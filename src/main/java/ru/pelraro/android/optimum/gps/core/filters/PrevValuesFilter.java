/*
 * Adds to each coordinate the time and distance since the previous one, keeping the last passed
 * coordinate between calls. filter clears that state when time goes backwards, then calls the
 * static updatePrevValues. No coordinate is dropped.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

/**
 *  Расчет данных о предыдущих координатах 
 *
 */
public class PrevValuesFilter implements ICoordinatesFilter {
	private final static String TAG = PrevValuesFilter.class.getSimpleName();
	
	private Coordinate _prevCoordinate;
	
	/**
	 * Конструктор
	 * 
	 * @param prevCoordinate предыдущие координаты.
	 */
	public PrevValuesFilter(Coordinate prevCoordinate) {
		LoggerGPS.info(TAG, "Calculating: prevTime, prevDistance.");
		_prevCoordinate = prevCoordinate;
	}
	
	/**
	 * Расчет предыдущих данных относительно переданных координат 
	 * @param newCoordinate текущие координаты
	 * @param prevCoordinate  предыдущие координаты
	 */
	static public void updatePrevValues(Coordinate newCoordinate, Coordinate prevCoordinate) {
		// Both values stay zero when there is no previous coordinate or when Utils.isSameDay says
		// the two fall on different days.
		long prevTime = 0;
		double prevDistance = 0.0;
		
		if (prevCoordinate != null) {
			boolean isSameDay = Utils.isSameDay(prevCoordinate.getTimeMills(), newCoordinate.getTimeMills());
			
			if (isSameDay) {
				prevTime = newCoordinate.getTimeMills() - prevCoordinate.getTimeMills();
				
				// For an extended coordinate the values accumulate. For example, previous at 10000
				// ms with prevTime 3000 and new at 12000 gives 2000 + 3000 = 5000, and the
				// distance is carried over rather than measured.
				if (newCoordinate.isExtend()) {
				
					prevTime += prevCoordinate.getPrevTimeMillis();
					prevDistance = prevCoordinate.getPrevDistance();
					
				} else {
					prevDistance = prevCoordinate.distanceTo(newCoordinate); 
				}
			}
		}
		
		newCoordinate.setPrevTimeMillis(prevTime);
		newCoordinate.setPrevDistance(prevDistance);
	}
	
	/**
	 * Обновление данных о предыдущих координатах
	 * @param newCoordinate текущие координаты
	 */
	public Coordinate filter(Coordinate newCoordinate) {
		// An older timestamp clears the state, so this coordinate is handled like a first one and
		// gets zero values.
		if (_prevCoordinate != null && _prevCoordinate.getTimeMills() > newCoordinate.getTimeMills()) {
			reset();
		}
		
	    updatePrevValues(newCoordinate, _prevCoordinate);
	    
		if (newCoordinate != null) {
			_prevCoordinate = newCoordinate;
		}
		
		return newCoordinate;
	}
	
	@Override
	public String getTag() {
	    return TAG;
	}

    @Override
    public boolean useInCheckVisit() {
        return true;
    }

    @Override
    public void reset() {
        _prevCoordinate = null;
    }

}
