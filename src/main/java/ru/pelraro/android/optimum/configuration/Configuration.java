package ru.pelraro.android.optimum.configuration;

/**
 * Набор базовых настроек, о которых глобально знает всё приложение. Очень
 * небольшое количество, в основном, только отладочные.
 * 
 */
public class Configuration {
	/**
	 * Отладочные сообщения.
	 */
	public static final Boolean DEBUG = false;
}
