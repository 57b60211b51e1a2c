package ru.pelraro.android.optimum.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Набор утилит общего назначения для коллекций
 */
public class CollectionUtil 
{	
	//Преобразование коллекции в Integer[] идентификаторов
	public static <E extends IValue> Integer[] toIntegerArray( Collection<E> globalMIxs) {
		// Keeps the collection's iteration order; duplicate ids are kept.
		Integer[] result = new Integer[globalMIxs.size()];
		int element = 0;
		for( E mix : globalMIxs )		
			result[element++] = mix.id();
		
		return result;		
	}
	
	/**
	 * Linear scan that returns the first match, or -1 when the id is absent.
	 */
	public static <E extends IValue> int indexOf(List<E> array, int id) {
		for(int i = 0; i < array.size(); i++) {
			if (array.get(i).id() == id)
				return i;
		}
		
		return -1;
	}
	
	//Существует ли объект с указанным ID
	public static <E extends IValue> boolean isExists(List<E> array, int id) {
		return indexOf(array, id) != -1;
	}
	
	//Поиск объекта с указанным ID. Вернется null, если не найден
	public static <E extends IValue> E find(List<E> array, int id) {
		int index = indexOf(array, id);
		return index == -1 ? null : array.get(index);
	}
	
    	//Получение названия объекта <id>
	public static <E extends IValue> String getName(List<E> array, int id) {
		E item = find(array, id);
		// A missing id gives an empty string, never null.
		return item == null ? "" : item.name();
	}
	
	/**
	 * Returns the first item that matches, or null when none matches or the collection is empty.
	 */
	public static <E> E find(Collection<E> array, IPredicate<E> predicate) {
		for (E item : array)
			if (predicate.match(item))
				return item;
		
		return null;
	}
	
	/** 
	 * Копирует из src в dest только те элементы которых нет в dest
	 * использует Object.equals 
	 * @param src - Коллекция из которой копируются элементы
	 * @param dest - Коллекция в которую добавляются элементы
	 * 
	 * */
	public static <E> void addUnique(Collection<E> src, Collection<E> dest) {
		addUnique(src, dest, new Comparator<E>() {
			@Override
			public int compare(E object1, E object2) {
				// Returns only 0 or 1, so this comparator is usable for equality checks only, not
				// for sorting.
				return object1.equals(object2) ? 0 : 1;
			}			
		});
	}
	
	/** 
	 * Копирует из src в dest только те элементы которых нет в dest
	 * использует указанный Comparator 
	 * @param src - Коллекция из которой копируются элементы
	 * @param dest - Коллекция в которую добавляются элементы
	 * @param comparator - объект сравнения
	 * 
	 * */
	public static <E> void addUnique(Collection<E> src, Collection<E> dest, Comparator<E> comparator) {
		// Each source item is checked against dest as it grows, so duplicates inside src are added
		// only once. Cost is quadratic.
		for (E toCopy : src) {
			boolean add = true;
			for (E toCheck : dest) {
				if (comparator.compare(toCopy, toCheck) == 0){
					add = false;
					break;				
				}
			}
			if (add == true) {
				dest.add(toCopy);				
			}
		}	
	}
}
