package ru.pelraro.android.optimum.gps;

import ru.pelraro.android.optimum.logic.LicenseBundle;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Входные данные для класса GPSLocator.
 * - период фиксации координат (в секундах);
 * - таймаут (время жизни) "промахнувшихся" с фиксацией точек (в секундах).
 */
final class GPSParams {

	/** Минимальный период фиксации координат GPS (в секундах). */
	private static final int MIN_GPS_PERIOD = 30;
	
	/**
	 * GPS stays disabled without the monitoring licence, whatever the period is.
	 */
	private boolean gpsLicenseAvailable = false;
	
	/** Период фиксации координат GPS (в секундах) */
	private int period = 0;
	
	/** Таймаут очереди отложенной фиксации координат (в секундах) */
	private int timeout = 0;
	
	public GPSParams() {
		LicenseBundle lb = new LicenseBundle(Options.get("Licence Type").getText());
		
		gpsLicenseAvailable = lb.isMonitoring();
		
		// Период фиксации координат
		period = Persons.getAgentAttributeInteger(Attributes.ID.OFID_USE_GPS);
		// Only the last four decimal digits of the attribute count as the period.
		period %= 10000;
		
		// Минимальный период фиксации координат
		if (period > 0 && period < MIN_GPS_PERIOD) {
			period = MIN_GPS_PERIOD;
		}

		// Таймаут очереди проставленных посетов
		timeout = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_GPS_TIMEOUT);
		
		// Отрицательные таймауты используем как нулевые
		if (timeout < 0) {
			timeout = 0;
		}
		
		// Таймаут не должен быть меньше периода фиксации, иначе координаты возьмутся только после таймаута
		if (timeout < period) {
			timeout = period;
		}
	}
	
	/**
	 * Проверка используемости (активности) GPS. Обязательное условие: период
	 * фиксации координат GPS должен быть указан.
	 * 
	 * @return true - если фиксация координат GPS используется
	 */
	public boolean isGPSUsed() {
		return (period > 0) && gpsLicenseAvailable;
	}
	
	/**
	 * Период фиксации координат в секундах.
	 * 
	 * @return Период фиксации координат
	 */
	public int getGPSPeriod() {
		// Negative stored periods are reported as 0.
		return period < 0 ? 0 : period;
	}
	
	/**
	 * Получить таймаут очереди отложенной фиксации координат
	 * 
	 * @return Таймаут в секундах
	 */
	public int getGPSTimeout() {
		return timeout;
	}
}
