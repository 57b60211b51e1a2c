/*
 * Van keeps product amounts keyed by product id in the map handed to its constructor and exposes
 * them through the Storage lookups amount, contains and match. changeAmount adjusts only ids
 * already in the map and records each adjusted id in a change set. Iterating a Van walks only
 * those changed ids, while items() walks every entry. isChanged reports whether any change was
 * recorded since construction or the last setUnchanged, and setUnchanged clears the record.
 */
package ru.pelraro.android.optimum.logic;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Автомобиль
 */
public class Van implements Storage, IChangeable, Iterable<Map.Entry<Integer, Double>> {
    /**
     * The constructor's map is stored as given, so changeAmount and the iterator entries' setValue
     * write straight into the caller's map.
     */
    private Map<Integer, Double> _amounts;
    /**
     * Stays null until the first accepted changeAmount and is reset to null by setUnchanged;
     * isChanged tests for null, not for emptiness.
     */
    private HashSet<Integer>     _changed;

    /**
     * Конструктор.
     * 
     * @param amounts карта "идентификатор продукта-количество"
     */
    public Van(Map<Integer, Double> amounts) {
        super();
        _amounts = amounts;
    }

    @Override
    public int id() {
        return -1;
    }

    @Override
    public String name() {
        return "Van";
    }

    @Override
    public final double amount(int what) {
        Double amount = _amounts.get(what);
        // An id with no entry reads as 0 rather than failing.
        return amount == null ? 0 : amount.doubleValue();
    }

    @Override
    public boolean contains(int what) {
        return _amounts.containsKey(Integer.valueOf(what));
    }

    @Override
    public final boolean match(ProductTreeNode node) {
        // Only nodes whose data has dictId 1 can match, and only when a positive amount is stored
        // for that id; every other node gives false.
        if (node.getData().dictId() == 1) {
            Double amount = _amounts.get(node.getData().id());
            return amount != null && amount.doubleValue() > 0;
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // Any two Van objects of the same class are equal, whatever amounts they hold.
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public final String toString() {
        return name();
    }    

    @Override
    public void changeAmount(int what, double delta) {
        Double amount = _amounts.get(Integer.valueOf(what));
        // Ids missing from the map are ignored entirely: no entry is created and nothing is marked
        // changed.
        if (amount != null) {
            if (_changed == null)
                _changed = new HashSet<Integer>();
            // The delta is added to the stored value, for example 5.0 with delta -2.0 stores 3.0.
            _amounts.put(Integer.valueOf(what), amount.doubleValue() + delta);
            _changed.add(Integer.valueOf(what));
        }
    }

    @Override
    public boolean isChanged() {
        return _changed != null;
    }

    @Override
    public void setUnchanged() {
        _changed = null;
    }

    @Override
    public Iterator<Map.Entry<Integer, Double>> iterator() {
        return new ChangesIterator();
    }
    
    /**
     * @return все активы, имеющиеся в машине
     */
    public Iterator<Map.Entry<Integer, Double>> items() {
        return _amounts.entrySet().iterator();
    }

    /**
     * The iterator returns itself as the entry, so each next() repoints the same object, and
     * getValue and setValue go to the live map.
     */
    private class ChangesIterator implements Iterator<Map.Entry<Integer, Double>>, Map.Entry<Integer, Double> {

        private Iterator<Integer> _it;
        private Integer _current;

        public ChangesIterator() {
            // Takes the change set present at creation; with no changes the iterator is empty from
            // the start.
            _it = _changed != null ? _changed.iterator() : null;
        }

        @Override
        public boolean hasNext() {
            return _it == null ? false : _it.hasNext();
        }

        @Override
        public Map.Entry<Integer, Double> next() {
            if (!hasNext())
                throw new NoSuchElementException();
            _current = _it.next();
            return this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Integer getKey() {
            return _current;
        }

        @Override
        public Double getValue() {
            return _amounts.get(_current);
        }

        @Override
        public Double setValue(Double value) {
            return _amounts.put(_current, value);
        }

    }

}
