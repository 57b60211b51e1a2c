package ru.pelraro.android.optimum.gps.core;

/**
 * 
 * Абстрактекный слушатель с обертки для ограничения периода и времени 
 * получения данных
 *
 */
abstract class WrapperAbstractListener {
	private PositionManager.ICoordinateListener _listener;
	private long _period;
	private long _expiredTime; 

	private long _lastExecute;
	private Coordinate _lastKnown;
	
	private final static double PERIOD_PRECISION = 0.95;
	
	/**
	 * Конструктор
	 * 
	 * @param listener завернутый листенер
	 * @param period - период
	 * @param time - время 
	 */
	public WrapperAbstractListener(PositionManager.ICoordinateListener listener, 
	                               long period, long time) {
		_listener = listener;
		_lastExecute = now();
		_period = period;
		// A time of 0 or less means no expiry, since isTimeout only fires for a positive
		// _expiredTime.
		_expiredTime = (time > 0 ? now() + time : 0); 
	}

	/**
	 * Обработчик событии поступления данных
	 * @param coord - координаты 
	 * @return TRUE - получены последние данные, FALSE - можно продолжать ждать
	 */
	public boolean onCoordinateReceive(Coordinate coord) {
		if (coord != null)
			setLastKnownCoordinate(coord);
		
		boolean response = false;
		
		// Timeout is checked first, so once expired the wrapper reports true on every call and
		// onUpdate is never reached again.
		if (isTimeout()) {
			onTimeout();
			response = true;
		} else if (isInPeriod()) {
			// coord may be null here; subclasses fall back to the last known coordinate.
			response = onUpdate(coord);
			updateLastExecuteTime();
		}
		
		return response;
	}
	
	/**
	 * Прошел ли период с момента последнего выполнения (или период не задан)
	 * @return
	 */
	final protected boolean isInPeriod() {
		// The period is shortened by PERIOD_PRECISION, so with a 10000 ms period a delivery after
		// 9500 ms already counts; updates arriving slightly early are not skipped. A period of 0
		// lets every delivery through.
		return _period == 0 || _lastExecute + _period * PERIOD_PRECISION < now(); 
	} 

	/**
	 * Время получения данных прошло?
	 * @return
	 */
	final protected boolean isTimeout() {
		return _expiredTime > 0 && _expiredTime < now();
	} 

	/**
	 * Сохранить последние полученные координаты
	 * @param coord
	 */
	protected final void setLastKnownCoordinate(Coordinate coord) { 
		_lastKnown = coord;
	}

	/**
	 * Получить последние полученные даные. Если они небыли получены, то NULL
	 * @return
	 */
	protected final Coordinate getLastKnownCoordinate() { 
		return _lastKnown;
	}

	/**
	 * Обновить время последнего успешного выполнения 
	 */
	final protected void updateLastExecuteTime() {
		_lastExecute = now();
		// Clearing the stored coordinate after each delivery keeps a later null delivery from
		// resending the same point.
		setLastKnownCoordinate(null);
	}

	/**
	 * Получить завернутый слушатель
	 * @return
	 */
	final protected PositionManager.ICoordinateListener getListener() {
		return _listener;
	}				
	
	/**
	 * Текущее время
	 * @return
	 */
	private long now() { 
		return System.currentTimeMillis();
	}

	/**
	 * Обработчик события таймаута в ожидании новых координат
	 */
	protected abstract void onTimeout();

	/**
	 * Обработчик события получения даных
	 * @param coord - полученные данные
	 * @return TRUE - данныев приняты, FALSE - завернутый листенер не сохранил их
	 */
	protected abstract boolean onUpdate(Coordinate coord);
}
