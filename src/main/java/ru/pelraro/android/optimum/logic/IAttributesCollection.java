package ru.pelraro.android.optimum.logic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.IPersistent;

public interface IAttributesCollection<K extends IAttributeKey>
    extends IChangeable, Iterable<Map.Entry<K, AttributeValue>>
{
	/**
	 * Возвращает значение атрибута для данного ключа.
	 * @param key - ключ
	 * @return значение атрибута
	 */
	AttributeValue getValue(K key);
	
	/**
	 * Устанавливает значение атрибута для данного ключа.
	 * @param key - ключ
	 * @param value - значение атрибута
	 */
	void setValue(K key, AttributeValue value);
	
	/**
	 * Удаляет пару ключ/значение, соответствующую ключу, из коллекции.
	 * @param key - ключ, соответствущий удаляемой паре ключ/значение
	 */
	void remove(K key);
	
	/**
	 * Возвращает количество пар ключ/значение.
	 * @return количество пар ключ/значение
	 */
	public int getCount();
	
	/**
	 * Проверяет, содержит ли коллекция данное значение атрибута.
	 * <p>
	 * Если содержит - да/нет значение может удалено из коллеции
	 * (обычно так и происходит для не множественных атрибутов).
	 * @param value - значение атрибута
	 * @return true - содержит, false - не содержит
	 */
	public boolean containsValue(AttributeValue value);
	
	/**
	 * Проверяет, содержит ли коллекция данное значение атрибута.
	 * <p>
	 * Если содержит - да/нет значение может удалено из коллеции
	 * (обычно так и происходит для не множественных атрибутов).
	 * @param valueId - ID значения атрибута
	 * @return true - содержит, false - не содержит
	 */
	public boolean containsValueId(int valueId);
	
	/**
	 * Проверяет, содержит ли коллекция атрибут с данным ID.
	 * @param attrId - ID атрибута
	 * @return true - содержит, false - не содержит
	 */
	public boolean contains(int attrId);
	
	/**
	 * Возвращает значения атрибута по ключу/ID атрибута.
	 * @param attrId - ID атрибута
	 * @return коллекция значений атрибута
	 */
	public List<AttributeValue> valuesOf(int attrId);
	
	/**
	 * Возвращает итератор для попарного перебора элементов коллекции.
	 * @return итератор.
	 */
	Iterator<Item<K>> entries();
	
	/**
	 * An entry that is also persistent, so it carries its own deleted state as the iterator sees
	 * it.
	 */
	public interface Item<K> extends IPersistent
	{
		K key();
		AttributeValue value();
	}
}
