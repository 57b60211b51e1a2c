/*
 * Turns log arguments into text. A collection's size comes before its items: a list of 1, 2, 3
 * gives "3 [1, 2, 3]" and an empty one gives "0 []".
 */
package ru.pelraro.android.optimum.common.log.serializer;

import java.util.Collection;

/**
 * Writes a collection for the log as "[a, b, c]" with the item count.
 */
public class Serializer<T> {

	public String get(Collection<T> items) {
		if (items == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		sb.append(items.size()).append(" [");
		boolean first = true;
		for (T item : items) {
			if (!first)
				sb.append(", ");
			sb.append(item);
			first = false;
		}
		return sb.append(']').toString();
	}

	/**
	 * Writes one value; a value that is itself a collection is written as its items.
	 */
	@SuppressWarnings("unchecked")
	public String get(T value) {
		// A collection is routed to a fresh Serializer<Object>. Anything else, null included, goes
		// through String.valueOf, so null gives "null".
		if (value instanceof Collection)
			return new Serializer<Object>().get((Collection<Object>) value);
		return String.valueOf(value);
	}
}
