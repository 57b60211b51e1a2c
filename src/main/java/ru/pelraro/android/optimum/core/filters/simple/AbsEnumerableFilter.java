/*
 * Base for filters that pick from a list of IValue options. It holds that list and a default
 * index, where a negative index means the filter has no default. Static helpers turn a string
 * array, or an Android string-array resource, into EnumerableValue options with consecutive ids.
 * The list given to a constructor is kept as the option list.
 */
package ru.pelraro.android.optimum.core.filters.simple;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IEnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public abstract class AbsEnumerableFilter extends Filter implements IEnumerableFilter {
    protected final int _defaultIndex;
    private final List<IValue> _values; 

    /**
     * Ids run from initialId upward in array order, so a two-entry array with initialId 5 yields
     * ids 5 and 6; an empty array yields an empty list.
     */
    public static List<IValue> createFromArray(String[] array, int initialId) {
        final List<IValue> values = new ArrayList<>(array.length);
        for (int i = 0; i < array.length; ++i)
            values.add(new EnumerableValue(initialId + i, array[i]));

        return values;
    }

    public static List<IValue> createFromResource(Context context, int res) {
        return createFromResource(context, res, 0);
    }

    public static List<IValue> createFromResource(Context context, int res, int initialId) {
        return createFromArray(context.getResources().getStringArray(res), initialId);
    }

    public AbsEnumerableFilter(String name, boolean nullable) {
        this(name, new ArrayList<IValue>(), nullable);
    }

    public AbsEnumerableFilter(String name, List<IValue> values, boolean nullable) {
        // Nullable maps to index 0 and non-nullable to -1, so only nullable filters get a default.
        this(name, values, nullable ? 0 : -1);
    }

    public AbsEnumerableFilter(String name, List<IValue> values, int defaultIndex) {
        super(name);

        _defaultIndex = defaultIndex;
        _values = values;
    }

    final boolean hasDefault() {
        return _defaultIndex >= 0;
    }

    public List<IValue> getValues() {
        // A null list reads as a fresh empty list on each call, so anything added to the returned
        // list is not kept in that case.
        if (_values == null)
            return new ArrayList<>();
        return _values;
    }

    public boolean isEmpty() {
        if (_values == null)
            return true;

        return _values.isEmpty();
    }
}
