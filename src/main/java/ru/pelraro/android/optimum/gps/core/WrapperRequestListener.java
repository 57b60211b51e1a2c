package ru.pelraro.android.optimum.gps.core;

import java.util.UUID;

/**
 * 
 * Обертка слушателя для записи координат в кеш
 *
 */
public class WrapperRequestListener extends WrapperAbstractListener {
	
	private CacheResults _cache = CacheResults.getInstance();
	private UUID _uuid; 

	/**
	 * Конструктор
	 * 
	 * @param uuid - UUID, которым помечается кеш
	 * @param listener - завернутый слущатель
	 * @param period - периодичность 
	 * @param time - доступное время получения данных
	 */
	public WrapperRequestListener(UUID uuid, PositionManager.ICoordinateListener listener, 
	                              long period, long time)	{
		super(listener, period, time);
		// The wrapped listener is registered in the shared cache under the same uuid used for the
		// later cache writes.
		_cache.addListener(uuid, listener);
		_uuid = uuid;
	}

	/**
	 * Обработчик события таймаута
	 */
	@Override
	protected void onTimeout() {
		// A timeout is recorded in the cache for this uuid instead of being sent straight to the
		// listener.
		_cache.addTimoutToCache(_uuid);
	}

	/**
	 * Обработчик события поступления данных
	 * @param coord - координаты 
	 * @return TRUE - координаты записаны в кеш
	 */
	@Override
	protected boolean onUpdate(Coordinate coord) {
		return _cache.addToCache(_uuid, coord);
	}

}
