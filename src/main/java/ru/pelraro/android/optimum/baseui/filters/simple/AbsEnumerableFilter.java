/*
 * Base for filters that pick from a fixed list of IValue entries. It holds that list and a flag
 * saying whether the first entry is the default. Static helpers build such lists from a string
 * array or a string-array resource, numbering the entries consecutively.
 */
package ru.pelraro.android.optimum.baseui.filters.simple;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.base.IEnumerableFilter;
import ru.pelraro.android.optimum.baseui.token.EnumerableValue;
import ru.pelraro.android.optimum.common.token.IValue;

public abstract class AbsEnumerableFilter extends Filter implements IEnumerableFilter {

    private final boolean _firstValueAsDefault;
    /**
     * Held as passed and not copied, so later changes to the caller's list are seen here.
     */
    private final List<IValue> _values;

    final boolean isFirstValueAsDefault() {
        return _firstValueAsDefault;
    }

    public AbsEnumerableFilter(String name, boolean firstAsDefault) {
        this(name, new ArrayList<IValue>(), firstAsDefault);
    }

    public AbsEnumerableFilter(String name, List<IValue> values, boolean firstAsDefault) {
        super(name);
        _firstValueAsDefault = firstAsDefault;
        _values = values;
    }

    public static List<IValue> createFromResource(Context context, int resId) {
        return createFromResource(context, resId, 0);
    }

    public static List<IValue> createFromResource(Context context, int resId, int startId) {

        String[] enumerableValues = context.getResources().getStringArray(resId);
        return createFromArray(enumerableValues, startId);
    }

    /**
     * Each id is startId plus the position. For example, three strings with startId 5 get ids 5, 6
     * and 7.
     */
    public static List<IValue> createFromArray(String[] enumerableValues, int startId) {

        List<IValue> values = new ArrayList<IValue>(enumerableValues.length);
        for (int index = 0 ; index < enumerableValues.length; index++)   {

            values.add(new EnumerableValue(startId + index, enumerableValues[index]));
        }
        return values;
    }

    @Override
    public List<IValue> getValues() {
        // A null list yields a fresh empty list on each call, so anything added to it is not kept.
        return (_values == null) ? new ArrayList<IValue>() : _values;
    }

    @Override
    public boolean isEmpty() {
        return (_values == null) ? true : _values.isEmpty();
    }
}
