package ru.pelraro.android.optimum.database.persistent;

/**
 * Type-marker для persistent объекта
 */
public interface IPersistent {
	/**
	 * Флаг отображает состояние удаления объекта
	 */
	boolean isDeleted();
}
