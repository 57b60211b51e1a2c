package ru.pelraro.android.optimum.logic.dashboard;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Класс; параметры дашборда
 */
public class DashboardPrefs {

	/**
	 * Характеристики следующих друг за другом карточек
	 */
	private ArrayList<DashboardPrefItem> _prefs; 
	
	/**
	 * Конструктор; создает пустой список настроек
	 */
	public DashboardPrefs(){
		_prefs = new ArrayList<DashboardPrefItem>();
	}
	
	/**
	 * Загрузка настроек из БД 
	 */
	public void load() {
		// Replaces the in-memory list entirely, dropping unsaved additions.
		_prefs = PersistentFacade.getInstance().getCollection(DashboardPrefItem.class, DbOperations.getDashboardPreferences());
	}

	/**
	 * Сохранение настроек в БД
	 */
	public void save() {
		PersistentFacade.Transaction t = PersistentFacade.getInstance().beginTransaction();
		for (DashboardPrefItem p : _prefs) {
			t.add(p, null);
		}
		t.commit();
	}

	/**
	 * Получить настройку для определенной карты
	 * 
	 * @param cardId
	 */
	public DashboardPrefItem getPref(int cardId) {
		for (DashboardPrefItem p : _prefs) {
			if (p.getCardId() == cardId) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Setting of a card on the dashboard of the given type; stored settings key on the card id
	 * alone (see DashboardPrefItem(int, String)).
	 */
	public DashboardPrefItem getPref(int cardId, String type) {
		return getPref(cardId);
	}

	/**
	 * Добавить карточку в предпочтения
	 * 
	 * @param item
	 */
	public void add(DashboardPrefItem item) {
		// Keeps at most one entry per card: an existing one is dropped and the new item goes to
		// the end of the list.
		DashboardPrefItem oldItem = getPref(item.getCardId());
		if (oldItem != null) {
			_prefs.remove(oldItem);
		}
		_prefs.add(item);
	}
}
