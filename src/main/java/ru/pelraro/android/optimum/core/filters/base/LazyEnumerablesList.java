/*
 * Presents a list of IValue entries whose index 0 is a fixed default entry and whose later indices
 * map onto values fetched lazily from an IInitializer on first access. Index-based operations
 * shift by one, so list position n reads stored value n-1. Locations below 1 are rejected, so the
 * default cannot be replaced, inserted before or removed by position. The two factory methods
 * differ only in the default's label.
 */
package ru.pelraro.android.optimum.core.filters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;

public class LazyEnumerablesList implements List <IValue> {

    private List<IValue> _values = null;
    private IValue _defaultValue;
    private Context _context;
    private IInitializer _initializer;

    /**
     * Supplies the backing values; it is called at most once, on the first operation that needs
     * them.
     */
    public interface IInitializer {
        List<? extends IValue> init();
    }

    public LazyEnumerablesList(Context context, IValue defaultValue, IInitializer initializer) {
        _context = context;
        _defaultValue = defaultValue;
        _initializer = initializer;
    }

    public static LazyEnumerablesList notSpecified(Context context, IInitializer initializer) {
        String notSpecified = context.getString(R.string.baseui_not_set);
        // Both factories give the default ID -1 and differ only in the label read from resources.
        EnumerableValue value = new EnumerableValue(-1, notSpecified);
        return new LazyEnumerablesList(context, value, initializer);
    }

    public static LazyEnumerablesList allValues(Context context, IInitializer initializer) {
        String allValues = context.getString(R.string.baseui_all);
        EnumerableValue value = new EnumerableValue(-1, allValues);
        return new LazyEnumerablesList(context, value, initializer);
    }

    private List<IValue> getValues() {
        if (_values == null) {
            List<? extends IValue> list = _initializer.init();
            // A null result leaves an empty store and replaces the default with the "not set"
            // label, even for a list built by allValues.
            if (list == null) {
                _defaultValue = new EnumerableValue(-1,
                        _context.getString(R.string.baseui_not_set));
                _values = new ArrayList<>();
            } else {
                _values = new ArrayList<IValue>(list);
            }
        }
        return _values;
    }

    @Override
    public void add(int location, IValue object) {
        checkLocation(location);
        // Positions count the default entry, so location 1 inserts at the front of the stored
        // values.
        getValues().add(location - 1, object);
    }

    @Override
    public boolean add(IValue object) {
        // Adding the default stores nothing yet reports true, so a second copy never enters the
        // stored values.
        return object.equals(_defaultValue) || getValues().add(object);
    }

    @Override
    public boolean addAll(int location, Collection<? extends IValue> collection) {
        checkLocation(location);
        return getValues().addAll(location - 1, collection);
    }

    @Override
    public boolean addAll(Collection<? extends IValue> collection) {
        return getValues().addAll(collection);
    }

    @Override
    public void clear() {
        getValues().clear();
    }

    @Override
    public boolean contains(Object object) {
        return _defaultValue.equals(object) || getValues().contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return getValues().containsAll(collection);
    }

    @Override
    public IValue get(int location) {
        // Example: with stored values [A, B], get(0) is the default, get(1) is A and get(2) is B.
        return location == 0 ? _defaultValue : getValues().get(location - 1);
    }

    @Override
    public int indexOf(Object object) {
        if (_defaultValue.equals(object)) {
            return 0;
        } else {
            int idx = getValues().indexOf(object);
            // Shifts the stored index by one to match get; -1 for a missing value passes through
            // unchanged.
            return idx >= 0 ? idx + 1 : idx;
        }
    }

    @Override
    public boolean isEmpty() {
        // not supported
        return false;
    }

    @Override
    public Iterator<IValue> iterator() {
        // not supported
        return null;
    }

    @Override
    public int lastIndexOf(Object object) {
        if (_defaultValue.equals(object)) {
            return 0;
        } else {
            int idx = getValues().lastIndexOf(object);
            return idx >= 0 ? idx + 1 : idx;
        }
    }

    @Override
    public ListIterator<IValue> listIterator() {
        // not supported
        return null;
    }

    @Override
    public ListIterator<IValue> listIterator(int location) {
        // not supported
        return null;
    }

    @Override
    public IValue remove(int location) {
        checkLocation(location);
        return getValues().remove(location - 1);
    }

    @Override
    public boolean remove(Object object) {
        // The default entry is present in every view of this list, so removing it by value is
        // rejected.
        if (_defaultValue.equals(object)) {
            throw new IllegalArgumentException("Can't remove default value");
        } else {
            return getValues().remove(object);
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return getValues().removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return getValues().retainAll(collection);
    }

    @Override
    public IValue set(int location, IValue object) {
        checkLocation(location);
        return getValues().set(location - 1, object);
    }

    @Override
    public int size() {
        // The default entry always counts, so an empty store still gives size 1.
        return getValues().size() + 1;
    }

    @Override
    public List<IValue> subList(int start, int end) {
        // Both bounds are list positions: start 1 and end 3 return stored values 0 and 1, and the
        // returned view never includes the default.
        if (start > 0 && end > 0) {
            return getValues().subList(start - 1, end - 1);
        } else {
            throw new IllegalArgumentException("Params 'start', 'end' must be > 0");
        }
    }

    @Override
    public Object[] toArray() {
        Object [] result = new Object[size()];
        result[0] = _defaultValue;
        // Places the default in slot 0 and the stored values after it, so the array follows the
        // same order as get.
        System.arraycopy(getValues().toArray(), 0, result, 1, getValues().size());
        return result;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        throw new UnsupportedOperationException();
    }

    private void checkLocation(int location) {
        if (location < 1) {
            throw new IllegalArgumentException("Param 'location' must be > 0");
        }
    }

}
