/*
 * Drops every coordinate while PositionManager.isMockSettingsON reports true for the context kept
 * at construction, so later steps receive null instead of a generated position. The filter keeps
 * no other state, so reset has nothing to clear.
 */
package ru.pelraro.android.optimum.gps.core.filters;

import android.content.Context;

import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.gps.core.PositionManager;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;

/**
 * Ограничение на использование  автоматически созданных координат
 */
class BlockMockingFilter implements ICoordinatesFilter {
    private final static String TAG = BlockMockingFilter.class.getSimpleName();

    private final Context _context;
    
    public BlockMockingFilter(Context context) {
        LoggerGPS.info(TAG, "Mocking restricted");
        _context = context;
    }
    
	/**
	 * Фильтрация данных 
	 * @param newCoordinate координаты
	 */
	@Override
	public Coordinate filter(Coordinate newCoordinate) {
	    // The setting is read again on every call, so changing it takes effect for the next
	    // coordinate without rebuilding the filter.
	    if (PositionManager.isMockSettingsON(_context)) {
	        newCoordinate = null;
	    }
	    return newCoordinate;
	}

	/**
	 * Идентификатор фильтра
	 */
    @Override
    public String getTag() {
        return TAG;
    }

	/**
	 * Нужен ли расчетных данных фильтр
	 * @return
	 */
    @Override
    public boolean useInCheckVisit() {
        return true;
    }

    @Override
    public void reset() {
    }
    
}
