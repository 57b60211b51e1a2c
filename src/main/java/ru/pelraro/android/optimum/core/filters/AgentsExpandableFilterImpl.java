/*
 * Supplies the second-level values of an expandable filter whose first level is a person.
 * Subclasses compute the persons for a first value. The final valuesOf caches each result in a
 * SparseArray keyed by that value's id, so each id is computed once per instance.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.base.IExpandableFilter;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.logic.Person;

public abstract class AgentsExpandableFilterImpl implements IExpandableFilter {
    /**
     * Кэш результатов работаты {@code valuesOf()}.
     */
    private final SparseArray<List<IValue>> _cache;
    private Context _context;

    public AgentsExpandableFilterImpl(Context context, int capacity) {
        _context = context;
        _cache = new SparseArray<List<IValue>>(capacity);
    }

    @Override
    public final List<IValue> valuesOf(IValue firsValue) {
        // Any first value that is not a Person, including null, returns null without touching the
        // cache.
        Person formvalue = null;
        if(firsValue instanceof Person){
            formvalue = (Person) firsValue;
        }
        if (formvalue == null) {
            return null;
        }

        List values = _cache.get(firsValue.id());
        if (values == null) {
            List<Person> persons = valuesOf(formvalue);
            values = persons;

            // Two or more persons are wrapped by firstAsDefault before caching, while a list of
            // zero or one person is cached as returned. For example, three agents are wrapped and
            // a single agent is not.
            if (persons.size() >= 2) {
                values = EnumerablesList.firstAsDefault(_context, persons);
            }
            _cache.put(firsValue.id(), values);
        }
        return values;
    }

    /**
     * Возвращает список значений.
     *
     * @param firstValue Значение первого фильтра.
     */
    public abstract List<Person> valuesOf(Person firstValue);
    
}
