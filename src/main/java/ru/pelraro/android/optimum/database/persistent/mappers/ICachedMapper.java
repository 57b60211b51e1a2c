package ru.pelraro.android.optimum.database.persistent.mappers;

/**
 * Объекты, сохраняющие часть информации, 
 * реализуют интерфейс очистки кеша.
 */
public interface ICachedMapper {
	/**
	 * Очистка накопленных значений
	 */
	void clearCache();
}
