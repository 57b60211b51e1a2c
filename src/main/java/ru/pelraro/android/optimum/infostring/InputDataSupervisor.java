package ru.pelraro.android.optimum.infostring;

import ru.pelraro.android.optimum.logic.Person;

/**
 * Структура хранит информацию о супервизоре и его статистике. <br>
 */
public class InputDataSupervisor {

	/**
	 * Интерфейс для взаимодействия с результатами выполнения аудита. <br>
	 * Позволяет получить статистику по точке.
	 */
	public interface IAuditStorage {

		/**
		 * Метод возвращает строку для отображения статистики по клиенту.
		 * 
		 * @param client
		 *            Клиент
		 * @return Строка статистики. Не может возвращать <code>null</code>
		 */
		String getStatistic(Person client);
	}

	/**
	 * Stub storage that always returns an empty statistic.
	 */
	public static IAuditStorage EMPTY = new IAuditStorage() {

		@Override
		public String getStatistic(Person client) {
			return "";
		}
	};

	private Person _person;

	private IAuditStorage _source;

	public InputDataSupervisor(Person person, IAuditStorage source) {
		_person = person;
		_source = source;
	}

	public Person getPerson() {
		return _person;
	}

	public IAuditStorage getStorage() {
		return _source;
	}

}
