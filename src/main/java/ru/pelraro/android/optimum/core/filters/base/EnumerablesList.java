/*
 * A List of IValue whose index 0 always holds a fixed default and whose later indices map onto an
 * inner list shifted by one. The static factories build that default: a "not set" or "all" value
 * with id -1, or a copy of the first given value. Writes and removals by index reject index 0, and
 * removing the default by value throws, so the default can't be replaced through the list. Because
 * size counts the default, an empty inner list still gives size 1.
 */
package ru.pelraro.android.optimum.core.filters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Список значений фильтра из {@link IValue}.
 * Первый элемент {@link #get(int)} всегда значение по умолчанию и не изменяемый.
 *
 */
public class EnumerablesList implements List<IValue>
{
    /**
     * Список значений фильтра
     */
	private List<IValue> _values = null;
    /**
     * Значение по умолчанию (фиктивное значение, например Не задано, Все и т.п.)
     */
    private final IValue _default;

    /**
     * Конструктор с полной передачей данных
     *
     * @param _default Не изменяемое значение по умолчанию
     * @param _values Значения, которые будет отображать фильтр
     */
    public EnumerablesList(Context context, IValue _default, List<? extends IValue> _values) {
        // A null list yields an empty list; the default still comes from the argument.
        this._default = _default;
        if(_values == null) {
            this._values = new ArrayList<IValue>();
        } else {
            this._values = new ArrayList<IValue>(_values);
        }
    }

    /**
     * Упрощенный конструктор, формирующий {@link EnumerablesList} с параметрами по умолчанию "не задано"
     */
    public static EnumerablesList notSpecified(Context context, List<? extends IValue> _values) {
        IValue _default = new EnumerableValue(-1, context.getString(R.string.not_set));
        return new EnumerablesList(context, _default, _values);
    }

    /**
     * Упрощенный конструктор, формирующий {@link EnumerablesList} с параметрами по умолчанию "Все"
     */
    public static EnumerablesList allValues(Context context, List<? extends IValue> _values) {
        IValue _default = new EnumerableValue(-1, context.getString(R.string.all));
        return new EnumerablesList(context, _default, _values);
    }

    /**
     * Упрощенный конструктор, формирующий {@link EnumerablesList} с параметрами по умолчанию - первое значение
     */
    public static EnumerablesList firstAsDefault(Context context, List<? extends IValue> _values) {
        // With no values, the default falls back to "not set" and the inner list is empty.
        if(_values == null || _values.size() == 0) {
            Logger.warn(EnumerablesList.class.getName(), "Values is empty");
            IValue d = new EnumerableValue(-1, context.getString(R.string.not_set));
            return new EnumerablesList(context, d, new ArrayList<IValue>());
        } else {
            IValue _default = _values.get(0);
            // The default is rebuilt with the first element's id, labelled by toString for enums
            // and by name otherwise.
            IValue s = new EnumerableValue(_default.id(),
                    _default instanceof Enum ? _default.toString() : _default.name());
            // Removes the element from the list passed in, so the caller's list loses it, and the
            // constructor copies what remains.
            _values.remove(_default);
            return new EnumerablesList(context, s, _values);
        }
    }

    @Override
    public void add(int location, IValue object) {
        checkLocation(location);
        // Location 1 means the first inner element, so add(1, X) puts X before all other values.
        _values.add(location - 1, object);
    }

    public boolean add(IValue object) {
        // Adding a value equal to the default changes nothing but still reports success.
        if(!object.equals(_default)) {
            return _values.add(object);
        } else {
            return true;
        }
    }

    public boolean addAll(int location, Collection<? extends IValue> collection) {
        checkLocation(location);
        return _values.addAll(location - 1, collection);
    }

    public boolean addAll(Collection<? extends IValue> collection) {
        return _values.addAll(collection);
    }

    public void clear() {
        _values.clear();
    }

    public boolean contains(Object object) {
        return _default.equals(object) ? true : _values.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return _values.containsAll(collection);
    }

    public IValue get(int location) {
        // With inner values [A, B], get(0) is the default, get(1) is A and get(2) is B.
        return location == 0 ? _default : _values.get(location - 1);
    }

    public int indexOf(Object object) {
        // A found inner position shifts up by one, so B in [A, B] gives 2, while a miss stays -1.
        return _default.equals(object) ? 0 :
                _values.indexOf(object) >= 0 ? _values.indexOf(object) + 1 :
                        _values.indexOf(object);
    }

    public boolean isEmpty() {
        return false;
    }

    public Iterator<IValue> iterator() {
        return null;
    }

    public int lastIndexOf(Object object) {
        return _default.equals(object) ? 0 :
                _values.lastIndexOf(object) >= 0 ? _values.lastIndexOf(object) + 1 :
                        _values.lastIndexOf(object);
    }

    public ListIterator<IValue> listIterator() {
        return null;
    }

    public ListIterator<IValue> listIterator(int location) {
        return null;
    }

    public IValue remove(int location) {
        checkLocation(location);
        return _values.remove(location - 1);
    }

    public boolean remove(Object object) {
        // Refusing this keeps the default at index 0.
        if(_default.equals(object)) {
            throw new IllegalArgumentException("Can't remove default value");
        } else {
            return _values.remove(object);
        }
    }

    public boolean removeAll(Collection<?> collection) {
        return _values.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return _values.retainAll(collection);
    }

    public IValue set(int location, IValue object) {
        checkLocation(location);
        return _values.set(location - 1, object);
    }

    public int size() {
        // Counts the default, so the size is never below 1, even after clear.
        return _values.size() + 1;
    }

    public List<IValue> subList(int start, int end) {
        if(start <= 0 || end <= 0) {
            throw new IllegalArgumentException("Params 'start', 'end' must be > 0");
        }
        // Both bounds shift down by one, so subList(1, 3) over [A, B] returns both inner values.
        return _values.subList(start - 1, end - 1);
    }

    public Object[] toArray() {
        // The default goes first and the inner values follow from index 1.
        Object[] result = new Object[size()];
        result[0] = _default;
        System.arraycopy(_values.toArray(), 0, result, 1, _values.size());
        return result;
    }

    public <T> T[] toArray(T[] array) {
        throw new UnsupportedOperationException();
    }

    private void checkLocation(int location) {
        // Index 0 is the default's slot, so every indexed write or removal must start at 1.
        if(location < 1) {
            throw new IllegalArgumentException("Param 'location' must be > 0");
        }
    }
}
