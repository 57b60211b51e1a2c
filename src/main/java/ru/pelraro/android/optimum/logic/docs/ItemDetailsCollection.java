/*
 * Holds per-item detail amounts grouped by DetailType, each type mapping int ids to positive
 * values in a SparseArray. DocumentItem keeps partial amounts under PART by id and its bonus
 * amount under DISCOUNT with id 0. setValue stores or deletes values, getValue reads them with 0.0
 * for a missing one, and entries() walks every type, id and amount triple across the types.
 */
package ru.pelraro.android.optimum.logic.docs;

import android.util.SparseArray;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.common.util.SparseArrayIterator;

public final class ItemDetailsCollection
{
    public static enum DetailType
    {
        PART,
        DISCOUNT;
        
        /**
         * Inverse of ordinal(): 0 gives PART, 1 gives DISCOUNT, and any other number gives null.
         * Item.type() reports these ordinals.
         */
        public static DetailType cast(int ordinal)
        {
            switch (ordinal)
            {
            case 0:
                return PART;
            case 1:
                return DISCOUNT;
            default:
                return null;
            }
        }
    }
    
    public interface Item
    {
        int type();
        
        int id();
        
        double amount();
    }
    
    /**
     * EnumMap iterates in declaration order, so entries() yields every PART value before any
     * DISCOUNT one. A type's array exists only after its first setValue.
     */
    private EnumMap<DetailType, SparseArray<Double>> _details;

    // the capacity is ignored
    public ItemDetailsCollection(int capacity)
    {
        this();
    }

    public ItemDetailsCollection()
    {
        _details = new EnumMap<DetailType, SparseArray<Double>>(DetailType.class);
    }
    
    public double getValue(DetailType type, int id)
    {
        Double details = null;

        SparseArray<Double> da = _details.get(type);
        if (da != null)
            details = da.get(id);

        return (details == null) ? 0.0 : details;
    }

    public synchronized void setValue(DetailType type, int id, double value)
    {
        SparseArray<Double> da = _details.get(type);
        if (da == null)
        {
            da = new SparseArray<Double>();
            _details.put(type, da);
        }
        
        // Zero or negative values delete the id instead of being stored, so getValue returns 0.0
        // for it and iteration skips it: setting id 5 to 0 after 2.5 removes the entry.
        if (value > 0.0)
            da.put(id, value);
        else
            da.remove(id);
    }
    
    private class ItemsIterator implements Iterator<Item>
    {
        private Iterator<Map.Entry<DetailType, SparseArray<Double>>> _types;
        /**
         * _valuesType moves ahead whenever hasNext looks for the next non-empty array, but _type
         * changes only in next. The item last returned therefore keeps reporting its own type even
         * after hasNext has moved on.
         */
        private Map.Entry<DetailType, SparseArray<Double>> _type;
        private Map.Entry<DetailType, SparseArray<Double>> _valuesType;
        private SparseArrayIterator<Double> _values;
        private Map.Entry<Integer, Double> _value;
        
        /**
         * Every next call returns this one shared object, which reads the current entry, so a
         * caller must copy type, id and amount before advancing.
         */
        private final Item _state = new Item()
        {
            @Override
            public int type()
            {
                return _type.getKey().ordinal();
            }

            @Override
            public int id()
            {
                return _value.getKey().intValue();
            }

            @Override
            public double amount()
            {
                return _value.getValue().doubleValue();
            }
        };
        
        public ItemsIterator()
        {
            _types = _details.entrySet().iterator();
        }
        
        @Override
        public boolean hasNext()
        {
            // Skips types whose arrays are empty, so true always means next() has a value.
            while (((_values == null) || (!_values.hasNext())) && _types.hasNext())
            {
                _valuesType = _types.next();
                _values = new SparseArrayIterator<Double>(_valuesType.getValue());
            }
            return _values == null ? false : _values.hasNext();
        }

        @Override
        public Item next()
        {
            if (!hasNext())
                throw new NoSuchElementException();
            
            if ((_values == null) || (!_values.hasNext()))
            {
                _valuesType = _types.next();
                _values = new SparseArrayIterator<Double>(_valuesType.getValue());
            }
            _type = _valuesType;
            _value = _values.next();
            return _state;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    public synchronized Iterator<Item> entries()
    {
        return new ItemsIterator();
    }

    /**
     * Returns the live PART array, or null before any part has been set; DocumentItem sums it
     * directly.
     */
    public SparseArray<Double> getParts()
    {
        return _details.get(DetailType.PART);
    }
}
