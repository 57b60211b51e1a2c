package ru.pelraro.android.optimum.logic.dashboard;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Класс; набор настроек для определенной системной карточки
 */
public class DashboardCardPrefs {
	/**
	 * Список предпочтений карточки
	 */
	private ArrayList<CardPrefItem> _prefs;

	/**
	 * ИД карты
	 */
	private int _cardId;

	/**
	 * Loads all stored preferences of the card at once; later changes stay in memory until save.
	 */
	public DashboardCardPrefs(int cardId) {
		_cardId = cardId;
		_prefs = PersistentFacade.getInstance().getCollection(CardPrefItem.class, DbOperations.getCardPreferences(cardId));
	}

	/**
	 * Preferences of a card on the dashboard of the given type; the DashboardCardPrefs table keys
	 * on CardId and Key (no type column) and card ids are unique across dashboard types.
	 */
	public DashboardCardPrefs(int cardId, String type) {
		this(cardId);
	}

	/**
	 * Задает целочисленное значение для предпочтения
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		// Updates the existing entry in place so each key appears only once in the list.
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			p.setValue(String.valueOf(value));
		} else {
			p = new CardPrefItem(_cardId, key, String.valueOf(value));
			_prefs.add(p);
		}
	}

	/**
	 * Возвращает целочисленное значение предпочтения; если настройка не задана
	 * - возвращает значение по умолчанию
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public int getInt(String key, int defaultValue) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			return Convert.toInteger(p.getValue());
		} else {
			return defaultValue;
		}
	}

	/**
	 * Возвращает целочисленное значение предпочтения; если настройка не задана
	 * - возвращает 0
	 * 
	 * @param key
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * Задает строковое значение для предпочтения
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			p.setValue(value);
		} else {
			p = new CardPrefItem(_cardId, key, value);
			_prefs.add(p);
		}
	}

	/**
	 * Возвращает строковое значение предпочтения; если настройка не задана -
	 * возвращает значение по умолчанию
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public String getString(String key, String defaultValue) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			return p.getValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Возвращает строковое значение предпочтения; если настройка не задана -
	 * возвращает пустую строку
	 * 
	 * @param key
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	/**
	 * Задает логическое значение для предпочтения
	 * 
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, boolean value) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			p.setValue(value ? "1" : "0");
		} else {
			p = new CardPrefItem(_cardId, key, value ? "1" : "0");
			_prefs.add(p);
		}
	}

	/**
	 * Возвращает логическое значение предпочтения; если настройка не задана -
	 * возвращает значение по умолчанию
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			// Any positive number counts as true; "0", and text that converts to zero or less,
			// count as false.
			return Convert.toInteger(p.getValue()) > 0;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Возвращает логическое значение предпочтения; если настройка не задана -
	 * возвращает ложь
	 * 
	 * @param key
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/**
	 * Задает список целых для предпочтения
	 * 
	 * @param key
	 * @param values
	 */
	public void setIntegerList(String key, ArrayList<Integer> values) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			p.setValue(ToString.list(values));
		} else {
			p = new CardPrefItem(_cardId, key, ToString.list(values));
			_prefs.add(p);
		}
	}

	/**
	 * Возвращает список целых предпочтения; если настройка не задана -
	 * возвращает значение по умолчанию
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public ArrayList<Integer> getIntegerList(String key,
			ArrayList<Integer> defaultValue) {
		CardPrefItem p = getPrefByKey(key);
		if (p != null) {
			// Reverses setIntegerList, which stores the list through ToString.list.
			return ToString.split(p.getValue());
		} else {
			return defaultValue;
		}
	}

	/**
	 * Возвращает список целых предпочтения; если настройка не задана -
	 * возвращает пустой список
	 * 
	 * @param key
	 */
	public ArrayList<Integer> getIntegerList(String key) {
		return getIntegerList(key, new ArrayList<Integer>());
	}

	/**
	 * Сохранить все предпочтения в БД
	 */
	public void save() {
		// Writes every preference, changed or not, in one transaction; REPLACE makes re-writing
		// unchanged rows harmless.
		PersistentFacade.Transaction t = PersistentFacade.getInstance().beginTransaction();
		for (CardPrefItem p : _prefs) {
			t.add(p, null);
		}
		t.commit();
	}

	/**
	 * Функция поиска предпочтения по ключу
	 * 
	 * @param key
	 */
	private CardPrefItem getPrefByKey(String key) {
		// Key comparison is case-sensitive; a null stored key would throw here.
		CardPrefItem prefItem = null;
		for (CardPrefItem p : _prefs) {
			if (p.getKey().equals(key)) {
				prefItem = p;
				break;
			}
		}
		return prefItem;
	}
}
