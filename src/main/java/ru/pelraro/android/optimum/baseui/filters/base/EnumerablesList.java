/*
 * Presents one default value followed by a backing list as a single List of IValue, with the
 * default fixed at index 0 and each backing entry shifted up by one position. The static factories
 * choose the default: a "not set" or "all" entry with id -1 built from string resources, or a copy
 * of the first given value. Positional methods turn an outer location into a backing index by
 * subtracting one, and checkLocation rejects locations below 1, so index 0 is never written or
 * removed through them. size() counts the default, so an empty backing list still gives size 1.
 */
package ru.pelraro.android.optimum.baseui.filters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;

public class EnumerablesList implements java.util.List<IValue> {

	private List<IValue> _values = null;
	private final IValue _default;

	public EnumerablesList(Context context, IValue defaultValue, List<? extends IValue> values) {
		_default = defaultValue;
		// With no values given, the backing list is empty.
		if (values == null)
			_values = new ArrayList<IValue>();
		else
			_values = new ArrayList<IValue>(values);
	}

	public static EnumerablesList notSpecified(Context context, List<? extends IValue> values) {
		return new EnumerablesList(context, getNotSpecified(context), values);
	}

	public static EnumerablesList allValues(Context context, List<? extends IValue> values) {
		return new EnumerablesList(context, getAll(context), values);
	}

	/**
	 * Takes the first value as the default. Any remaining values become the backing entries.
	 */
	public static EnumerablesList firstAsDefault(final Context context, List<? extends IValue> values) {
		// trying to use first as default
		if (values == null || values.size() == 0) {
			// With null or empty input, falls back to the "not set" default and an empty backing
			// list.
			return new EnumerablesList(context, getNotSpecified(context), new ArrayList<IValue>());

		} else {
			IValue value = values.get(0);
			// The default keeps the first value's id. Enum constants give their toString() text
			// and other values give name().
			IValue defValue = new EnumerableValue(value.id(), value instanceof Enum ? value.toString() : value.name());

			// This removes the element from the caller's list itself, so the caller sees the
			// change; the constructor then copies what remains.
			values.remove(value);
			return new EnumerablesList(context, defValue, values);
		}
	}

	private static IValue getNotSpecified(Context context) {
		return new EnumerableValue(-1, context.getString(R.string.baseui_not_set));
	}

	private static IValue getAll(Context context) {
		return new EnumerableValue(-1, context.getString(R.string.baseui_all));
	}

	@Override
	public boolean isEmpty() {
		// always contains at least the default value
		return false;
	}

	@Override
	public Iterator<IValue> iterator() {
		return null;
	}

	@Override
	public void add(int location, IValue object) {
		checkLocation(location);
		// Location 1 inserts at backing index 0, which is right after the default; for example,
		// add(1, x) followed by get(1) returns x.
		_values.add(location - 1, object);
	}

	@Override
	public boolean add(IValue object) {
		// A value equal to the default is not stored, because index 0 already shows it; the call
		// still returns true.
		if (!object.equals(_default))
			return _values.add(object);

		return true;
	}

	@Override
	public boolean addAll(int location,
						  Collection<? extends IValue> collection) {
		checkLocation(location);
		// Uses the same shift as add(int, IValue): addAll(1, c) puts c's elements right after the
		// default.
		return _values.addAll(location - 1, collection);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public boolean addAll(Collection<? extends IValue> collection) {
		return _values.addAll((Collection) collection);
	}

	@Override
	public void clear() {
		_values.clear();

	}

	@Override
	public boolean contains(Object object) {
		// The default is checked first, so contains(default) is true even though the backing list
		// does not hold it.
		if (_default.equals(object))
			return true;
		else
			return _values.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return _values.containsAll(collection);
	}

	@Override
	public IValue get(int location) {
		// Location 0 maps to the default. For any other location, the backing index is one lower,
		// so get(2) reads _values.get(1).
		if (location == 0)
			return _default;

		return _values.get(location - 1);
	}

	@Override
	public int indexOf(Object object) {
		// A match on the default reports 0 before the backing list is searched. A backing hit at
		// index 1 reports 2, and a miss stays -1.
		if (_default.equals(object))
			return 0;

		int valuesIndex = _values.indexOf(object);
		if (valuesIndex >= 0)
			valuesIndex++;

		return valuesIndex;
	}

	@Override
	public int lastIndexOf(Object object) {
		if (_default.equals(object))
			return 0;

		int valuesIndex = _values.lastIndexOf(object);
		if (valuesIndex >= 0)
			valuesIndex++;

		return valuesIndex;
	}

	@Override
	public ListIterator<IValue> listIterator() {
		return null;
	}

	@Override
	public ListIterator<IValue> listIterator(int location) {
		return null;
	}

	@Override
	public IValue remove(int location) {
		checkLocation(location);
		// remove(1) removes and returns the first backing entry. Locations below 1 are rejected
		// first.
		return _values.remove(location - 1);
	}

	@Override
	public boolean remove(Object object) {
		// Removing the default is refused with an exception, so the entry at index 0 stays in
		// place.
		if (_default.equals(object))
			throw new IllegalArgumentException("Can't remove default value");
		else
			return _values.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return _values.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return _values.retainAll(collection);
	}

	@Override
	public IValue set(int location, IValue object) {
		checkLocation(location);
		return _values.set(location - 1, object);
	}

	@Override
	public int size() {
		// The +1 is the default slot.
		return _values.size() + 1;
	}

	@Override
	public List<IValue> subList(int start, int end) {
		// Both bounds are outer positions. subList(1, 3) becomes the backing range [0, 2), which
		// is outer positions 1 and 2, and the returned list is a view of the backing list.
		if (start <= 0 || end <= 0)
			throw new IllegalArgumentException("Params 'start', 'end' must be > 0");

		return _values.subList(start - 1, end - 1);
	}

	@Override
	public Object[] toArray() {
		// The array holds the default at 0 and the backing entries copied from offset 1, so the
		// order matches get().
		Object objects[] = new Object[size()];
		objects[0] = _default;

		System.arraycopy(_values.toArray(), 0, objects, 1, _values.size());

		return objects;
	}

	@Override
	public <T> T[] toArray(T[] array) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Guard for positional writes and removals, so that location - 1 never reaches below backing
	 * index 0.
	 */
	private void checkLocation(int location) {
		if (location < 1)
			throw new IllegalArgumentException("Param 'location' must be > 0");
	}
}
