package ru.pelraro.android.optimum.logic.dashboard;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

/**
 * Класс; описание состояния карточки на дашборде
 */
@PersistentObject(table = "DashboardPrefs")
public class DashboardPrefItem {

	@DatabaseField(name = "CardId")
	private int _cardId;

	/**
	 * Stored as an integer column and converted by the annotated setters below, not mapped
	 * directly.
	 */
	private boolean _isVisible;

	private boolean _isFixed;

	@DatabaseField(name = "SortOrder")
	private int _sort;

	/**
	 * Заполняет признак видимости из целочисленного столбца БД
	 * @param isVisible
	 */
	@PersistentObjectMethod(column = "isVisible", type = Integer.class)
	private void setIntVisible(int isVisible) {
		// Any value of 1 or more means visible; 0 and negatives mean hidden.
		_isVisible = isVisible >= 1;
	}

	/**
	 * Заполняет признак закрепления из целочисленного столбца БД
	 * @param isFixed
	 */
	@PersistentObjectMethod(column = "isFixed", type = Integer.class)
	private void setIntFixed(int isFixed) {
		_isFixed = isFixed >= 1;
	}

	/**
	 * Не используется оператором, используется при поиске рефлекшеном
	 */
	public DashboardPrefItem(){}

	/**
	 * Конструктор; создает настройки карточки по-умолчанию
	 * 
	 * @param cardId
	 */
	public DashboardPrefItem(int cardId) {
		this._cardId = cardId;
		this._isVisible = true;
		this._isFixed = false;
		// -1 marks a card with no sort position assigned yet.
		this._sort = -1;
	}

	/**
	 * Default settings of a card on the dashboard of the given type. The DashboardPrefs table
	 * keys on CardId alone (DbMaintainer gives it no type column) and card ids are unique
	 * across dashboard types, so the type selects nothing further.
	 */
	public DashboardPrefItem(int cardId, String type) {
		this(cardId);
	}

	public int getCardId() {
		return _cardId;
	}

	public boolean isVisible() {
		return _isVisible;
	}

	public boolean isFixed() {
		return _isFixed;
	}

	public int getSortOrder() {
		return _sort;
	}

	public void setSortOrder(int value) {
		_sort = value;
	}

	public void setVisible(boolean isVisible) {
		_isVisible = isVisible;
	}

	public void setFixed(boolean isFixed) {
		_isFixed = isFixed;
	}

}
