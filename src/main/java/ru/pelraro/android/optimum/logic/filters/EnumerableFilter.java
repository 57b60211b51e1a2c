/*
 * A single-choice filter over an ordered list of IValue entries; the selection is stored as an
 * index and index 0 counts as the default. Lists come from IValue collections with an optional
 * default put first, from string arrays (ids are positions), or from integers (ids are the
 * integers). setValue takes either an IValue, matched by id, or a number used as an index, and
 * always notifies observers with the new value. State is saved as the selected id plus ';' and
 * loaded by finding that id again.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.log.Logger;

public class EnumerableFilter extends Filter
{
    /**
     * An id and name pair; equality needs the same class, the same id and equal non-null names.
     */
    public static class Value implements IValue
    {
        private int _id;
        private String _value;

        public Value(int id, String value)
        {
            _id = id;
            _value = value;
        }

        @Override
        public final int id()
        {
            return _id;
        }

        @Override
        public final String name()
        {
            return _value;
        }

        @Override
        public String toString()
        {
            return name();
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == this)
                return true;

            boolean result = false;

            if (o != null && o.getClass() == getClass())
            {
                Value v = (Value) o;

                // Two Values with null names are never equal, even with the same id.
                result = _id == v._id &&
                         _value != null && _value.equals(v._value);
            }

            return result;
        }
    }

    private int _index;
    private boolean _noDefault;
    private ArrayList<IValue> _values;

    private EnumerableFilter(String name)
    {
        super(name);

        _index = 0;
        _noDefault = false;
        _values = new ArrayList<IValue>();
    }

    public EnumerableFilter(int resName, List<? extends IValue> values, IValue defaultValue)
    {
        this(OptimumApplication.app().getString(resName), values, defaultValue);
    }

    public EnumerableFilter(int name, List<? extends IValue> values)
    {
        this(name, values, null);
    }

    public EnumerableFilter(int name)
    {
        this(name, null, null);
    }

    public EnumerableFilter(String name, List<? extends IValue> values, IValue defaultValue)
    {
        this(name);

        setContent(values, defaultValue);
    }

    public EnumerableFilter(String name, List<? extends IValue> values)
    {
        this(name, values, null);
    }

    public EnumerableFilter(String name, IValue defaultValue)
    {
        this(name, (List<? extends IValue>) null, defaultValue);
    }

    /**
     * No default is put first and setDefault is not called; the strings get ids 0 to n-1.
     */
    public EnumerableFilter(String name, String[] values)
    {
        this(name);

        int counter = 0;
        for (String value : values)
        {
            _values.add(new Value(counter++, value));
        }
    }

    /**
     * Ids count from 0 whatever the default is; for {"a","b"} with default d the list is [d,
     * (0,a), (1,b)].
     */
    public EnumerableFilter(String name, String[] values, IValue defaultValue)
    {
        this(name);
        _values.clear();

        if (defaultValue != null)
            _values.add(defaultValue);

        int counter = 0;
        for (String value : values)
        {
            _values.add(new Value(counter++, value));
        }
        setDefault();
    }
    
    public EnumerableFilter(String name, ArrayList<Integer> values, IValue defaultValue)
    {
        this(name);
        
        _values.clear();
        
        if (defaultValue != null)
            _values.add(defaultValue);
        
        for (Integer value : values)
        {
            _values.add(new Value(value.intValue(), value.toString()));
        }
        setDefault();
    }

    @Override
    public final IValue getValue()
    {
        // Throws IndexOutOfBoundsException when the list is empty, for example after an empty
        // string array.
        return this._values.get(_index);
    }

    @Override
    public final ArrayList<IValue> getValues()
    {
        // Returns the live list, so changes by the caller affect this filter.
        return this._values;
    }

    @Override
    public void setValue(Object value)
    {
        if (value instanceof IValue)
        {
            if (_values != null)
            {
                IValue v = (IValue) value;

                // The first entry with a matching id is selected. With no match the index stays
                // the same, but observers are still notified.
                for (int i = 0; i < _values.size(); ++i)
                {
                    if (_values.get(i).id() == v.id())
                    {
                        _index = i;
                        break;
                    }
                }
            }
        }
        else
        {
            // Doubles are cut down to an int and anything else is cast to Integer. The index is
            // not range-checked here, so a bad index fails later in getValue.
            if (value instanceof Double)
            {
                Double v = (Double) value;
                value = v.intValue();
            }
            _index = (Integer) value;
        }

        setChanged();
        notifyObservers(getValue());
    }

    @Override
    public final boolean setDefault()
    {
        boolean seted = false;
        // When _noDefault is set, isDefault is false, so this always resets to index 0 and
        // notifies.
        if (!isDefault())
        {
            _index = 0;
            setChanged();
            notifyObservers(getValue());
            seted = true;
        }
        return seted;
    }

    @Override
    public boolean isDefault()
    {
        return _noDefault ? false : (_index == 0);
    }

    @Override
    public final boolean isEmpty()
    {
        return _values.isEmpty();
    }

    public final void setContent(List<? extends IValue> values, IValue defaultValue)
    {
        // Throws only when the list is null or empty and there is also no default.
        if ((values == null || values.size() == 0) &&
             defaultValue == null)
        {
            throw new IllegalArgumentException(
                    "Empty list of values: values = " + values +
                    " AND defaultValue = " + defaultValue);
        }
        _values.clear();

        if (defaultValue != null)
            _values.add(defaultValue);

        if (values != null)
        {
            for (IValue value : values)
            {
                _values.add(value);
            }
        }
        setDefault();
    }

    @Override
    public void saveState(StringBuilder sb)
    {
        sb.append(getValue().id());
        sb.append(";");
    }

    @Override
    public boolean loadState(StringBuilder sb)
    {
        boolean result = true;

        // Resets to the default first, so an id with no match leaves the default selected and
        // still returns true.
        setDefault();

        int index = sb.indexOf(";");

        if (index >= 0)
        {
            String substr = sb.substring(0, index);
            // Removes the parsed part and its ';' from the builder, so the next reader starts
            // after it; "7;3;" reads 7 and leaves "3;".
            sb.delete(0, index + 1);

            if (substr.length() == 0)
                // Empty. It's ok
                return result;

            int val = 0;

            try
            {
                val = Integer.parseInt(substr);
            }
            catch (NumberFormatException ex)
            {
                Logger.error("EnumerableFilter", "loadFrom(" + sb + ")", ex);
                // A prefix that is not a number has already been removed from the builder when
                // false is returned.
                return false;
            }

            int count = _values.size();

            for (int i = 0; i < count; ++i)
            {
                if (_values.get(i).id() == val)
                {
                    // Passes the position as an Integer, so setValue takes the index branch.
                    setValue(i);
                    return result;
                }
            }
        }
        else
        {
            // With no ';' the builder is left unchanged and false is returned.
            result = false;
        }

        return result;
    }

    /**
     * While set, no selection, not even index 0, counts as default.
     */
    public void setAlwaysNoDefault(boolean isNoDefault)
    {
        _noDefault = isNoDefault;
    }
}
