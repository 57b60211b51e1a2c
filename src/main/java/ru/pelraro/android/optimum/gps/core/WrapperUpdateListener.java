package ru.pelraro.android.optimum.gps.core;

/*
 *  Обертка для слушателя постоянного обновления 
 */
public class WrapperUpdateListener extends WrapperAbstractListener {
	
	/**
	 * Конструктор
	 * 
	 * @param listener - завернутый слущатель
	 * @param period - периодичность 
	 * @param time - доступное время получения данных
	 */
	public WrapperUpdateListener(PositionManager.ICoordinateListener listener,
				long period, long time) {
		super(listener, period, time);
	}

	/**
	 * Обработчик события таймаута
	 */
	@Override
	protected void onTimeout() {
		getListener().onTimeout();				
	}

	/**
	 * Обработчик события поступления данных
	 * @param coord - координаты 
	 * @return TRUE - данные обработаны листенером
	 */
	@Override
	protected boolean onUpdate(Coordinate coord) {
		// A null delivery passes the last known coordinate, which may itself be null if nothing
		// arrived since the last update.
		return getListener().onUpdate(coord != null ? coord : getLastKnownCoordinate());
	}

}
