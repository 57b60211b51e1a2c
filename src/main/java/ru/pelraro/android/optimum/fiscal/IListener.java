package ru.pelraro.android.optimum.fiscal;

/**
 * Слушатель событий возникающих при обработке операций с фискальным
 * регистратором
 */
public interface IListener {

	/**
	 * начата операция
	 */
	public void onStart();

	/**
	 * операция завершена
	 */
	public void onComplete();

	/**
	 * при выполнении операции произошла ошибка
	 * @param error ошибка
	 */
	public void onError(Exception error);
}
