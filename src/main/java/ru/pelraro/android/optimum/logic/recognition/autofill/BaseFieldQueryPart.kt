package ru.pelraro.android.optimum.logic.recognition.autofill

/**
 * Базовая часть поля запроса на заполнение, содержащая заголовок и значение.
 */
internal abstract class BaseFieldQueryPart {
	/**
	 * @return Заголовок поля.
	 */
	abstract val title: String

	/**
	 * @return Значение поля.
	 */
	abstract fun value(): String

	/**
	 * @return Часть SQL-запроса на получение значения поля.
	 */
	abstract fun query(): String
}
