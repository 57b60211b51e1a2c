/*
 * Holds one dashboard card preference, a string value under a string key for a card id, mapped by
 * annotations onto the CardId, Key and Value columns of DashboardCardPrefs. Only the value can
 * change after construction; the card id and key identify the row.
 */
package ru.pelraro.android.optimum.logic.dashboard;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DashboardCardPrefs")
public class CardPrefItem {
	@DatabaseField(name = "CardId")
	private int _cardId;
	
	@DatabaseField(name = "Key")
	private String _key;

	@DatabaseField(name = "Value")
	private String _value;

	/**
	 * Creates an empty instance for the reflection-based mapping.
	 */
	public CardPrefItem(){}

	public CardPrefItem(int cardId, String key, String value) {
		_cardId = cardId;
		_key = key;
		_value = value;
	}
	
	public int getCardId() {
		return _cardId;
	}
	
	public String getKey() {
		return _key;
	}
	
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		_value = value;
	}
}
