/*
 * Print storage that shows the values of a composite filter's sub-filters by position: a name such
 * as "Value2" returns the value string of the filter at index 2. Any other name gives a Value
 * holding an empty string, never null.
 */
package ru.pelraro.android.optimum.core.print.storage;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.IFilter;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public class FilterStorage implements IStorage {
    public final static String VALUE = "Value";
    
    private CompositeFilter _filter;
    
    public FilterStorage(CompositeFilter filter)
    {
        _filter = filter;
    }
    
    @Override
    public Value getValue(String name, Value.Type type) {
        // There must be characters after "Value", and the index is read from everything past the
        // first five characters.
        if (name.contains(VALUE) && name.length() > VALUE.length())
        {
            String indexString = name.substring(VALUE.length());
            // An unparsable index becomes -1 and gives an empty value. Other out-of-range indexes
            // also give an empty value.
            int index = Convert.toInteger(indexString, -1);
            if (index >= 0 && index < _filter.filters().size())
            {
                IFilter filter = _filter.filters().get(index); 
                String value = filter.getValueString();
                return new Value(Value.Type.String, value);
            }
        }
        return new Value(Value.Type.String, "");
    }
}
