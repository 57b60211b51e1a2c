/*
 * Holds an integer id paired with a display string, exposed through IValue as id() and name(). The
 * no-argument constructor yields id -1 with an empty name, and toString returns the name.
 */
package ru.pelraro.android.optimum.baseui.token;

import ru.pelraro.android.optimum.common.token.IValue;

public class EnumerableValue implements IValue
{
    private int _id;
    private String _value;

    public EnumerableValue()
    {
        this(-1, "");
    }

    public EnumerableValue(int id, String value)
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
        if ( o == this )
            return true;

        if ( o == null || o.getClass() != getClass() )
            return false;

        EnumerableValue otherValue = (EnumerableValue) o;

        // Equal only for the same concrete class with matching ids and a non-null, equal name, so
        // two instances with null names differ unless they are the same object.
        return _id == otherValue._id && _value != null && _value.equals(otherValue._value);
    }
}
